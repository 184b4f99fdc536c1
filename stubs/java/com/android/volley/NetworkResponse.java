// Stand-in for com.android.volley.NetworkResponse of the renamed Volley fork the download code uses.
package com.android.volley;

public class NetworkResponse {
	public final int statusCode;
	// content length; on 413 the total file length
	public final long e;

	public NetworkResponse(int statusCode, long e) {
		this.statusCode = statusCode;
		this.e = e;
	}
}
