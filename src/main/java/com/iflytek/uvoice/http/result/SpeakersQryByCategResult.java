/*
 * Holds the speakers of a category query in a list that starts empty; size counts it.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.http.BaseListResult;

import java.util.ArrayList;
import java.util.List;

public class SpeakersQryByCategResult extends BaseListResult {
	private static final long serialVersionUID = 1L;

	public ArrayList<Speaker> speakers = new ArrayList<Speaker>();

	@Override
	public int size() {
		return speakers.size();
	}

	/**
	 * A null list is ignored; otherwise its items are appended in order.
	 */
	public void addList(List<Speaker> list) {
		if (list != null) {
			speakers.addAll(list);
		}
	}
}
