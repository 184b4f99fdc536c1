/*
 * Parses a pay order list answer: the top-level object is bound and read for base fields, and then
 * the pay_orders array is mapped to PayOrder beans in payOrders.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;

import org.json.JSONObject;

public class PayOrderListParser extends BaseResultParser {

	@Override
	public Pay_order_listResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		Pay_order_listResult result = toBean(o, Pay_order_listResult.class);
		parseBase(o, result);
		result.payOrders = toList(o.optJSONArray("pay_orders"), PayOrder.class);
		return result;
	}
}
