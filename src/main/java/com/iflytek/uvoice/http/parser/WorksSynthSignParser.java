/*
 * Parses the answer to signing a works synthesis: the parsed JSONObject is bound to the result
 * type, and base fields are then read from it.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.Works_synth_signResult;

import org.json.JSONObject;

public class WorksSynthSignParser extends BaseResultParser {

	@Override
	public Works_synth_signResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		Works_synth_signResult result = toBean(o, Works_synth_signResult.class);
		parseBase(o, result);
		return result;
	}
}
