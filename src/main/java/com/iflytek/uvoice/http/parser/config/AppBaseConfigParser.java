/*
 * Parses the base app configuration: the text is read into a JSONObject, bound to
 * AppBaseConfigResult and then read for the shared base fields.
 */
package com.iflytek.uvoice.http.parser.config;

import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;

import org.json.JSONObject;

public class AppBaseConfigParser extends BaseResultParser {

	@Override
	public AppBaseConfigResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		AppBaseConfigResult result = toBean(o, AppBaseConfigResult.class);
		parseBase(o, result);
		return result;
	}
}
