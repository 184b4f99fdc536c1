/*
 * Maps the background-music category JSON onto a Bgmusics_qry_by_categResult, then adds the base
 * fields; malformed JSON throws from the JSONObject constructor.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;

import org.json.JSONObject;

public class BgmusicsQryByCategParser extends BaseResultParser {

	@Override
	public Bgmusics_qry_by_categResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		Bgmusics_qry_by_categResult result = toBean(o, Bgmusics_qry_by_categResult.class);
		parseBase(o, result);
		return result;
	}
}
