/*
 * Holds the user profile and coin balance, which stay null and 0 until they are filled.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.base.BaseResult;
import com.iflytek.domain.bean.UserInfo;

/**
 * user_login 与 user_info_qry 的结果
 */
public class User_info_qryResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public UserInfo user_info;
	public int coins;
}
