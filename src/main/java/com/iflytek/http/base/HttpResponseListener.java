package com.iflytek.http.base;

/**
 * Gets the answer of an executed request on the main thread, once, unless the request was cancelled.
 * errorCode: 0 = an answer arrived, 1 = network error, 2 = timeout. result is never null.
 */
public interface HttpResponseListener {
	void onResponse(HttpResult result, int errorCode);
}
