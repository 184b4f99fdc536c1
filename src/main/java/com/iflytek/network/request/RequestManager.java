/*
 * Holds one lazily created RequestManager, guarded by the class lock, whose Volley RequestQueue
 * receives the file requests added through it; cancel forwards to the request itself.
 */
package com.iflytek.network.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * The process-wide queue of file requests (downloads).
 */
public class RequestManager {
	private static RequestManager instance;
	private final RequestQueue queue = new RequestQueue(3);

	private RequestManager() {
	}

	public static synchronized RequestManager getInstance(Context c) {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	public void add(Request<?> r) {
		queue.add(r);
	}

	public void cancel(Request<?> r) {
		r.j();
	}
}
