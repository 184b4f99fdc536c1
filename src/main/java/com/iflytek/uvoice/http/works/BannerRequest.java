/*
 * Builds the banners_qry query for one program: the program id is its only parameter, and the
 * request returns BannersQryParser and an empty Banners_qryResult to handle the response.
 */
package com.iflytek.uvoice.http.works;

import com.iflytek.domain.request.QueryRequest;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.BannersQryParser;
import com.iflytek.uvoice.http.result.Banners_qryResult;

/**
 * 查询栏目的广告条
 */
public class BannerRequest extends QueryRequest {

	public BannerRequest(HttpResponseListener listener, int progId) {
		// buildParams is static because the parameters must exist before the superclass
		// constructor runs, and no instance field is set yet at that point.
		super(listener, "banners_qry", buildParams(progId));
	}

	private static RequestParams buildParams(int progId) {
		RequestParams param = new RequestParams();
		param.put("prog_id", progId);
		return param;
	}

	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new BannersQryParser();
	}

	@Override
	public HttpResult createResult() {
		return new Banners_qryResult();
	}
}
