// Stand-in for com.iflytek.pay.core.alipay.AlipayClient (the payment module over the Alipay SDK, billing): every
// payment ends unpaid (cancelled). Only a test's own call to setResultForTest makes the next one end otherwise.
package com.iflytek.pay.core.alipay;

import android.app.Activity;

import com.iflytek.pay.core.PayClient;
import com.iflytek.pay.core.PayResult;
import com.iflytek.pay.core.alipay.request.AlipayRequest;

public class AlipayClient implements PayClient<AlipayRequest> {
	private static volatile PayResult.Status nextStatus;

	public AlipayClient(Activity activity) {
	}

	/** Test hook (no app code calls it): the status the next payment answers. */
	public static void setResultForTest(PayResult.Status status) {
		nextStatus = status;
	}

	@Override
	public PayResult<AlipayRequest> pay(AlipayRequest request) {
		PayResult.Status status = nextStatus != null ? nextStatus : PayResult.Status.CANCEl;
		nextStatus = null;
		return new PayResult<AlipayRequest>(status);
	}
}
