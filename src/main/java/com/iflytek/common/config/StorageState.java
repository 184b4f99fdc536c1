package com.iflytek.common.config;

import android.os.Environment;

public final class StorageState {

	/** External storage is mounted read-write. */
	public static boolean isReady() {
		// Read-only storage counts as not ready.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
