/*
 * Parses the synthesis server configuration: the JSONObject is bound to
 * App_cfg_synth_serverResult, whose servers list getServer later searches, and then read for base
 * fields.
 */
package com.iflytek.uvoice.http.parser.config;

import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;

import org.json.JSONObject;

public class AppCfgSynthServerParser extends BaseResultParser {

	@Override
	public App_cfg_synth_serverResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		App_cfg_synth_serverResult result = toBean(o, App_cfg_synth_serverResult.class);
		parseBase(o, result);
		return result;
	}
}
