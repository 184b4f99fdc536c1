/*
 * Asks which synthesis server serves a given province. The province name becomes the single
 * "province_name" query parameter, and AppCfgSynthServerParser turns the reply into an
 * App_cfg_synth_serverResult.
 */
package com.iflytek.uvoice.http.works.config;

import com.iflytek.domain.request.QueryRequest;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.config.AppCfgSynthServerParser;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;

/**
 * 根据省份获取对应的合成服务器
 */
public class AppCfgSynthServerRequest extends QueryRequest {

	public AppCfgSynthServerRequest(HttpResponseListener listener, String provinceName) {
		super(listener, "app_cfg_synth_server", buildParams(provinceName));
	}
	
	/**
	 * The name is passed through as given; this method does not check for an empty or null name.
	 */
	private static RequestParams buildParams(String provinceName) {
		RequestParams param = new RequestParams();
		param.put("province_name", provinceName);

		return param;
	}

	/**
	 * 实例合成服务结果了类
	 */
	@Override
	public HttpResult createResult() {
		return new App_cfg_synth_serverResult();
	}

	/**
	 * 合成服务解析类
	 */
	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new AppCfgSynthServerParser();
	}

}
