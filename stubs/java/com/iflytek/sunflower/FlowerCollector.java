// Stand-in for com.iflytek.sunflower.FlowerCollector (iFlytek analytics service SDK): events and page
// resume/pause are only logged.
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public final class FlowerCollector {
	private static final String TAG = "FlowerCollector";

	/**
	 * Events only go to the debug log here; nothing is recorded or sent, as the analytics SDK
	 * would do.
	 */
	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
		Log.d(TAG, "event " + eventId + " " + params);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}
}
