/*
 * Abstract base for adapter-backed view groups, holding the click and selection listeners that
 * subclasses call.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 类似 AdapterView 的列表控件基类：适配器、选中项和点击、选中监听
 */
public abstract class ItemList<T extends Adapter> extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(ItemList<?> parent, View view, int position, long id);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(ItemList<?> parent, View view, int position, long id);

		void onNothingSelected(ItemList<?> parent);
	}

	/**
	 * Unlike OnItemClickListener it adds a deselection callback, and its last argument is named
	 * position rather than id.
	 */
	public interface ItemClickListener {
		void onItemClick(ItemList<?> list, View view, int index, long position);

		void onItemDeselected(ItemList<?> list);
	}

	/**
	 * Protected so that subclasses fire events directly; either listener may be null, so each call
	 * site checks first.
	 */
	protected OnItemClickListener onItemClickListener;
	protected OnItemSelectedListener onItemSelectedListener;

	public ItemList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		onItemClickListener = l;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener l) {
		onItemSelectedListener = l;
	}
}
