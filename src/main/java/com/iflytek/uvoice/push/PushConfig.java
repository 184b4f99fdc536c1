package com.iflytek.uvoice.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class PushConfig {

	/** Whether a push bind has completed (recorded in the "push_config" preferences). */
	public static boolean isBound(Context context) {
		// This returns false until something stores "bound" as true in that private preferences
		// file.
		return context.getSharedPreferences("push_config", Context.MODE_PRIVATE).getBoolean("bound", false);
	}

	/** A manifest meta-data value of the application, null if absent. */
	public static String getMetaValue(Context context, String key) {
		try {
			// A missing own package, a missing meta-data bundle and a missing key all give null. A
			// value declared as a number also gives null, because getString reads strings only.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
