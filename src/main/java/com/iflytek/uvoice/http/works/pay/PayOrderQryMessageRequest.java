/*
 * Posts a message query for a pay order identified by its outer order number. buildBody sends the
 * number, the pay type and the pay source, and adds a trade type for one pay type only. The reply
 * goes to the generic BaseResultParser and BaseResult.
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
 * 支付订单查询 消息查询
 */
public class PayOrderQryMessageRequest extends PostRequest {
	/**
	 * Sent as "order_no"; nothing here checks it for null or empty.
	 */
	private String orderNo;// 订单外部编号
	private int payType;// 支付方式的标识
	private int paySource;// 支付来源，客户端标识

	public PayOrderQryMessageRequest(HttpResponseListener listener, String orderNo, int payType, int paySource) {
		super(listener, "pay_order_qry_message");
		
		this.orderNo = orderNo;
		this.payType = payType;
		this.paySource = paySource;
	}

	/**
	 * @see PostRequest#buildBody()
	 */
	@Override
	public String buildBody() {
		RequestParams param = new RequestParams();
		param.put("order_no", orderNo);
		param.put("pay_type", String.valueOf(payType));
		param.put("pay_source", String.valueOf(paySource));
		// Only pay type 2 adds trade_type. With payType 2 the body has four fields, including
		// trade_type "3"; with payType 1 it has just the three above.
		if (2 == payType) {
			param.put("trade_type", "3");//交易类型，固定为 3
		}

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
