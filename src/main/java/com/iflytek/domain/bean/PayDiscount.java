/*
 * One payment option's amount and description; the amount stays a string as received.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class PayDiscount implements Serializable {

	private static final long serialVersionUID = 1L;

	/** "1" coins, "2" Alipay, "3" WeChat */
	public String pay_type;
	public String pay_amount;
	public String desc_info;

	public String getPay_amount() {
		return pay_amount;
	}
}
