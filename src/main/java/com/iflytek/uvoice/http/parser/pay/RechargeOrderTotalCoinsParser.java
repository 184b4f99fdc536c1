/*
 * Parses the total recharged coins answer by binding the parsed JSONObject to a result type that
 * declares total_coins, then reading the base fields.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_total_coinsResult;

import org.json.JSONObject;

public class RechargeOrderTotalCoinsParser extends BaseResultParser {

	@Override
	public Recharge_order_total_coinsResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		Recharge_order_total_coinsResult result = toBean(o, Recharge_order_total_coinsResult.class);
		parseBase(o, result);
		return result;
	}
}
