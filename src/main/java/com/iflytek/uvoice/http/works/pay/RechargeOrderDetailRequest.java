/*
 * Fetches the detail of one recharge order by posting its id as "recharge_order_id". The id kept
 * at construction is serialised by buildBody through RequestBodyBuilder.build.
 * RechargeOrderDetailParser fills a Recharge_order_detailResult.
 */
package com.iflytek.uvoice.http.works.pay;

import com.iflytek.domain.request.PostRequest;
import com.iflytek.domain.request.RequestBodyBuilder;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.pay.RechargeOrderDetailParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_detailResult;

public class RechargeOrderDetailRequest extends PostRequest {
	/**
	 * This names a recharge order, not one of the pay orders used by the pay order requests, and
	 * it is the only body field.
	 */
	private String rechargeOrderId;

	public RechargeOrderDetailRequest(HttpResponseListener listener, String orderId) {
		super(listener, "recharge_order_detail");
		this.rechargeOrderId = orderId;
	}

	/**
	 * 构建自定义的请求数据
	 */
	@Override
	public String buildBody() {
		RequestParams param = new RequestParams();
		param.put("recharge_order_id", rechargeOrderId);

		RequestBodyBuilder builder = new RequestBodyBuilder();
		String requestStr = builder.build(param);

		return requestStr;
	}

	/**
	 * 返回父类添加后的订单结果
	 */
	@Override
	public HttpResult createResult() {
		return new Recharge_order_detailResult();
	}

	/**
	 * 获取订单结果的父类解析实现接口
	 */
	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new RechargeOrderDetailParser();
	}

}
