/*
 * Parses the upgrade check answer; text that is not a JSON object makes the JSONObject constructor
 * throw, and that exception leaves parse unchanged.
 */
package com.iflytek.uvoice.http.parser.config;

import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;

import org.json.JSONObject;

public class AppUpgradeParser extends BaseResultParser {

	@Override
	public App_upgradeResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		App_upgradeResult result = toBean(o, App_upgradeResult.class);
		parseBase(o, result);
		return result;
	}
}
