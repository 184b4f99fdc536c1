/*
 * Parses a new recharge order answer: the JSONObject is bound and read for base fields, and then
 * the nested recharge_order object is bound on its own into rechargeOrder.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.iflytek.domain.bean.RechargeOrder;
import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_genResult;

import org.json.JSONObject;

public class RechargeOrderGenParser extends BaseResultParser {

	@Override
	public Recharge_order_genResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		Recharge_order_genResult result = toBean(o, Recharge_order_genResult.class);
		parseBase(o, result);
		result.rechargeOrder = toBean(o.optJSONObject("recharge_order"), RechargeOrder.class);
		return result;
	}
}
