package com.iflytek.domain.request;

import com.iflytek.domain.base.BaseRequest;
import com.iflytek.http.base.HttpResponseListener;

/**
 * POST request with a JSON body; buildBody() is called when the request is sent.
 */
public abstract class PostRequest extends BaseRequest {

	protected PostRequest(HttpResponseListener listener, String requestName) {
		super(listener, requestName);
	}

	public abstract String buildBody();

	@Override
	protected String getHttpMethod() {
		return "POST";
	}

	@Override
	protected String getRequestBody() {
		// Nothing is cached: each call rebuilds the body from the current fields.
		return buildBody();
	}
}
