package com.iflytek.domain.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One anchor's part of a multi-anchor works.
 */
public class WorksTextPortion implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only digits match, so "[dd]" or "[dd1.5]" are left untouched.
	 */
	private static final Pattern DD_TAG = Pattern.compile("\\[dd([0-9]+)\\]");

	public String speaker_no;
	public String text_content;

	/** the text without "[sdN]" tags and with "[ddN]" shown as seconds */
	public String getDisplayText_content() {
		// "[sdN]" tags are removed first, then "[ddN]" tags become seconds: "a[sd3]b[dd1500]" ->
		// "ab[1.5秒]".
		return replaceDDToSec(filterText(text_content, "\\[sd([0-9]+)\\]"));
	}

	public static String filterText(String text, String regex) {
		if (text == null) {
			return null;
		}
		return text.replaceAll(regex, "");
	}

	/** "[dd500]" -> "[0.5秒]", "[dd1000]" -> "[1秒]": N ms as N/1000 seconds */
	public static String replaceDDToSec(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = DD_TAG.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// movePointLeft(3) is exact: 1500 -> 1.5 and 500 -> 0.5 with no float rounding.
			// toPlainString turns 10000 into "10" rather than "1E+1".
			String sec = new BigDecimal(m.group(1)).movePointLeft(3).stripTrailingZeros().toPlainString();
			// The replacement never contains "$" or "\", so appendReplacement needs no quoting.
			m.appendReplacement(sb, "[" + sec + "秒]");
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
