/*
 * Polls a recharge order's detail until its rechargeOrder reports payment success; orderId must be
 * set before start, since each try builds a new request from it. On success the listener receives
 * the result and polling ends.
 */
package com.iflytek.uvoice.helper.pay;

import com.iflytek.domain.base.BaseRequest;
import com.iflytek.domain.base.BaseResult;
import com.iflytek.uvoice.http.result.pay.Recharge_order_detailResult;
import com.iflytek.uvoice.http.works.pay.RechargeOrderDetailRequest;

public class RechargeOrderPoller extends PollingHelper {
	public String orderId;

	@Override
	public BaseRequest buildRequest() {
		return new RechargeOrderDetailRequest(this, orderId);
	}

	@Override
	public boolean checkResult(BaseResult result1) {
		Recharge_order_detailResult result = (Recharge_order_detailResult) result1;
		
		boolean success = result != null && result.requestSuccess()
				&& result.rechargeOrder != null
				&& result.rechargeOrder.paySuccess();

		if (success && listener != null) {
			listener.onResult(result1, this);
		}

		return success;
	}
}
