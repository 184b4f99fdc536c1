// Stand-in for com.iflytek.pay.core.alipay.request.AlipayRequest (the payment module, billing): an Alipay
// payment carrying the server-signed order string.
package com.iflytek.pay.core.alipay.request;

import com.iflytek.pay.core.PayRequest;

public class AlipayRequest extends PayRequest {
	private String orderInfo;

	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}

	public String getOrderInfo() {
		return orderInfo;
	}
}
