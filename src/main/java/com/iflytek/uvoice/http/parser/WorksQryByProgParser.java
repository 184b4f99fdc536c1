/*
 * Parses a works-by-program response: the JSONObject is bound to the result and read for base
 * fields, and then the works_list array is mapped to Works beans in worksList.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.bean.Works;
import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.WorksQryByProgResult;

import org.json.JSONObject;

public class WorksQryByProgParser extends BaseResultParser {

	@Override
	public WorksQryByProgResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		WorksQryByProgResult result = toBean(o, WorksQryByProgResult.class);
		parseBase(o, result);
		result.worksList = toList(o.optJSONArray("works_list"), Works.class);
		return result;
	}
}
