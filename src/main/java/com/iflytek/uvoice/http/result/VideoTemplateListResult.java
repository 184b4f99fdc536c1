/*
 * Holds the video templates of a list query in one list that starts empty; size reports its
 * length.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.http.BaseListResult;

import java.util.ArrayList;
import java.util.List;

public class VideoTemplateListResult extends BaseListResult {
	private static final long serialVersionUID = 1L;

	public ArrayList<VideoTemplate> templates = new ArrayList<VideoTemplate>();

	@Override
	public int size() {
		return templates.size();
	}

	/**
	 * A null list is skipped; otherwise its items are appended after those already held.
	 */
	public void addList(List<VideoTemplate> list) {
		if (list != null) {
			templates.addAll(list);
		}
	}
}
