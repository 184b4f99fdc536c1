package com.iflytek.http.base;

import com.iflytek.network.base.BaseHttpRequest;

import java.io.Serializable;

/**
 * Base of every answer. Results travel in Intents and caches, so the request stays transient.
 */
public abstract class HttpResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private transient BaseHttpRequest httpRequest;

	public BaseHttpRequest getHttpRequest() {
		return httpRequest;
	}

	public void setHttpRequest(BaseHttpRequest r) {
		this.httpRequest = r;
	}
}
