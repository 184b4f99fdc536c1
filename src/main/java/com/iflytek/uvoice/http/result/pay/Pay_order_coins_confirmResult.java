/*
 * Holds the pay order that the coins confirmation parser binds from pay_order.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.base.BaseResult;

public class Pay_order_coins_confirmResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public PayOrder payOrder;
}
