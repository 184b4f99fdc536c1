/*
 * Queries the sharing configuration for one content type, sent as the "content_type" query
 * parameter; the factories produce AppCfgSharingParser and App_cfg_sharingResult.
 */
package com.iflytek.uvoice.http.works.config;

import com.iflytek.domain.request.QueryRequest;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.config.AppCfgSharingParser;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;

public class AppCfgSharingRequest extends QueryRequest {
	/**
	 * Public copy of the type that was sent, still readable after the parameters have been built.
	 */
	public int contentType;

	public AppCfgSharingRequest(HttpResponseListener listener, int contentType_) {
		super(listener, "app_cfg_sharing", buildParams(contentType_));
		this.contentType = contentType_;
	}
	
	/**
	 * This is static because it runs inside the super call, before the field above is assigned.
	 */
	private static RequestParams buildParams(int contentType) {
		RequestParams param = new RequestParams();
		param.put("content_type", contentType);

		return param;
	}

	/**
	 * 实例分享配置结果了类
	 */
	@Override
	public HttpResult createResult() {
		return new App_cfg_sharingResult();
	}

	/**
	 * 分享配置解析类
	 */
	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new AppCfgSharingParser();
	}

}
