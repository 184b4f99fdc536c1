package com.iflytek.base.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.common.util.TextLengthUtils;
import com.uvoice.ckvideoshow.R;

import java.util.regex.Pattern;

/**
 * Input filter for an EditText: drops characters matching a pattern of disallowed characters and
 * cuts the insertion so the text stays within maxLength (measured by the LengthListener if set).
 */
public class EditTextLimitFilter implements InputFilter {

	public interface LengthListener {
		int getLength(String text);
	}

	private final Context context;
	private final int maxLength;
	private Pattern pattern;
	private boolean enabled = true;
	private boolean showTips = true;
	private boolean countEnabled = true;
	private LengthListener lengthListener;

	// An InputFilter cannot enforce a minimum length: minLength is not used.
	public EditTextLimitFilter(EditText editText, Context context, int minLength, int maxLength) {
		// editText is not kept either.
		this.context = context;
		this.maxLength = maxLength;
	}

	/** Turns the pattern filtering on or off; the length limit always applies. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Regex of the characters that are not allowed. */
	public void setPattern(String regex) {
		// Replaces any earlier pattern; an invalid regex throws PatternSyntaxException here.
		pattern = Pattern.compile(regex);
	}

	public void setShowTips(boolean showTips) {
		this.showTips = showTips;
	}

	/** Off when the caller shows its own counter: the filter then shows no count or tip. */
	public void setCountEnabled(boolean countEnabled) {
		this.countEnabled = countEnabled;
	}

	public void setLengthListener(LengthListener lengthListener) {
		this.lengthListener = lengthListener;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Only the inserted text is filtered; text already in the field is not rechecked.
		String input = source.subSequence(start, end).toString();
		String kept = input;
		if (enabled && pattern != null) {
			kept = pattern.matcher(kept).replaceAll("");
		}
		String before = dest.subSequence(0, dstart).toString();
		String after = dest.subSequence(dend, dest.length()).toString();
		// Measures the whole text as it would be after the edit, so a LengthListener sees the full
		// text, not just the insertion.
		if (measure(before + kept + after) > maxLength) {
			// Longest prefix of the insertion that still fits.
			int lo = 0;
			// The full insertion is known not to fit, so the answer lies in 0..length-1; the
			// prefix of length lo always fits.
			int hi = kept.length() - 1;
			while (lo < hi) {
				// Rounds up so lo grows and the loop ends. Example: maxLength 10, 8 chars around
				// it, "abcde" inserted: lo ends at 2, keeping "ab". Relies on measure never
				// shrinking as the prefix grows.
				int mid = (lo + hi + 1) / 2;
				if (measure(before + kept.substring(0, mid) + after) <= maxLength) {
					lo = mid;
				} else {
					hi = mid - 1;
				}
			}
			kept = kept.substring(0, lo);
			// The tip shows only when both flags are on.
			if (showTips && countEnabled) {
				Toast.makeText(context, context.getString(R.string.max_input_tip, maxLength), Toast.LENGTH_SHORT).show();
			}
		}
		// null tells the EditText to accept the source unchanged; an empty result rejects it.
		return kept.equals(input) ? null : kept;
	}

	private int measure(String text) {
		return lengthListener != null ? lengthListener.getLength(text) : TextLengthUtils.getLength(text);
	}
}
