/*
 * Parses the Alipay order string answer by binding the parsed JSONObject to App_alipay_noResult
 * and then reading the shared base fields.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.pay.App_alipay_noResult;

import org.json.JSONObject;

public class AppAlipayNoParser extends BaseResultParser {

	@Override
	public App_alipay_noResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		App_alipay_noResult result = toBean(o, App_alipay_noResult.class);
		parseBase(o, result);
		return result;
	}
}
