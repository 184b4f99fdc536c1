/*
 * Draws one of three modes into a centred square. Idle shows the status icon, loading spins an
 * orange quarter arc, and playing shows the pause icon under an arc that grows clockwise from the
 * top. Setters switch the mode and invalidate.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 列表里的播放按钮：空闲时显示开始图标，加载时显示转圈，播放时显示暂停图标和圆形进度
 */
public class PlayButton extends View {
	private static final int MODE_IDLE = 0;
	private static final int MODE_LOADING = 1;
	private static final int MODE_PLAYING = 2;

	private int mode = MODE_IDLE;
	private int contentSize;
	private Drawable statusIcon;
	private Drawable pauseIcon;
	private int progress;
	private int loadingAngle;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ringRect = new RectF();

	public PlayButton(Context context) {
		this(context, null);
	}

	public PlayButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(Color.rgb(0xff, 0x66, 0x00));
	}

	/** 图标和进度环的边长，像素 */
	public void setContentSize(int px) {
		contentSize = px;
		invalidate();
	}

	/** 播放时进度环下面的图标 */
	public void setPauseBgImg(int drawableRes) {
		pauseIcon = getResources().getDrawable(drawableRes);
		invalidate();
	}

	/** 空闲状态：显示给定的开始图标，没有进度环 */
	public void setPlayStatusIcon(int drawableRes) {
		statusIcon = getResources().getDrawable(drawableRes);
		mode = MODE_IDLE;
		invalidate();
	}

	public void showLoading() {
		mode = MODE_LOADING;
		invalidate();
	}

	/** progress 0..100 */
	public void showPlaying(int progress) {
		this.progress = progress;
		mode = MODE_PLAYING;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The side is the smaller view dimension, limited further by contentSize when that is
		// positive: a 100x60 view with contentSize 80 gets 60.
		int size = contentSize > 0 ? Math.min(contentSize, Math.min(getWidth(), getHeight())) : Math.min(getWidth(), getHeight());
		int left = (getWidth() - size) / 2;
		int top = (getHeight() - size) / 2;
		// The stroke is a sixteenth of the side but at least 2 px. The ring rect is inset by half
		// of it so the stroke stays inside the square.
		float stroke = Math.max(2f, size / 16f);
		ringPaint.setStrokeWidth(stroke);
		ringRect.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);

		if (mode == MODE_IDLE) {
			drawIcon(canvas, statusIcon, left, top, size);
		} else if (mode == MODE_LOADING) {
			canvas.drawArc(ringRect, loadingAngle, 90, false, ringPaint);
			// Each frame moves the arc 10 degrees and schedules the next one about 30 ms later, so
			// a full turn takes 36 frames. Leaving loading mode ends the chain, because the next
			// draw no longer posts.
			loadingAngle = (loadingAngle + 10) % 360;
			postInvalidateDelayed(30);
		} else {
			drawIcon(canvas, pauseIcon, left, top, size);
			// Starting at -90 puts zero at twelve o'clock; progress 25 sweeps 90 degrees.
			canvas.drawArc(ringRect, -90, 360f * progress / 100, false, ringPaint);
		}
	}

	private static void drawIcon(Canvas canvas, Drawable icon, int left, int top, int size) {
		if (icon != null) {
			icon.setBounds(left, top, left + size, top + size);
			icon.draw(canvas);
		}
	}
}
