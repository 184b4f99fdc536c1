/*
 * Holds the recharge order that the detail parser binds from recharge_order.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.RechargeOrder;
import com.iflytek.domain.base.BaseResult;

public class Recharge_order_detailResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public RechargeOrder rechargeOrder;
}
