/*
 * Parses a speakers-by-category response by binding the parsed JSONObject to the result type, then
 * reading the base fields from that same object.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;

import org.json.JSONObject;

public class SpeakersQryByCategParser extends BaseResultParser {

	@Override
	public SpeakersQryByCategResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		SpeakersQryByCategResult result = toBean(o, SpeakersQryByCategResult.class);
		parseBase(o, result);
		return result;
	}
}
