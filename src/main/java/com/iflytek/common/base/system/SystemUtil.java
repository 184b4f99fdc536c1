package com.iflytek.common.base.system;

import android.os.Build;

public final class SystemUtil {

	/** KitKat or newer (pick images with ACTION_GET_CONTENT). */
	public static boolean isNewApiLevel() {
		// KITKAT is API level 19.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
