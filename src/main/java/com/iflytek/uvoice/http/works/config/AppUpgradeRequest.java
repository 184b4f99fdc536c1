/*
 * Checks for an app upgrade by sending the installed version name as "app_version". The request
 * takes no input from the caller and reads the version itself from the application singleton.
 * AppUpgradeParser fills an App_upgradeResult.
 */
package com.iflytek.uvoice.http.works.config;

import com.iflytek.common.util.AppInfoUtil;
import com.iflytek.domain.request.QueryRequest;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.http.parser.config.AppUpgradeParser;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;

public class AppUpgradeRequest extends QueryRequest {

	public AppUpgradeRequest(HttpResponseListener listener) {
		super(listener, "app_upgrade", buildParams());
	}
	
	private static RequestParams buildParams() {
		// This runs once, at construction, so UVoiceApplication.getInstance() must already return
		// the running application. The version is looked up by the app's own package name.
		String version = AppInfoUtil.getVersionName(UVoiceApplication.getInstance(), UVoiceApplication.getInstance().getPackageName());
		
		RequestParams param = new RequestParams();
		param.put("app_version", version);

		return param;
	}

	/**
	 * 实例升级结果类
	 */
	@Override
	public HttpResult createResult() {
		return new App_upgradeResult();
	}

	/**
	 * 升级解析类
	 */
	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new AppUpgradeParser();
	}

}
