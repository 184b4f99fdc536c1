package com.iflytek.common.util;

public final class TextLengthUtils {

	/** Number of characters; CJK characters count once. */
	public static int getLength(String s) {
		// String.length: a character outside the BMP counts as two; null counts as 0.
		return s == null ? 0 : s.length();
	}
}
