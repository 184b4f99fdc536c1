/*
 * Holds the total_coins count of the total coins query, which is 0 until it is set.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.base.BaseResult;

public class Recharge_order_total_coinsResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public int total_coins;
}
