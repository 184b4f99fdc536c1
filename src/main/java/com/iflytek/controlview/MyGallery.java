/*
 * Lays out adapter views in a horizontal row with the selected one centred, and lets the user drag
 * the row. rebuild creates a child for every adapter item at once, and onLayout places the
 * children around the selection, shifted by dragOffset. Touch handling turns movement past the
 * touch slop into a drag and reports each change of the centred item. On release it snaps to that
 * item through setSelection, while a tap without a drag reports the child under the finger.
 * selection, dragOffset and dragging are shared by touch handling and layout.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.SpinnerAdapter;

/**
 * 横向画廊：选中项居中，拖动时随时报告居中的项，点击某项即选中它
 */
public class MyGallery extends ItemList<SpinnerAdapter> {

	private SpinnerAdapter adapter;
	/**
	 * Index of the centred child. rebuild leaves it unchanged; if it is past the last child,
	 * getChildAt returns null and onLayout places nothing.
	 */
	private int selection;
	private int spacing;
	private float downX;
	/**
	 * Finger travel since the down event; a positive value moves the row right, bringing lower
	 * indices toward the centre.
	 */
	private float dragOffset;
	private boolean dragging;
	private final int touchSlop;

	/**
	 * Rebuilds all children whenever the adapter reports a data change.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}
	};

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(SpinnerAdapter adapter) {
		// Unregistering from the old adapter stops its changes from rebuilding this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		rebuild();
	}

	public void setSelection(int position) {
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return;
		}
		selection = position;
		requestLayout();
		// 与 Gallery 一样在下一帧通知，调用方可能正处于列表布局中
		post(new Runnable() {
			@Override
			public void run() {
				// Reads the field when the post runs, so two quick calls both report the later
				// value.
				fireSelected(selection);
			}
		});
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
		requestLayout();
	}

	private void rebuild() {
		// Children are removed and re-added without a layout request each time; the requestLayout
		// at the end triggers one pass.
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				addViewInLayout(child, i, lp, true);
			}
		}
		requestLayout();
		invalidate();
	}

	private void fireSelected(int position) {
		if (onItemSelectedListener != null) {
			onItemSelectedListener.onItemSelected(this, getChildAt(position), position, adapter.getItemId(position));
		}
	}

	/** 相邻两项中心的距离 */
	private int step() {
		// The first child's width is used for every step, e.g. 100 px items with 20 px spacing
		// give 120, so centerIndex is exact only when items share a width.
		View first = getChildAt(0);
		return (first != null ? first.getMeasuredWidth() : 0) + spacing;
	}

	/** 拖动中位于中心的项 */
	private int centerIndex() {
		int step = step();
		int index = selection;
		if (step > 0) {
			// E.g. selection 5, step 120 and dragOffset -250 give round(-2.08) = -2, so index 7;
			// the clamp keeps it in the children's range, and with no children it yields 0.
			index -= Math.round(dragOffset / step);
		}
		return Math.max(0, Math.min(getChildCount() - 1, index));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width takes the size from the spec, and height fits the tallest child plus vertical
		// padding.
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Adding dragOffset shifts the whole row, so the layout follows the finger while dragging.
		int centerX = (r - l) / 2 + (int) dragOffset;
		int centerY = (b - t) / 2;
		View selected = getChildAt(selection);
		if (selected == null) {
			return;
		}
		// 选中项居中，两侧依次排开
		int left = centerX - selected.getMeasuredWidth() / 2;
		// Going left, each earlier child starts at the previous left minus its own width and the
		// spacing.
		for (int i = selection; i >= 0; i--) {
			View child = getChildAt(i);
			if (i < selection) {
				left -= child.getMeasuredWidth() + spacing;
			}
			layoutChild(child, left, centerY);
		}
		int right = centerX + selected.getMeasuredWidth() / 2;
		// Each later child starts one spacing after the previous child's right edge.
		for (int i = selection + 1; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childLeft = right + spacing;
			layoutChild(child, childLeft, centerY);
			right = childLeft + child.getMeasuredWidth();
		}
	}

	private void layoutChild(View child, int left, int centerY) {
		int top = centerY - child.getMeasuredHeight() / 2;
		child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepts only once horizontal movement passes the slop, so children still get taps
		// until then.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Movement within the slop is still treated as a possible tap.
			if (!dragging && Math.abs(ev.getX() - downX) <= touchSlop) {
				return true;
			}
			dragging = true;
			// Comparing the centred index before and after the move reports the listener only when
			// that item changes, not on every move.
			int before = centerIndex();
			dragOffset = ev.getX() - downX;
			requestLayout();
			int now = centerIndex();
			if (now != before) {
				fireSelected(now);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// The index is taken before dragOffset is reset, because centerIndex depends on
				// it.
				int index = centerIndex();
				dragOffset = 0;
				dragging = false;
				setSelection(index);
			} else {
				clickAt(ev.getX(), ev.getY());
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancel snaps back to the previous selection without reporting anything.
			dragOffset = 0;
			dragging = false;
			requestLayout();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void clickAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Hit test in this view's coordinates against each child's bounds; a tap on empty
			// space reports nothing.
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(this, child, i, adapter.getItemId(i));
				}
				return;
			}
		}
	}
}
