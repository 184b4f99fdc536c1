/*
 * Parses the answer to adding a works synthesis: the parsed JSONObject is bound to the result
 * type, and base fields are then read from it.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.Works_synth_addResult;

import org.json.JSONObject;

public class WorksSynthAddParser extends BaseResultParser {

	@Override
	public Works_synth_addResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		Works_synth_addResult result = toBean(o, Works_synth_addResult.class);
		parseBase(o, result);
		return result;
	}
}
