/*
 * Parses the user info answer by binding the parsed JSONObject to User_info_qryResult and then
 * reading the shared base fields.
 */
package com.iflytek.uvoice.http.parser.user;

import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.user.User_info_qryResult;

import org.json.JSONObject;

public class UserInfoQryParser extends BaseResultParser {

	@Override
	public User_info_qryResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		User_info_qryResult result = toBean(o, User_info_qryResult.class);
		parseBase(o, result);
		return result;
	}
}
