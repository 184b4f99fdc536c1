// Stand-in for the payment module's channel client (com.iflytek.pay.core, billing): pays one request.
package com.iflytek.pay.core;

public interface PayClient<T extends PayRequest> {
	/** Runs on a worker thread. */
	PayResult<T> pay(T request);
}
