// Stand-in for com.iflytek.pay.core.alipay.request.AlipayRequest (the payment module, billing): an Alipay
// payment carrying the server-signed order string.
package com.iflytek.pay.core.alipay.request;

import com.iflytek.pay.core.PayRequest;

public class AlipayRequest extends PayRequest {
	// the stand-in pays nothing, so the order string is not kept
	public void setOrderInfo(String orderInfo) {
	}
}
