/*
 * Holds one user works, flagged by its parser, and formats a duration given in seconds.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.base.BaseResult;
import com.iflytek.domain.bean.UserWorks;

public class User_works_qry_singleResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public UserWorks user_works;

	// "X分Y秒"，不足一分钟时为 "Y秒"
	public static String getTimeStr(int seconds) {
		// 125 gives 2分5秒 and 60 gives 1分0秒; any value below 60, negatives included, takes this
		// seconds-only branch.
		if (seconds < 60) {
			return seconds + "秒";
		}
		return (seconds / 60) + "分" + (seconds % 60) + "秒";
	}
}
