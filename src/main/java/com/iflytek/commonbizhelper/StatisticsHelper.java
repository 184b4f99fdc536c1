/*
 * Static wrappers that pass a context and an event name, optionally with a map of string
 * parameters, straight to the statistics collector's onEvent.
 */
package com.iflytek.commonbizhelper;

import android.content.Context;

import com.iflytek.sunflower.FlowerCollector;

import java.util.HashMap;

public class StatisticsHelper {
	public static void logEvent(Context context, String event) {
		FlowerCollector.onEvent(context, event);
	}
	
	public static void logEventWithParams(Context context, String event, HashMap<String, String> map) {
		FlowerCollector.onEvent(context, event, map);
	}
}
