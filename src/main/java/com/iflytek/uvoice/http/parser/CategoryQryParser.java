/*
 * Maps the category query JSON onto a CategoryQryResult, then reads the base result fields from
 * the same object.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.CategoryQryResult;

import org.json.JSONObject;

public class CategoryQryParser extends BaseResultParser {

	@Override
	public CategoryQryResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		CategoryQryResult result = toBean(o, CategoryQryResult.class);
		parseBase(o, result);
		return result;
	}
}
