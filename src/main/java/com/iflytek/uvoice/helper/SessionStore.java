/*
 * Reads and writes one string under a fixed key in private shared preferences. load returns null
 * when nothing was saved, and save writes in the background.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

/**
 * Keeps the session data in SharedPreferences.
 */
public class SessionStore {

	private static final String PREFS = "session";
	private static final String KEY = "session_data";

	public static String load(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
	}

	public static void save(Context context, String data) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, data).apply();
	}
}
