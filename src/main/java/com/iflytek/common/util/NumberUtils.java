package com.iflytek.common.util;

public final class NumberUtils {

	/** 0 for null, empty or unparsable text. */
	public static int parseInt(String s) {
		if (s == null) {
			return 0;
		}
		try {
			// Surrounding blanks are allowed; values outside int range give 0.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
