// Stand-in for com.iflytek.pay.core.PayRequest (the payment module, billing): base of the channel requests.
package com.iflytek.pay.core;

public abstract class PayRequest {
}
