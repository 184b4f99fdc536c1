/*
 * Parses a recharge order list answer: the JSONObject is bound and read for base fields, and then
 * the recharge_orders array is mapped to RechargeOrder beans in rechargeOrders.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.iflytek.domain.bean.RechargeOrder;
import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_listResult;

import org.json.JSONObject;

public class RechargeOrderListParser extends BaseResultParser {

	@Override
	public Recharge_order_listResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		Recharge_order_listResult result = toBean(o, Recharge_order_listResult.class);
		parseBase(o, result);
		result.rechargeOrders = toList(o.optJSONArray("recharge_orders"), RechargeOrder.class);
		return result;
	}
}
