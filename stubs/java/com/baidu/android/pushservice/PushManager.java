// Stand-in for com.baidu.android.pushservice.PushManager (Baidu push service SDK): no push service here, the
// calls are only logged.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final String TAG = "PushManager";

	/** loginType 0: log in with the API key. */
	public static void startWork(Context context, int loginType, String apiKey) {
		Log.d(TAG, "startWork loginType=" + loginType + " apiKey=" + apiKey);
	}

	public static void enableLbs(Context context) {
		Log.d(TAG, "enableLbs");
	}
}
