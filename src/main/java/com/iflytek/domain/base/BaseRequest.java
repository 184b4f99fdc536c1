/*
 * Subclasses supply the parser and an empty result object. Headers are rebuilt from ApiConfig's
 * current values on each call. A parse exception and a failed request both end in the object from
 * createResult(), so the listener gets a result object rather than an exception. After a parse
 * failure, a BaseResult also carries a fixed failure message.
 */
package com.iflytek.domain.base;

import com.iflytek.domain.config.ApiConfig;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.network.base.BaseHttpRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An API request: URL = ApiConfig.baseUrl + requestName; the answer is read by createParser().
 */
public abstract class BaseRequest extends BaseHttpRequest {
	private String requestName;

	protected BaseRequest(HttpResponseListener listener, String requestName) {
		super(listener);
		this.requestName = requestName;
	}

	public abstract HttpResultParser<? extends HttpResult> createParser();

	public abstract HttpResult createResult();

	@Override
	protected String getUrl() {
		return ApiConfig.baseUrl + requestName;
	}

	@Override
	protected Map<String, String> getHeaders() {
		Map<String, String> headers = new LinkedHashMap<String, String>();
		// Each header is added only when its ApiConfig value is non-null; a null value is left out
		// rather than sent.
		if (ApiConfig.appId != null) {
			headers.put("X-App-Id", ApiConfig.appId);
		}
		if (ApiConfig.version != null) {
			headers.put("X-Api-Version", ApiConfig.version);
		}
		if (ApiConfig.sessionId != null) {
			headers.put("X-Session-Id", ApiConfig.sessionId);
		}
		return headers;
	}

	@Override
	protected HttpResult parseResponse(String body) {
		try {
			return createParser().parse(body);
		} catch (Exception e) {
			// 解析失败：状态为空，requestSuccess() 为 false
			HttpResult result = createResult();
			if (result instanceof BaseResult) {
				((BaseResult) result).message = "数据解析失败";
			}
			return result;
		}
	}

	@Override
	protected HttpResult createErrorResult() {
		return createResult();
	}
}
