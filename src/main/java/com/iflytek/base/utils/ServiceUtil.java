/*
 * Asks the ActivityManager for the name of the current process and whether a service class is
 * running. Both methods return the not-found result when the manager or its list is unavailable.
 */
package com.iflytek.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public final class ServiceUtil {

	/** Name of the current process, null if unknown. */
	public static String getProcessName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return null;
		}
		// Running processes are matched by this process's pid; with no match the name stays
		// unknown.
		int pid = Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.pid == pid) {
				return info.processName;
			}
		}
		return null;
	}

	public static boolean isServiceRunning(Context context, String serviceClassName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; the check then compares the full class
		// name exactly.
		List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(serviceClassName)) {
				return true;
			}
		}
		return false;
	}
}
