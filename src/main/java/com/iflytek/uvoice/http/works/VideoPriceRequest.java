/*
 * Asks for the price tiers of one video template. The template id becomes the video_tpl_id query
 * parameter passed to QueryRequest, and VideoPriceListParser reads the reply into a
 * Video_price_listResult.
 */
package com.iflytek.uvoice.http.works;

import com.iflytek.domain.request.QueryRequest;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.VideoPriceListParser;
import com.iflytek.uvoice.http.result.Video_price_listResult;

/**
 * 查询视频模板的价格档位
 */
public class VideoPriceRequest extends QueryRequest {

	public VideoPriceRequest(HttpResponseListener listener, String videoTplId) {
		super(listener, "video_price_list", buildParams(videoTplId));
	}

	/**
	 * Static because it runs inside the super(...) argument list, where instance members cannot be
	 * used yet.
	 */
	private static RequestParams buildParams(String videoTplId) {
		RequestParams param = new RequestParams();
		param.put("video_tpl_id", videoTplId);
		return param;
	}

	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new VideoPriceListParser();
	}

	@Override
	public HttpResult createResult() {
		return new Video_price_listResult();
	}
}
