/*
 * Holds the pay orders that PayOrderListParser maps from pay_orders; size counts them.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.http.BaseListResult;

import java.util.ArrayList;

public class Pay_order_listResult extends BaseListResult {
	private static final long serialVersionUID = 1L;

	public ArrayList<PayOrder> payOrders = new ArrayList<PayOrder>();

	@Override
	public int size() {
		return payOrders.size();
	}
}
