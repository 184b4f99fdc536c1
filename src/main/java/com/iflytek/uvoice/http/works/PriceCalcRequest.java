/*
 * Posts a batch price calculation for several speakers at a single word count. The constructor
 * stores both values, and buildBody reads them later, sending word_count together with the id list
 * under "speaker_ids". The reply is read by SpeakerPriceBatchCalcParser into a
 * Speaker_price_batch_calcResult.
 */
package com.iflytek.uvoice.http.works;

import com.iflytek.domain.request.PostRequest;
import com.iflytek.domain.request.RequestBodyBuilder;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.SpeakerPriceBatchCalcParser;
import com.iflytek.uvoice.http.result.Speaker_price_batch_calcResult;

import java.util.List;

/**
 * 按字数批量计算主播价格
 */
public class PriceCalcRequest extends PostRequest {
	private int wordCount;
	/**
	 * Stored by reference, not copied, so buildBody sends whatever the list holds when it runs.
	 */
	private List<String> speakerIds;

	public PriceCalcRequest(HttpResponseListener listener, int wordCount, List<String> speakerIds) {
		super(listener, "speaker_price_batch_calc");
		this.wordCount = wordCount;
		this.speakerIds = speakerIds;
	}

	@Override
	public String buildBody() {
		RequestParams param = new RequestParams();
		param.put("word_count", wordCount);
		return new RequestBodyBuilder().buildWithList(param, speakerIds, "speaker_ids");
	}

	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new SpeakerPriceBatchCalcParser();
	}

	@Override
	public HttpResult createResult() {
		return new Speaker_price_batch_calcResult();
	}
}
