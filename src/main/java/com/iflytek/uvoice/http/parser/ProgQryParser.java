/*
 * Builds a ProgQryResult from the base fields and the progs array; object entries become Prog
 * beans, and entries that are not objects are skipped.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.ProgQryResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgQryParser extends BaseResultParser {

	@Override
	public ProgQryResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		ProgQryResult result = new ProgQryResult();
		parseBase(o, result);
		JSONArray array = o.optJSONArray("progs");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					Prog prog = toBean(item, Prog.class);
					// prog_type: 0 音频栏目, 1 视频栏目
					prog.mType = item.optInt("prog_type");
					result.progs.add(prog);
				}
			}
		}
		return result;
	}
}
