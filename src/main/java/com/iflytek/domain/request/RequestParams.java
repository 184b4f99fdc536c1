/*
 * Collects request parameters in insertion order, for a JSON body or a URL query string.
 */
package com.iflytek.domain.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in insertion order; null values are left out.
 */
public class RequestParams {
	private final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

	public RequestParams() {
	}

	public void put(String key, String value) {
		// A null value is ignored, so any earlier value for that key stays.
		if (value != null) {
			params.put(key, value);
		}
	}

	public void put(String key, int value) {
		params.put(key, value);
	}

	public Map<String, Object> getParams() {
		// Returns the backing map itself; RequestBodyBuilder copies it before adding to it.
		return params;
	}

	public String toQueryString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Key and value are form-encoded as UTF-8 and joined by &, so {a: "x y", n: 2}
				// gives a=x+y&n=2.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
