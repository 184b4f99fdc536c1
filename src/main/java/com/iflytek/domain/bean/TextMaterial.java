package com.iflytek.domain.bean;

import android.text.TextUtils;

public class TextMaterial extends Material {

	private static final long serialVersionUID = 1L;

	/** the template's default text */
	public String original;
	/** final text to render and speak; null = not modified */
	public String destinate;
	/** speaker_no for TTS */
	public String anchor;
	public int speed;
	public int volumn;
	/** input limit for server rendering */
	public int max_len;
	/** input limit for local rendering */
	public int local_max_len;

	/** the user's text shown in the EditText */
	public String mDesReplaceable;

	public boolean hasModify() {
		// An empty destinate, or one equal to original, counts as unmodified.
		return !TextUtils.isEmpty(destinate) && !destinate.equals(original);
	}

	public int getInputMax() {
		// A limit of 0 or less falls back to the original text's length, which is 0 when original
		// is null.
		return max_len > 0 ? max_len : originalLength();
	}

	public int getLocalInputMax() {
		return local_max_len > 0 ? local_max_len : originalLength();
	}

	private int originalLength() {
		return original == null ? 0 : original.length();
	}

	public String getShowText() {
		return original;
	}

	public void setDestinate(String text) {
		mDesReplaceable = text;
		// Empty input clears destinate to null, while mDesReplaceable keeps the raw text.
		destinate = TextUtils.isEmpty(text) ? null : text;
	}
}
