package com.iflytek.utility.system;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class BrowserUtils {

	/** Opens the url in the browser (or whatever app handles it). */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// A non-Activity context has no task to launch into, so startActivity needs NEW_TASK
		// there.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// When no installed app handles the url, the request is silently dropped.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no app can open it
		}
	}
}
