/*
 * Starts prepayment for a target with a chosen pay type and pay source. buildBody sends these
 * three values plus a fixed trade type. The reply goes to the generic BaseResultParser and
 * BaseResult, not to a parser and result class specific to this request.
 */
package com.iflytek.uvoice.http.works.pay;

import com.iflytek.domain.base.BaseResult;
import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.domain.request.PostRequest;
import com.iflytek.domain.request.RequestBodyBuilder;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;

/**
 * 支付订单 预支付
 */
public class PayOrderPrepaymentRequest extends PostRequest {

	/**
	 * These fields are public: the constructor sets them, but they can be changed until buildBody
	 * reads them.
	 */
	public String target;// 购买商品的标识
	public int payType;// 支付方式的标识
	public int paySource;// 支付来源，客户端标识
	
	public PayOrderPrepaymentRequest(HttpResponseListener listener, String target, int payType, int paySource) {
		super(listener, "pay_order_prepayment");
		
		this.target = target;
		this.payType = payType;
		this.paySource = paySource;
	}
	
	/**
	 * @see PostRequest#buildBody()
	 */
	@Override
	public String buildBody() {
		RequestParams param = new RequestParams();
		param.put("target", target);
		// Both ints go out as text, so a payType of 1 becomes "1".
		param.put("pay_type", String.valueOf(payType));
		param.put("pay_source", String.valueOf(paySource));
		param.put("trade_type", "3");//交易类型，此接口固定为 3

		RequestBodyBuilder builder = new RequestBodyBuilder();
		String requestStr = builder.build(param);

		return requestStr;
	}

	/**
	 * @see PostRequest#createResult()
	 */
	@Override
	public HttpResult createResult() {
		return new BaseResult();
	}
	/**
	 * @see PostRequest#createParser()
	 */
	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new BaseResultParser();
	}
}
