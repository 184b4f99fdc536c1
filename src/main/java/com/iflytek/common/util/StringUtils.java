package com.iflytek.common.util;

public final class StringUtils {

	/** null, "" and blank text all count as empty. */
	public static boolean isEmpty(CharSequence s) {
		// trim removes only chars up to U+0020, so a full-width space is not blank.
		return s == null || s.length() == 0 || s.toString().trim().length() == 0;
	}

	public static boolean isNotEmpty(CharSequence s) {
		return !isEmpty(s);
	}
}
