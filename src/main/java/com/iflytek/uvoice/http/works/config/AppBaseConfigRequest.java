/*
 * Fetches the app's base configuration by posting the caller-given version as "app_version". The
 * version is stored at construction and only turned into a body when buildBody runs.
 * AppBaseConfigParser fills an AppBaseConfigResult from the reply.
 */
package com.iflytek.uvoice.http.works.config;

import com.iflytek.domain.request.PostRequest;
import com.iflytek.domain.request.RequestBodyBuilder;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.config.AppBaseConfigParser;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;

/**
 * 应用基础配置请求接口
 * 
 */
public class AppBaseConfigRequest extends PostRequest {
	private String appVersion;

	/**
	 * Unlike AppUpgradeRequest, this request takes the version from the caller instead of reading
	 * it from the installed package.
	 */
	public AppBaseConfigRequest(HttpResponseListener listener, String version) {
		super(listener, "app_base_config");
		this.appVersion = version;
	}

	/**
	 * 构建自定义的请求数据
	 */
	@Override
	public String buildBody() {
		RequestParams param = new RequestParams();
		param.put("app_version", appVersion);

		RequestBodyBuilder builder = new RequestBodyBuilder();
		String requestStr = builder.build(param);
		
		return requestStr;
	}

	/**
	 * 实例应用基础配置结果了类
	 */
	@Override
	public HttpResult createResult() {
		return new AppBaseConfigResult();
	}

	/**
	 * 应用基础配置解析类
	 */
	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new AppBaseConfigParser();
	}

}
