/*
 * Holds a user's works list, which starts empty, with a size count and an append helper.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.http.BaseListResult;

import java.util.ArrayList;
import java.util.List;

public class Qry_user_works_listResult extends BaseListResult {
	private static final long serialVersionUID = 1L;

	public ArrayList<UserWorks> userWorksList = new ArrayList<UserWorks>();

	@Override
	public int size() {
		return userWorksList.size();
	}

	/**
	 * A null list is ignored; otherwise its items follow those already held, so later pages extend
	 * earlier ones.
	 */
	public void addList(List<UserWorks> list) {
		if (list != null) {
			userWorksList.addAll(list);
		}
	}
}
