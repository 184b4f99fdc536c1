/*
 * Converts dp to pixels with the display density; adding 0.5 before the cast rounds, so 10dp at
 * density 1.5 gives 15.
 */
package com.iflytek.common.util;

import android.content.Context;

public final class DensityUtil {

	public static int dip2px(float dp, Context context) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
