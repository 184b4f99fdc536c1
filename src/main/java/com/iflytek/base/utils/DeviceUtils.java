/*
 * Gives a device identifier from the system secure settings, using the context that AppInitializer
 * holds, and falls back to the build serial.
 */
package com.iflytek.base.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.iflytek.base.utils.init.AppInitializer;

public final class DeviceUtils {

	/** Stable device id (ANDROID_ID, else the serial number); never null. */
	public static String getDeviceSn() {
		Context context = AppInitializer.getInstance().getContext();
		// Before AppInitializer.init the context is null, so the settings lookup is skipped and
		// the serial is used.
		String sn = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(sn)) {
			sn = Build.SERIAL;
		}
		return sn == null ? "" : sn;
	}
}
