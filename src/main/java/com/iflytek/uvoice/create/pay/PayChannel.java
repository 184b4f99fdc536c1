/*
 * Plain holder for one payment option: type code, display name, icon resource and optional
 * discount, all set by the constructor.
 */
package com.iflytek.uvoice.create.pay;

import com.iflytek.domain.bean.PayDiscount;

/**
 * 支付方式：type "1" 声币，"2" 支付宝，"3" 微信
 */
public class PayChannel {
	public String type;
	public String name;
	public int iconRes;
	/** 可为 null */
	public PayDiscount discount;

	public PayChannel(String type, String name, int iconRes, PayDiscount discount) {
		this.type = type;
		this.name = name;
		this.iconRes = iconRes;
		this.discount = discount;
	}
}
