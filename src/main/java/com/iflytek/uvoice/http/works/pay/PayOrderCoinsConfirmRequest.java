/*
 * Posts a coins confirmation for one pay order. The id given at construction is the only body
 * field, "pay_order_id", built through RequestBodyBuilder.build. PayOrderCoinsConfirmParser reads
 * the reply into a Pay_order_coins_confirmResult.
 */
package com.iflytek.uvoice.http.works.pay;

import com.iflytek.domain.request.PostRequest;
import com.iflytek.domain.request.RequestBodyBuilder;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.pay.PayOrderCoinsConfirmParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_coins_confirmResult;

/**
 * 确认支付订单实现接口
 * 
 */
public class PayOrderCoinsConfirmRequest extends PostRequest {
	/**
	 * Set once in the constructor and read only by buildBody, so the body always names the order
	 * this request was created for.
	 */
	private String payOrderId;

	public PayOrderCoinsConfirmRequest(HttpResponseListener listener, String id) {
		super(listener, "pay_order_coins_confirm");
		this.payOrderId = id;
	}

	/**
	 * 构建自定义的请求数据
	 */
	@Override
	public String buildBody() {
		RequestParams param = new RequestParams();
		param.put("pay_order_id", payOrderId);

		RequestBodyBuilder builder = new RequestBodyBuilder();
		String requestStr = builder.build(param);

		return requestStr;
	}

	/**
	 * 实例确认支付订单查询结果了类
	 */
	@Override
	public HttpResult createResult() {
		return new Pay_order_coins_confirmResult();

	}

	/**
	 * 确认支付订单查询解析类
	 */
	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new PayOrderCoinsConfirmParser();
	}
}
