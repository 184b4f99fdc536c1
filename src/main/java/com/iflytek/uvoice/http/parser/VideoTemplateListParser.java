/*
 * Parses a video template list response by binding the parsed JSONObject to its result type and
 * reading base fields; no array is mapped here separately.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.VideoTemplateListResult;

import org.json.JSONObject;

public class VideoTemplateListParser extends BaseResultParser {

	@Override
	public VideoTemplateListResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		VideoTemplateListResult result = toBean(o, VideoTemplateListResult.class);
		parseBase(o, result);
		return result;
	}
}
