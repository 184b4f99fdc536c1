package com.iflytek.domain.http;

import com.iflytek.domain.base.BaseResult;

/**
 * A page of a list; total is the item count over all pages.
 */
public abstract class BaseListResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public int total;
	// index of the last loaded page (set by the list screens)
	public int mCurIndex;

	public abstract int size();

	public boolean isEmpty() {
		return size() == 0;
	}

	public boolean hasMore() {
		// Compares the loaded item count with total; a total of 0 means there is nothing more to
		// load.
		return size() < total;
	}

	@Override
	public void merge(BaseResult other) {
		super.merge(other);
		if (other instanceof BaseListResult) {
			// Only total is copied; the items and mCurIndex stay as they are.
			total = ((BaseListResult) other).total;
		}
	}
}
