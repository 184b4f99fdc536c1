// Stand-in for com.android.volley.Response of the renamed Volley fork the download code uses
// (nested writer interface c_2); only the members that code calls.
package com.android.volley;

public class Response<T> {
	final T result;
	final VolleyError error;

	private Response(T result, VolleyError error) {
		this.result = result;
		this.error = error;
	}

	public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
		// cacheEntry is dropped; Volley keeps it on the Response.
		return new Response<T>(result, null);
	}

	public static <T> Response<T> error(VolleyError error) {
		return new Response<T>(null, error);
	}

	public interface ErrorListener {
		void onErrorResponse(VolleyError error);
	}

	/**
	 * Receives a response body chunk by chunk: a(resume) opens the output (append when the answer is
	 * a 206), a(data, len, end) writes a chunk and returns 200 (100 = write failed), a_() closes it.
	 * end = Content-Length of this response (the body's end relative to its start).
	 */
	public interface c_2 {
		int a(byte[] data, long dataLength, long writtenBase);

		void a(boolean isResume);

		void a_();
	}
}
