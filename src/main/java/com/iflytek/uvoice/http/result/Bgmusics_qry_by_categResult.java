/*
 * Holds one category's background music; the list starts empty, and both add helpers append to it
 * and ignore null input.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.http.BaseListResult;

import java.util.ArrayList;
import java.util.List;

public class Bgmusics_qry_by_categResult extends BaseListResult {
	private static final long serialVersionUID = 1L;

	public ArrayList<BgMusic> bgmusics = new ArrayList<BgMusic>();

	@Override
	public int size() {
		return bgmusics.size();
	}

	/**
	 * Appends every item in order; a null list is skipped, but null elements inside a list are
	 * still added.
	 */
	public void addList(List<BgMusic> list) {
		if (list != null) {
			bgmusics.addAll(list);
		}
	}

	/**
	 * A null music is dropped and not stored.
	 */
	public void add(BgMusic music) {
		if (music != null) {
			bgmusics.add(music);
		}
	}
}
