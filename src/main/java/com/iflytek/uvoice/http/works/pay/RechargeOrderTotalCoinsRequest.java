/*
 * Posts the "recharge_order_total_coins" request, which carries no parameters of its own.
 * buildBody hands a null parameter set to RequestBodyBuilder.build, and
 * RechargeOrderTotalCoinsParser reads the reply into a Recharge_order_total_coinsResult.
 */
package com.iflytek.uvoice.http.works.pay;

import com.iflytek.domain.request.PostRequest;
import com.iflytek.domain.request.RequestBodyBuilder;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.pay.RechargeOrderTotalCoinsParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_total_coinsResult;

public class RechargeOrderTotalCoinsRequest extends PostRequest {

	public RechargeOrderTotalCoinsRequest(HttpResponseListener listener) {
		super(listener, "recharge_order_total_coins");
	}
	
	/**
	 * @see PostRequest#buildBody()
	 */
	@Override
	public String buildBody() {
		// This is null rather than an empty set, so what the body holds depends entirely on how
		// RequestBodyBuilder.build treats null.
		RequestParams param = null;

		RequestBodyBuilder builder = new RequestBodyBuilder();
		String requestStr = builder.build(param);

		return requestStr;
	}

	/**
	 * @see PostRequest#createResult()
	 */
	@Override
	public HttpResult createResult() {
		return new Recharge_order_total_coinsResult();
	}

	/**
	 * @see PostRequest#createParser()
	 */
	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new RechargeOrderTotalCoinsParser();
	}

}
