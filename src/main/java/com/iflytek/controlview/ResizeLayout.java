/*
 * A RelativeLayout that reports each size change together with the smallest height seen and
 * whether the height is well below the largest height seen, as a sign that the soft keyboard is
 * up.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 报告尺寸变化的布局，用来判断软键盘是否弹出
 */
public class ResizeLayout extends RelativeLayout {

	public interface OnSizeChangedListener {
		/**
		 * @param leastHeight 出现过的最小高度
		 * @param isEditMode 软键盘弹出（高度明显小于出现过的最大高度）
		 */
		void onSizeChanged(int w, int h, int oldw, int oldh, int leastHeight, boolean isEditMode);
	}

	private OnSizeChangedListener listener;
	private int maxHeight;
	private int leastHeight;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Both extremes are kept for the life of the view and never reset.
		maxHeight = Math.max(maxHeight, h);
		// A value of 0 means no height seen yet, so the first size seeds the minimum.
		leastHeight = leastHeight == 0 ? h : Math.min(leastHeight, h);
		// E.g. a largest height of 1600 gives a threshold of 1200 with integer math, so a height
		// of 900 reports true and 1300 reports false.
		if (listener != null) {
			// 高度少于最大高度的 3/4 视为软键盘弹出
			listener.onSizeChanged(w, h, oldw, oldh, leastHeight, h < maxHeight * 3 / 4);
		}
	}
}
