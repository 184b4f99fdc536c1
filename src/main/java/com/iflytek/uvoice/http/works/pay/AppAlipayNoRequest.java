/*
 * Posts the fields of a payment order identified by its outer trade number. The constructor stores
 * the trade number, subject, body text, order type and target id. buildBody sends all five as
 * parameters through RequestBodyBuilder.build, and AppAlipayNoParser reads the reply into an
 * App_alipay_noResult.
 */
package com.iflytek.uvoice.http.works.pay;

import com.iflytek.domain.request.PostRequest;
import com.iflytek.domain.request.RequestBodyBuilder;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.pay.AppAlipayNoParser;
import com.iflytek.uvoice.http.result.pay.App_alipay_noResult;

public class AppAlipayNoRequest extends PostRequest {
	private String outTradeNo;
	private String subject;
	/**
	 * This is the order text sent as "body"; it is not the request body string that buildBody
	 * returns.
	 */
	private String body;
	private int orderType;
	private String targetId;

	public AppAlipayNoRequest(HttpResponseListener listener, String tradeNo, String subject_, String body_, int orderType_,
			String targetId_) {
		super(listener, "app_alipay_no");
		this.outTradeNo = tradeNo;
		this.subject = subject_;
		this.body = body_;
		this.orderType = orderType_;
		this.targetId = targetId_;
	}

	/**
	 * 构建自定义的请求数据
	 */
	@Override
	public String buildBody() {
		RequestParams param = new RequestParams();
		param.put("out_trade_no", outTradeNo);
		param.put("subject", subject);
		param.put("body", body);
		// Unlike the string fields, the order type is put as an int, so how it is rendered is left
		// to RequestParams.
		param.put("order_type", orderType);
		param.put("target_id", targetId);

		RequestBodyBuilder builder = new RequestBodyBuilder();
		String requestStr = builder.build(param);

		return requestStr;
	}

	/**
	 * 实例支付订单合成结果了类
	 */
	@Override
	public HttpResult createResult() {
		return new App_alipay_noResult();

	}

	/**
	 * 支付订单合成解析类
	 */
	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new AppAlipayNoParser();
	}
}
