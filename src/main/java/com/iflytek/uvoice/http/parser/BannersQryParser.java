/*
 * Maps the banner query JSON onto a Banners_qryResult, then fills in the common result fields from
 * the same object.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.Banners_qryResult;

import org.json.JSONObject;

public class BannersQryParser extends BaseResultParser {

	@Override
	public Banners_qryResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		Banners_qryResult result = toBean(o, Banners_qryResult.class);
		parseBase(o, result);
		return result;
	}
}
