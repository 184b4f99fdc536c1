/*
 * Parses a user works list answer: the JSONObject is bound and read for base fields, and then the
 * user_works_list array is mapped to UserWorks beans in userWorksList.
 */
package com.iflytek.uvoice.http.parser.user;

import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;

import org.json.JSONObject;

public class QryUserWorksListParser extends BaseResultParser {

	@Override
	public Qry_user_works_listResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		Qry_user_works_listResult result = toBean(o, Qry_user_works_listResult.class);
		parseBase(o, result);
		result.userWorksList = toList(o.optJSONArray("user_works_list"), UserWorks.class);
		return result;
	}
}
