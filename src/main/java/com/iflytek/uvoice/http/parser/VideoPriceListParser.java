/*
 * Parses a video price list response: the top-level object is bound to the result and read for
 * base fields, then the video_prices array is mapped to VideoPrice beans in videoPrices.
 */
package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.bean.VideoPrice;
import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.Video_price_listResult;

import org.json.JSONObject;

public class VideoPriceListParser extends BaseResultParser {

	@Override
	public Video_price_listResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		Video_price_listResult result = toBean(o, Video_price_listResult.class);
		parseBase(o, result);
		result.videoPrices = toList(o.optJSONArray("video_prices"), VideoPrice.class);
		return result;
	}
}
