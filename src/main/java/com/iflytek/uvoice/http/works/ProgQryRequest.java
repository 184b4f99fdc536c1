/*
 * Queries program columns of one type. The constructor sends queryType as prog_type through
 * QueryRequest's parameters and also keeps it in a public field. Replies go through ProgQryParser
 * into a ProgQryResult.
 */
package com.iflytek.uvoice.http.works;

import com.iflytek.domain.request.QueryRequest;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.ProgQryParser;
import com.iflytek.uvoice.http.result.ProgQryResult;

/**
 * 查询栏目；queryType 0 音频栏目，1 视频栏目
 */
public class ProgQryRequest extends QueryRequest {
	/**
	 * Public copy of the value sent as prog_type. The parameters were already built in the
	 * constructor, so changing this field afterwards does not change them.
	 */
	public int queryType;

	public ProgQryRequest(HttpResponseListener listener, int queryType) {
		super(listener, "prog_qry", buildParams(queryType));
		this.queryType = queryType;
	}

	private static RequestParams buildParams(int queryType) {
		RequestParams param = new RequestParams();
		param.put("prog_type", queryType);
		return param;
	}

	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new ProgQryParser();
	}

	@Override
	public HttpResult createResult() {
		return new ProgQryResult();
	}
}
