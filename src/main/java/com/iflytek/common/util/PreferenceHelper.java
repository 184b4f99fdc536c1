/*
 * Opens a named SharedPreferences file in private mode, so only this app can read it.
 */
package com.iflytek.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceHelper {

	public static SharedPreferences getPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
