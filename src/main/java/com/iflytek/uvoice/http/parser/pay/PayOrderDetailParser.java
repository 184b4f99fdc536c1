/*
 * Parses a pay order detail answer: the top-level object is bound and read for base fields, then
 * the nested pay_order object is bound separately into payOrder.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_detailResult;

import org.json.JSONObject;

public class PayOrderDetailParser extends BaseResultParser {

	@Override
	public Pay_order_detailResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		Pay_order_detailResult result = toBean(o, Pay_order_detailResult.class);
		parseBase(o, result);
		result.payOrder = toBean(o.optJSONObject("pay_order"), PayOrder.class);
		return result;
	}
}
