/*
 * Parses a coins payment confirmation: the top-level object is bound to the result and read for
 * base fields, then the nested pay_order object is bound on its own into payOrder.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_coins_confirmResult;

import org.json.JSONObject;

public class PayOrderCoinsConfirmParser extends BaseResultParser {

	@Override
	public Pay_order_coins_confirmResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		Pay_order_coins_confirmResult result = toBean(o, Pay_order_coins_confirmResult.class);
		parseBase(o, result);
		// optJSONObject gives null when pay_order is missing or not an object, so payOrder is
		// whatever toBean makes of null.
		result.payOrder = toBean(o.optJSONObject("pay_order"), PayOrder.class);
		return result;
	}
}
