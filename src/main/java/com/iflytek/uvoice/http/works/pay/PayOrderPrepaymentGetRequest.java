/*
 * Fetches the data a payment page needs after a payment method is chosen. The target and pay
 * source from the constructor, plus a fixed app scheme, are posted through
 * RequestBodyBuilder.build. PayOrderPrepaymentGetParser reads the reply into a
 * Pay_order_prepayment_getResult.
 */
package com.iflytek.uvoice.http.works.pay;

import com.iflytek.domain.request.PostRequest;
import com.iflytek.domain.request.RequestBodyBuilder;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.pay.PayOrderPrepaymentGetParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_prepayment_getResult;

/**
 * 选择支付之后，获取支付界面所需要的数据
 */
public class PayOrderPrepaymentGetRequest extends PostRequest {
	private String target;// 购买商品的标识
	private int paySource;// 支付来源，客户端标识
	/**
	 * A constant sent as "app_url", the same for every instance and every request.
	 */
	private static final String appUrl = "uvoicematrixh5pay://";
	
	public PayOrderPrepaymentGetRequest(HttpResponseListener listener, String target, int paySource) {
		super(listener, "pay_order_prepayment_get");
		
		this.target = target;
		this.paySource = paySource;
	}
	
	/**
	 * @see PostRequest#buildBody()
	 */
	@Override
	public String buildBody() {
		RequestParams param = new RequestParams();
		param.put("target", target);
		// The pay source is converted to text, so a source of 2 is sent as "2".
		param.put("pay_source", String.valueOf(paySource));
		param.put("app_url", appUrl);

		RequestBodyBuilder builder = new RequestBodyBuilder();
		String requestStr = builder.build(param);

		return requestStr;
	}

	/**
	 * @see PostRequest#createResult()
	 */
	@Override
	public HttpResult createResult() {
		return new Pay_order_prepayment_getResult();
	}

	/**
	 * @see PostRequest#createParser()
	 */
	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new PayOrderPrepaymentGetParser();
	}
}
