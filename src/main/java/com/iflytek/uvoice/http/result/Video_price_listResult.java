/*
 * Holds the video price tiers that VideoPriceListParser maps, with a check for whether any tier
 * costs money.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.VideoPrice;
import com.iflytek.domain.http.BaseListResult;

import java.util.ArrayList;

public class Video_price_listResult extends BaseListResult {
	private static final long serialVersionUID = 1L;

	public ArrayList<VideoPrice> videoPrices = new ArrayList<VideoPrice>();

	@Override
	public int size() {
		return videoPrices.size();
	}

	// 没有任何价格档位需要付费时为免费
	public boolean isFree() {
		// An empty list counts as free; for tiers with real_amount 0 then 5, the loop returns
		// false at the second tier.
		for (VideoPrice price : videoPrices) {
			if (price.real_amount > 0) {
				return false;
			}
		}
		return true;
	}
}
