/*
 * Base RecyclerView decoration that gets the divider drawable for each position from a provider,
 * leaving offsets and drawing to subclasses.
 */
package com.iflytek.controlview.divider;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;

/**
 * 分隔线的基类：每个位置的分隔线图片由提供者决定
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

	public interface DividerDrawableProvider {
		Drawable getDividerDrawable(int position, RecyclerView parent);
	}

	protected final DividerDrawableProvider drawableProvider;

	protected FlexibleDividerDecoration(DividerDrawableProvider drawableProvider) {
		this.drawableProvider = drawableProvider;
	}
}
