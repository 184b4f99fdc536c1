package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * A recharge offer: coins for real_amount.
 */
public class RechargeTemplate implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	/**
	 * coins is an int, while real_amount keeps the server's text.
	 */
	public int coins;
	public String real_amount;
}
