// Stand-in for com.android.volley.toolbox.HttpHeaderParser: no response cache is kept.
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

public class HttpHeaderParser {
	public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
		// Ignores all headers.
		return new Cache.Entry();
	}
}
