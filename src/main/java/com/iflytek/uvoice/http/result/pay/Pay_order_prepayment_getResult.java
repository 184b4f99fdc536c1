/*
 * Holds the mweb_url returned by the prepayment query.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.base.BaseResult;

public class Pay_order_prepayment_getResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public String mweb_url;
}
