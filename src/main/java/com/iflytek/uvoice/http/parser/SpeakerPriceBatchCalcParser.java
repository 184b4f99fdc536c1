/*
 * Parses a speaker price batch response: the text becomes one JSONObject, which is bound to the
 * result and read for base fields, and its speaker_prices array is then mapped to SpeakerPrice
 * beans in speakerPrices.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.Speaker_price_batch_calcResult;

import org.json.JSONObject;

public class SpeakerPriceBatchCalcParser extends BaseResultParser {

	@Override
	public Speaker_price_batch_calcResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		Speaker_price_batch_calcResult result = toBean(o, Speaker_price_batch_calcResult.class);
		parseBase(o, result);
		result.speakerPrices = toList(o.optJSONArray("speaker_prices"), SpeakerPrice.class);
		return result;
	}
}
