// Stand-in for com.android.volley.RequestQueue: worker threads doing the HTTP with HttpURLConnection
// (so the JVM proxy settings apply); answers are delivered on the main thread.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestQueue {
	private final ExecutorService workers;

	public RequestQueue(int threadCount) {
		workers = Executors.newFixedThreadPool(threadCount, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "volley-worker");
				t.setDaemon(true);
				return t;
			}
		});
	}

	/**
	 * Unlike Volley's queue, which dispatches nothing until start() is called, this stub gives
	 * each request to a worker as soon as it is added.
	 */
	public void add(final Request<?> request) {
		workers.execute(new Runnable() {
			@Override
			public void run() {
				perform(request);
			}
		});
	}

	private static <T> void perform(final Request<T> request) {
		if (request.isCanceled()) {
			return;
		}
		final Response<T> response;
		try {
			// Every status, 413 included, reaches parseNetworkResponse here, and an IOException
			// fails at once; Volley reports non-2xx answers as errors and retries under a retry
			// policy.
			response = request.parseNetworkResponse(fetch(request));
		} catch (IOException e) {
			post(request, Response.<T>error(new VolleyError(String.valueOf(e))));
			return;
		}
		post(request, response);
	}

	private static NetworkResponse fetch(Request<?> request) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(request.f()).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			int status = conn.getResponseCode();
			long length = conn.getContentLengthLong();
			Response.c_2 writer = request.getWriter();
			if ((status == 200 || status == 206) && writer != null) {
				writer.a(status == 206);
				InputStream in = conn.getInputStream();
				try {
					byte[] buf = new byte[8192];
					long written = 0;
					int n;
					while (!request.isCanceled() && (n = in.read(buf)) > 0) {
						written += n;
						if (writer.a(buf, n, length > 0 ? length : written) != 200) {
							throw new IOException("write failed");
						}
					}
				} finally {
					in.close();
					writer.a_();
				}
			} else if (status == 413) {
				// "Content-Range: bytes */<total>" gives the file length
				String range = conn.getHeaderField("Content-Range");
				if (range != null && range.contains("/")) {
					length = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
				}
			}
			return new NetworkResponse(status, length);
		} finally {
			conn.disconnect();
		}
	}

	private static <T> void post(final Request<T> request, final Response<T> response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (request.isCanceled()) {
					return;
				}
				if (response.error == null) {
					request.deliverResponse(response.result);
				} else if (request.getErrorListener() != null) {
					request.getErrorListener().onErrorResponse(response.error);
				}
			}
		});
	}
}
