/*
 * Fetches the detail of one pay order by posting its id as "pay_order_id". The id is kept from
 * construction until buildBody serialises it, and PayOrderDetailParser fills a
 * Pay_order_detailResult.
 */
package com.iflytek.uvoice.http.works.pay;

import com.iflytek.domain.request.PostRequest;
import com.iflytek.domain.request.RequestBodyBuilder;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.pay.PayOrderDetailParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_detailResult;

public class PayOrderDetailRequest extends PostRequest {
	private String payOrderId;

	public PayOrderDetailRequest(HttpResponseListener listener, String orderId) {
		super(listener, "pay_order_detail");
		this.payOrderId = orderId;
	}

	/**
	 * 构建自定义的请求数据
	 */
	@Override
	public String buildBody() {
		// A fresh parameter set is built on each call, so repeated calls do not pile up
		// parameters.
		RequestParams param = new RequestParams();
		param.put("pay_order_id", payOrderId);

		RequestBodyBuilder builder = new RequestBodyBuilder();
		String requestStr = builder.build(param);

		return requestStr;
	}

	/**
	 * 返回父类添加后的支付结果
	 */
	@Override
	public HttpResult createResult() {
		return new Pay_order_detailResult();
	}

	/**
	 * 获取订单结果的父类解析实现接口
	 */
	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new PayOrderDetailParser();
	}

}
