/*
 * Holds the speaker prices that SpeakerPriceBatchCalcParser maps from the speaker_prices array;
 * size counts them.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.http.BaseListResult;

import java.util.ArrayList;

public class Speaker_price_batch_calcResult extends BaseListResult {
	private static final long serialVersionUID = 1L;

	public ArrayList<SpeakerPrice> speakerPrices = new ArrayList<SpeakerPrice>();

	@Override
	public int size() {
		return speakerPrices.size();
	}
}
