/*
 * Holds a newly generated pay order, its speakers and its per-channel discounts; the speaker and
 * discount accessors check for null and out-of-range input and return 0 or null in place of
 * throwing.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.base.BaseResult;
import com.iflytek.domain.bean.PayDiscount;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.PayOrderSpeaker;

import java.util.ArrayList;

/**
 * The new order, its speakers and the discount of each pay channel (pay_type "1" coins, "2" Alipay, "3" WeChat).
 */
public class Pay_order_genResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public PayOrder payOrder;
	public ArrayList<PayOrderSpeaker> payOrderSpeakers = new ArrayList<PayOrderSpeaker>();
	public ArrayList<PayDiscount> payDiscounts = new ArrayList<PayDiscount>();

	/**
	 * Guards against null because the parser assigns the field from toList and can replace the
	 * list created at construction.
	 */
	public int speakersSize() {
		return payOrderSpeakers == null ? 0 : payOrderSpeakers.size();
	}

	/**
	 * Returns null for a null list or for an index outside 0 to size-1, so size 2 with index 2
	 * gives null.
	 */
	public PayOrderSpeaker getSpeaker(int i) {
		if (payOrderSpeakers == null || i < 0 || i >= payOrderSpeakers.size()) {
			return null;
		}
		return payOrderSpeakers.get(i);
	}

	/**
	 * Each of the three channel getters maps to one pay_type code and shares the lookup below.
	 */
	public PayDiscount getShengbiDiscount() {
		return getDiscount("1");
	}

	public PayDiscount getWxDiscount() {
		return getDiscount("3");
	}

	public PayDiscount getAlipayDiscount() {
		return getDiscount("2");
	}

	/**
	 * Returns the first discount whose pay_type equals the code; comparing as payType.equals means
	 * a null pay_type never matches, and no match gives null.
	 */
	private PayDiscount getDiscount(String payType) {
		if (payDiscounts != null) {
			for (PayDiscount d : payDiscounts) {
				if (payType.equals(d.pay_type)) {
					return d;
				}
			}
		}
		return null;
	}
}
