/*
 * Builds a query for works under one program. The constructor turns the program number and banner
 * flag into parameters through buildParams and hands them to ExtendedQueryRequest, together with
 * the name "works_qry_by_prog", the width, the height and the cache flag. The parser and result
 * factories pair the reply with WorksQryByProgParser and WorksQryByProgResult.
 */
package com.iflytek.uvoice.http.works;

import com.iflytek.domain.request.ExtendedQueryRequest;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.WorksQryByProgParser;
import com.iflytek.uvoice.http.result.WorksQryByProgResult;

/**
 * 根据栏目编号，查询作品信息
 */
public class WorksQryByProgRequest extends ExtendedQueryRequest {

	public WorksQryByProgRequest(HttpResponseListener listener, String programNo, boolean needBanner, int width, int height, boolean cache) {
		super(listener, "works_qry_by_prog", width, height, cache, buildParams(programNo, needBanner));
	}

	private static RequestParams buildParams(String programNo, boolean needBanner) {
		RequestParams param = new RequestParams();
		param.put("prog_no", programNo);
		// The banner flag is sent as text: "1" for true and "0" for false.
		param.put("need_banners", needBanner ? "1" : "0");

		return param;
	}

	/**
	 * @see ExtendedQueryRequest#createParser()
	 */
	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new WorksQryByProgParser();
	}

	/**
	 * @see ExtendedQueryRequest#createResult()
	 */
	@Override
	public HttpResult createResult() {
		return new WorksQryByProgResult();
	}

}
