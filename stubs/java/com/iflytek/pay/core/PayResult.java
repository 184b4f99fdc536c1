// Stand-in for com.iflytek.pay.core.PayResult (the payment module, billing): how a payment ended.
package com.iflytek.pay.core;

public class PayResult<T extends PayRequest> {
	public enum Status {
		SUCCESS, PROCESSING, FAILED, CANCEl
	}

	private final Status status;

	public PayResult(Status status) {
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}
}
