/*
 * Parses a new pay order answer in four steps on one JSONObject: bind the result, read base
 * fields, bind the nested pay_order object, then map the speaker and discount arrays.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.iflytek.domain.bean.PayDiscount;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;

import org.json.JSONObject;

public class PayOrderGenParser extends BaseResultParser {

	@Override
	public Pay_order_genResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		Pay_order_genResult result = toBean(o, Pay_order_genResult.class);
		parseBase(o, result);
		result.payOrder = toBean(o.optJSONObject("pay_order"), PayOrder.class);
		// Both arrays are read with optJSONArray, which yields null for a missing key; the
		// discount list that these produce is what the getDiscount lookups of Pay_order_genResult
		// search.
		result.payOrderSpeakers = toList(o.optJSONArray("pay_order_speakers"), PayOrderSpeaker.class);
		result.payDiscounts = toList(o.optJSONArray("pay_discounts"), PayDiscount.class);
		return result;
	}
}
