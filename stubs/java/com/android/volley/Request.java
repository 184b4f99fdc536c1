// Stand-in for com.android.volley.Request of the renamed Volley fork the download code uses
// (a_(boolean), a(Map), a(Response.c_2), f(), j()); only the members that code calls.
package com.android.volley;

import java.util.HashMap;
import java.util.Map;

public abstract class Request<T> {
	private final String url;
	private final Response.ErrorListener errorListener;
	private final Map<String, String> headers = new HashMap<String, String>();
	private Response.c_2 writer;
	private volatile boolean canceled;

	// method: only 0 (GET) is used
	public Request(int method, String url, Response.ErrorListener listener) {
		// method is ignored; every request goes out as HttpURLConnection's default GET.
		this.url = url;
		this.errorListener = listener;
	}

	// the body is streamed to this writer instead of being buffered
	public void a(Response.c_2 writer) {
		this.writer = writer;
	}

	// setShouldCache; this stand-in keeps no response cache
	public void a_(boolean shouldCache) {
	}

	// adds request headers (e.g. RANGE)
	public void a(Map<String, String> extraHeaders) {
		headers.putAll(extraHeaders);
	}

	// the URL
	public String f() {
		return url;
	}

	// cancel: nothing is delivered afterwards
	public void j() {
		canceled = true;
	}

	protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

	protected abstract void deliverResponse(T response);

	boolean isCanceled() {
		return canceled;
	}

	Map<String, String> getHeaders() {
		return headers;
	}

	Response.c_2 getWriter() {
		return writer;
	}

	Response.ErrorListener getErrorListener() {
		return errorListener;
	}
}
