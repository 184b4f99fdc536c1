package com.iflytek.utility.text;

public final class UrlUtils {

	/** Extension of the last path segment with its dot ("http://h/a/b.mp3?x=1" → ".mp3"), "" if none. */
	public static String getFileSuffix(String url) {
		if (url == null) {
			return "";
		}
		int cut = url.indexOf('#');
		if (cut >= 0) {
			url = url.substring(0, cut);
		}
		cut = url.indexOf('?');
		if (cut >= 0) {
			url = url.substring(0, cut);
		}
		String name = url.substring(url.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}
}
