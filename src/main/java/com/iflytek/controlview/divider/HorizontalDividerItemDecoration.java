/*
 * Reserves space under each RecyclerView item and draws a divider drawable there, asking the
 * provider for the drawable by adapter position. getItemOffsets and onDraw both go through
 * dividerFor. An item with no drawable, or without an adapter position, therefore gets neither
 * space nor drawing. The Builder keeps only the provider and ignores the Context it is given.
 */
package com.iflytek.controlview.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 在每一项下方画分隔线（图片自身的高度）
 */
public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

	private HorizontalDividerItemDecoration(DividerDrawableProvider provider) {
		super(provider);
	}

	private Drawable dividerFor(View child, RecyclerView parent) {
		int position = parent.getChildAdapterPosition(child);
		// Views reported with NO_POSITION get no divider, so the provider is never asked for
		// position -1.
		return position == RecyclerView.NO_POSITION ? null : drawableProvider.getDividerDrawable(position, parent);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		Drawable divider = dividerFor(view, parent);
		outRect.set(0, 0, 0, divider != null ? divider.getIntrinsicHeight() : 0);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			Drawable divider = dividerFor(child, parent);
			if (divider == null) {
				continue;
			}
			// The divider starts below the child's bottom margin and spans only the child's left
			// to right, not the full RecyclerView width.
			int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
			divider.setBounds(child.getLeft(), top, child.getRight(), top + divider.getIntrinsicHeight());
			divider.draw(c);
		}
	}

	public static class Builder {
		private DividerDrawableProvider provider;

		public Builder(Context context) {
		}

		/** 分隔线图片的提供者 */
		public Builder drawableProvider(DividerDrawableProvider provider) {
			this.provider = provider;
			return this;
		}

		/** 生成 */
		public HorizontalDividerItemDecoration build() {
			return new HorizontalDividerItemDecoration(provider);
		}
	}
}
