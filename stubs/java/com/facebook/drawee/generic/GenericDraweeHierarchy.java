// Stand-in for com.facebook.drawee.generic.GenericDraweeHierarchy (Fresco): a SimpleDraweeView's placeholder
// (shown while the view has no image) and rounding.
package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;
import android.view.View;

public class GenericDraweeHierarchy {
	private final View view;
	private Drawable placeholder;
	private RoundingParams roundingParams = new RoundingParams();

	public GenericDraweeHierarchy(View view, Drawable placeholder) {
		this.view = view;
		this.placeholder = placeholder;
	}

	public void setPlaceholderImage(int resId) {
		placeholder = view.getContext().getResources().getDrawable(resId);
		view.invalidate();
	}

	public Drawable getPlaceholderImage() {
		return placeholder;
	}

	/** Never null. */
	public RoundingParams getRoundingParams() {
		// Never null in this stub, unlike Fresco, whose getter gives null when no rounding is set.
		return roundingParams;
	}

	public void setRoundingParams(RoundingParams roundingParams) {
		this.roundingParams = roundingParams != null ? roundingParams : new RoundingParams();
		view.invalidate();
	}

	public boolean isRoundAsCircle() {
		return roundingParams.roundAsCircle;
	}
}
