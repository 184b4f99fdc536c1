/*
 * Repeats the prepayment query for orderId and payType until the server accepts it; both fields
 * must be set before start. Any accepted answer passes the result to the listener and ends
 * polling, since this check adds no further condition.
 */
package com.iflytek.uvoice.helper.pay;

import com.iflytek.domain.base.BaseRequest;
import com.iflytek.domain.base.BaseResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_prepayment_getResult;
import com.iflytek.uvoice.http.works.pay.PayOrderPrepaymentGetRequest;

/**
 * 主动轮询获取微信预付款
 */
public class PrepaymentPoller extends PollingHelper {
	public String orderId;
	public int payType;

	@Override
	public BaseRequest buildRequest() {
		return new PayOrderPrepaymentGetRequest(this, orderId, payType);
	}

	@Override
	public boolean checkResult(BaseResult result1) {
		Pay_order_prepayment_getResult result = (Pay_order_prepayment_getResult) result1;

		boolean success = result != null && result.requestSuccess();

		if (success && listener != null) {
			listener.onResult(result1, this);
		}

		return success;
	}
}
