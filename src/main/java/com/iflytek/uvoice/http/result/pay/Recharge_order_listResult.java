/*
 * Holds the recharge orders that RechargeOrderListParser maps from recharge_orders; size counts
 * the list, which starts empty.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.RechargeOrder;
import com.iflytek.domain.http.BaseListResult;

import java.util.ArrayList;

public class Recharge_order_listResult extends BaseListResult {
	private static final long serialVersionUID = 1L;

	public ArrayList<RechargeOrder> rechargeOrders = new ArrayList<RechargeOrder>();

	@Override
	public int size() {
		return rechargeOrders.size();
	}
}
