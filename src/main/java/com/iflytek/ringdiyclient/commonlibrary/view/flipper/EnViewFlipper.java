/*
 * Wraps ViewFlipper with swipe and tap handling and a listener. Auto flips and left swipes show
 * the next child with the forward animations. A right swipe swaps in the backward pair for one
 * flip and then restores the forward pair. Every page change passes through setDisplayedChild,
 * which notifies the listener, while a tap within the touch slop reports the current page.
 */
package com.iflytek.ringdiyclient.commonlibrary.view.flipper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

/**
 * 轮播：自动翻页，左滑下一页，右滑上一页，点击回调当前页。
 * The forward animations serve auto flips and left swipes, the backward ones right swipes.
 */
public class EnViewFlipper extends ViewFlipper {
	private OnFlipListener listener;
	private Animation forwardIn;
	private Animation backwardIn;
	private Animation forwardOut;
	private Animation backwardOut;
	private final int touchSlop;
	private float downX;

	public EnViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Horizontal movement up to this many pixels counts as a tap, not a swipe.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnFlipListener(OnFlipListener listener) {
		this.listener = listener;
	}

	public void setInAnimations(Context context, int forwardInAnimRes, int backwardInAnimRes) {
		forwardIn = AnimationUtils.loadAnimation(context, forwardInAnimRes);
		backwardIn = AnimationUtils.loadAnimation(context, backwardInAnimRes);
		// Forward is installed as the default, so automatic flips animate forward;
		// setOutAnimations does the same.
		setInAnimation(forwardIn);
	}

	public void setOutAnimations(Context context, int forwardOutAnimRes, int backwardOutAnimRes) {
		forwardOut = AnimationUtils.loadAnimation(context, forwardOutAnimRes);
		backwardOut = AnimationUtils.loadAnimation(context, backwardOutAnimRes);
		setOutAnimation(forwardOut);
	}

	public boolean isAutoFlipping() {
		return isFlipping();
	}

	public void startAutoFlip() {
		startFlipping();
	}

	public void stopAutoFlip() {
		stopFlipping();
	}

	@Override
	public void setDisplayedChild(int whichChild) {
		// Auto flips also reach here through showNext. ViewAnimator wraps out-of-range indices, so
		// the listener gets the index actually shown; for example, -1 becomes the last child.
		super.setDisplayedChild(whichChild);
		if (listener != null) {
			listener.onFlipped(getDisplayedChild());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				// Consuming DOWN is needed to receive the matching UP.
				return true;
			case MotionEvent.ACTION_UP:
				float dx = event.getX() - downX;
				if (Math.abs(dx) <= touchSlop) {
					if (listener != null) {
						listener.onFlipItemClick(getCurrentView(), getDisplayedChild());
					}
				} else if (getChildCount() > 1) {
					// 手动翻页后重新计时
					boolean auto = isFlipping();
					stopFlipping();
					// 经 setDisplayedChild 翻页，监听者收到新页
					if (dx < 0) {
						// A left swipe (dx < 0) goes forward.
						setDisplayedChild(getDisplayedChild() + 1);
					} else {
						setInAnimation(backwardIn);
						setOutAnimation(backwardOut);
						setDisplayedChild(getDisplayedChild() - 1);
						// Restored at once, so later auto flips and left swipes animate forward.
						setInAnimation(forwardIn);
						setOutAnimation(forwardOut);
					}
					if (auto) {
						startFlipping();
					}
				}
				return true;
		}
		return super.onTouchEvent(event);
	}
}
