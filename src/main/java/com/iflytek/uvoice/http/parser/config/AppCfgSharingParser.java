/*
 * Parses the sharing configuration answer: the text becomes a JSONObject, is bound to its result
 * type and then read for base fields.
 */
package com.iflytek.uvoice.http.parser.config;

import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;

import org.json.JSONObject;

public class AppCfgSharingParser extends BaseResultParser {

	@Override
	public App_cfg_sharingResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		App_cfg_sharingResult result = toBean(o, App_cfg_sharingResult.class);
		parseBase(o, result);
		return result;
	}
}
