/*
 * Holds the categories of a category query with size, bulk append and indexed access over one list
 * that starts empty.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Category;
import com.iflytek.domain.http.BaseListResult;

import java.util.ArrayList;
import java.util.List;

public class CategoryQryResult extends BaseListResult {
	private static final long serialVersionUID = 1L;

	public ArrayList<Category> categories = new ArrayList<Category>();

	@Override
	public int size() {
		return categories.size();
	}

	/**
	 * A null list is skipped; otherwise items are appended after those already held.
	 */
	public void addList(List<Category> list) {
		if (list != null) {
			categories.addAll(list);
		}
	}

	/**
	 * An index outside 0 to size()-1 throws IndexOutOfBoundsException rather than giving null.
	 */
	public Category get(int index) {
		return categories.get(index);
	}
}
