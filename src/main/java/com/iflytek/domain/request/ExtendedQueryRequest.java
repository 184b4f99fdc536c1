package com.iflytek.domain.request;

import com.iflytek.http.base.HttpResponseListener;

/**
 * A query that also sends the wanted image width and height.
 */
public abstract class ExtendedQueryRequest extends QueryRequest {

	protected ExtendedQueryRequest(HttpResponseListener listener, String requestName, int width, int height,
			boolean cache, RequestParams params) {
		super(listener, requestName, params);
		// These are added after super stored the same params object, so they still reach the query
		// string.
		params.put("width", width);
		params.put("height", height);
	}
}
