/*
 * Holds one order's identifiers, name, works and amount, all kept as strings.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * A pay order; order_status "1" = paid.
 */
public class PayOrder implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String order_no;
	public String order_name;
	public String works_id;
	public String real_amount;
	public String order_status;

	public String getReal_amount() {
		return real_amount;
	}

	/**
	 * The constant is compared first, so a null status counts as unpaid instead of throwing.
	 */
	public boolean paySuccess() {
		return "1".equals(order_status);
	}
}
