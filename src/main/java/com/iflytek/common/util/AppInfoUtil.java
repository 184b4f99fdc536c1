/*
 * Reads a package's version name from the PackageManager, giving an empty string when the package
 * is not found or has no version name.
 */
package com.iflytek.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppInfoUtil {

	public static String getVersionName(Context context, String packageName) {
		try {
			String name = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
