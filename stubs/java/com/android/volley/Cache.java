// Stand-in for com.android.volley.Cache: only the Entry type the download code passes along.
package com.android.volley;

public interface Cache {
	class Entry {
	}
}
