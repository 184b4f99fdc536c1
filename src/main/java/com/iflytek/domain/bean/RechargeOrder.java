/*
 * Holds a recharge order's identifiers, status and the coin count bought.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * A coin recharge order; order_status "1" = paid.
 */
public class RechargeOrder implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String order_no;
	public String order_status;
	public int coins;

	/**
	 * A null status counts as unpaid because the constant is compared first.
	 */
	public boolean paySuccess() {
		return "1".equals(order_status);
	}
}
