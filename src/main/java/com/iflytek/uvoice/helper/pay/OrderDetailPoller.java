/*
 * Polls the pay order detail until the server reports the order paid; orderId must be set before
 * start because each retry builds a fresh request from it. A paid order notifies the listener and
 * returns true, which stops further polling.
 */
package com.iflytek.uvoice.helper.pay;

import com.iflytek.domain.base.BaseRequest;
import com.iflytek.domain.base.BaseResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_detailResult;
import com.iflytek.uvoice.http.works.pay.PayOrderDetailRequest;

/**
 * 获取订单的状态
 */
public class OrderDetailPoller extends PollingHelper {
	public String orderId;

	@Override
	public BaseRequest buildRequest() {
		return new PayOrderDetailRequest(this, orderId);
	}

	@Override
	public boolean checkResult(BaseResult result1) {
		Pay_order_detailResult result = (Pay_order_detailResult) result1;

		boolean paySuccess = result != null && result.requestSuccess()
				&& result.payOrder != null && result.payOrder.paySuccess();

		if (paySuccess && listener != null) {
			listener.onResult(result1, this);
		}

		return paySuccess;
	}
}
