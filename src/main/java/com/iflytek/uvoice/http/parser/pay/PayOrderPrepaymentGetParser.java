/*
 * Parses a prepayment answer by binding the parsed JSONObject to its result type, which declares
 * mweb_url, and then reading base fields.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_prepayment_getResult;

import org.json.JSONObject;

public class PayOrderPrepaymentGetParser extends BaseResultParser {

	@Override
	public Pay_order_prepayment_getResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		Pay_order_prepayment_getResult result = toBean(o, Pay_order_prepayment_getResult.class);
		parseBase(o, result);
		return result;
	}
}
