package com.iflytek.http.base;

/**
 * Builds and fills a new result from a response body.
 */
public interface HttpResultParser<T extends HttpResult> {
	T parse(String responseBody) throws Exception;
}
