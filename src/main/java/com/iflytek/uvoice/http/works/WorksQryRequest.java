/*
 * Queries a single work by its id, which becomes the only "works_id" parameter; the parser and
 * result factories give the pair WorksQryParser and WorksQryResult.
 */
package com.iflytek.uvoice.http.works;

import com.iflytek.domain.request.QueryRequest;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.WorksQryParser;
import com.iflytek.uvoice.http.result.WorksQryResult;

/**
 * 作品信息查询
 */
public class WorksQryRequest extends QueryRequest {

	public WorksQryRequest(HttpResponseListener listener, String worksId) {
		super(listener, "works_qry", buildParams(worksId));
	}

	/**
	 * This is static so it can run inside the super call, before any instance state exists.
	 */
	private static RequestParams buildParams(String worksId) {
		RequestParams param = new RequestParams();
		param.put("works_id", worksId);

		return param;
	}

	/**
	 * @see QueryRequest#createParser()
	 */
	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new WorksQryParser();
	}

	/**
	 * @see QueryRequest#createResult()
	 */
	@Override
	public HttpResult createResult() {
		return new WorksQryResult();
	}
}
