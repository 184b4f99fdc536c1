/*
 * Shortens large counts to one decimal: 12345 gives 1.2万 and 123456789 gives 1.2亿. Locale.US keeps
 * the decimal point a dot.
 */
package com.iflytek.common.util;

import java.util.Locale;

public final class NumberFormatUtils {

	/** Short count for display: 9999, 1.2万, 3.4亿. */
	public static String formatCount(long n) {
		if (n < 10000L) {
			return String.valueOf(n);
		}
		if (n < 100000000L) {
			return String.format(Locale.US, "%.1f万", n / 10000.0);
		}
		return String.format(Locale.US, "%.1f亿", n / 100000000.0);
	}
}
