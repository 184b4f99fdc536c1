/*
 * Builds the URL at call time from the stored params object, so values put into it after
 * construction, as ExtendedQueryRequest does, still reach the query. The body is always null.
 */
package com.iflytek.domain.request;

import com.iflytek.domain.base.BaseRequest;
import com.iflytek.http.base.HttpResponseListener;

/**
 * GET request; the params go into the query string.
 */
public abstract class QueryRequest extends BaseRequest {
	private RequestParams params;

	protected QueryRequest(HttpResponseListener listener, String requestName, RequestParams params) {
		super(listener, requestName);
		this.params = params;
	}

	@Override
	protected String getUrl() {
		String query = params == null ? "" : params.toQueryString();
		// No "?" is added when params is null or yields an empty query, so the base URL is
		// returned unchanged.
		return query.length() == 0 ? super.getUrl() : super.getUrl() + "?" + query;
	}

	@Override
	protected String getHttpMethod() {
		return "GET";
	}

	@Override
	protected String getRequestBody() {
		return null;
	}
}
