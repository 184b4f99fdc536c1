/*
 * Turns a hex color string into a solid GradientDrawable with rounded corners, falling back to a
 * fixed default color when the string is empty or cannot be parsed.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.iflytek.common.util.DensityUtil;
import com.iflytek.common.util.StringUtils;

/**
 * Creates rounded GradientDrawable backgrounds from hex color strings.
 */
public class GradientBackgroundFactory {
	private String defaultColor = "#ff0000";
	private int cornerRadius;

	public GradientBackgroundFactory(Context context) {
		// The radius is computed once per factory, as 3 dp converted to pixels for the given
		// context.
		cornerRadius = DensityUtil.dip2px(3.0F, context);
	}

	/**
	 * Expand a 3-digit hex color (#RGB) to a 6-digit hex (#RRGGBB).
	 */
	private String expandShortHex(String shortHex) {
		char red = shortHex.charAt(1);
		char green = shortHex.charAt(2);
		char blue = shortHex.charAt(3);
		return "#" + red + red + green + green + blue + blue;
	}

	public GradientDrawable createDrawable(String color) {
		if (StringUtils.isEmpty(color)) {
			color = defaultColor;
		}

		// Any four-character string is treated as #RGB shorthand, which Color.parseColor does not
		// accept: "#f0a" becomes "#ff00aa".
		if (4 == color.length()) {
			color = expandShortHex(color);
		}

		int mappedColor;
		try {
			mappedColor = Color.parseColor(color);
		} catch (Exception ex) {
			mappedColor = Color.parseColor(defaultColor);
		}

		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(mappedColor);
		drawable.setCornerRadius(cornerRadius);
		return drawable;
	}

	public String getDefaultColor() {
		return defaultColor;
	}
}
