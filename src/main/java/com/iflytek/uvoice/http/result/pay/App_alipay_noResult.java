/*
 * Holds the order string that the Alipay order call returns.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.base.BaseResult;

public class App_alipay_noResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	// 支付宝客户端所需的订单信息串
	public String app_alipay_no;
}
