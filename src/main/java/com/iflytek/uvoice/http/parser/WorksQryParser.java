/*
 * Parses a single works query by binding the object and reading base fields; when a works object
 * was bound, its mHasInfo flag is set to true, and a null works is left alone.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.WorksQryResult;

import org.json.JSONObject;

public class WorksQryParser extends BaseResultParser {

	@Override
	public WorksQryResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		WorksQryResult result = toBean(o, WorksQryResult.class);
		parseBase(o, result);
		if (result.works != null) {
			result.works.mHasInfo = true;
		}
		return result;
	}
}
