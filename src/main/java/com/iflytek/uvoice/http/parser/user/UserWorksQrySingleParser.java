/*
 * Parses a single user works answer by binding the object and reading base fields, then sets
 * mHasInfo on user_works when one was bound; a null user_works stays null.
 */
package com.iflytek.uvoice.http.parser.user;

import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;

import org.json.JSONObject;

public class UserWorksQrySingleParser extends BaseResultParser {

	@Override
	public User_works_qry_singleResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		User_works_qry_singleResult result = toBean(o, User_works_qry_singleResult.class);
		parseBase(o, result);
		if (result.user_works != null) {
			result.user_works.mHasInfo = true;
		}
		return result;
	}
}
