/*
 * Base for requests that run on a shared daemon thread pool and report back on the main thread.
 * execute reads the subclass's URL, method, body and headers. A pool thread sends them and turns
 * the answer into a result with parseResponse, or builds one with createErrorResult on failure.
 * deliver posts that result and a status code to the listener unless cancel came first, attaching
 * this request to the result.
 */
package com.iflytek.network.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs a request on a background thread over HttpURLConnection and hands the result to the
 * listener on the main thread: 0 answer, 1 network error (or HTTP status other than 200), 2 timeout.
 */
public abstract class BaseHttpRequest {
	/**
	 * A cached pool of daemon threads reuses idle threads, and none of them keeps the process
	 * alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "http-request");
			t.setDaemon(true);
			return t;
		}
	});

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 20000;

	private final HttpResponseListener listener;
	/**
	 * Written by cancel and read in the posted delivery runnable, possibly from different threads.
	 */
	private volatile boolean canceled;

	protected BaseHttpRequest(HttpResponseListener listener) {
		this.listener = listener;
	}

	protected abstract String getUrl();

	// "GET" or "POST"
	protected abstract String getHttpMethod();

	// null when nothing is sent
	protected abstract String getRequestBody();

	protected abstract Map<String, String> getHeaders();

	/**
	 * Turns a 200 response body into the result delivered with code 0.
	 */
	protected abstract HttpResult parseResponse(String body);

	/**
	 * Used for both failure codes. It must not return null, since deliver calls setHttpRequest on
	 * the result.
	 */
	protected abstract HttpResult createErrorResult();

	public void execute(Context c) {
		// url and body are built now, on the caller's thread
		final String url = getUrl();
		final String method = getHttpMethod();
		final String body = getRequestBody();
		final Map<String, String> headers = getHeaders();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpResult result;
				int code;
				try {
					result = parseResponse(send(url, method, body, headers));
					code = 0;
				} catch (SocketTimeoutException e) {
					result = createErrorResult();
					code = 2;
				} catch (IOException e) {
					result = createErrorResult();
					code = 1;
				}
				deliver(result, code);
			}
		});
	}

	private void deliver(final HttpResult result, final int code) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The flag is checked at delivery time, so a cancel after the network finished but
				// before this runs still suppresses the callback.
				if (canceled || listener == null) {
					return;
				}
				result.setHttpRequest(BaseHttpRequest.this);
				listener.onResponse(result, code);
			}
		});
	}

	private static String send(String url, String method, String body, Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			if (body != null) {
				// The fixed streaming length is taken from the UTF-8 bytes, not the character
				// count.
				byte[] data = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				// Set after the custom headers, so it replaces any Content-Type they supplied.
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			// Non-200 statuses, including other 2xx codes, are thrown as IOException and delivered
			// as code 1.
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			// The whole body is buffered in memory, then decoded as UTF-8.
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	// 取消后不再回调
	public void cancel() {
		// Only the callback is suppressed; the request itself still runs to completion.
		canceled = true;
	}
}
