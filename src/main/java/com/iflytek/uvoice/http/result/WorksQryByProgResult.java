/*
 * Holds the works of a program query that WorksQryByProgParser maps from works_list; size counts
 * them.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Works;
import com.iflytek.domain.http.BaseListResult;

import java.util.ArrayList;

public class WorksQryByProgResult extends BaseListResult {
	private static final long serialVersionUID = 1L;

	public ArrayList<Works> worksList = new ArrayList<Works>();

	@Override
	public int size() {
		return worksList.size();
	}
}
