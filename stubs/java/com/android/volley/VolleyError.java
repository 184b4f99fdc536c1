// Stand-in for com.android.volley.VolleyError (used by the download code).
package com.android.volley;

public class VolleyError extends Exception {
	public VolleyError(String message) {
		super(message);
	}
}
