/*
 * Lists recharge orders by page. The constructor sets PageRequest's page index and page size, and
 * buildBody delegates wholly to buildPageBody, so this class adds no fields of its own.
 * RechargeOrderListParser fills a Recharge_order_listResult.
 */
package com.iflytek.uvoice.http.works.pay;

import com.iflytek.domain.request.PageRequest;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.pay.RechargeOrderListParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_listResult;

/**
 * 获取充值订单列表请求
 */
public class RechargeOrderListRequest extends PageRequest {

	public RechargeOrderListRequest(HttpResponseListener listener, int pn, int ps) {
		super(listener, "recharge_order_list");
		// Set on the inherited fields after the super call, and read when buildPageBody runs.
		super.pageIndex = pn;
		super.pageSize = ps;
	}

	/**
	 * @see PageRequest#buildBody()
	 */
	@Override
	public String buildBody() {
		return buildPageBody();
	}

	/**
	 * @see PageRequest#createResult()
	 */
	@Override
	public HttpResult createResult() {
		return new Recharge_order_listResult();
	}

	/**
	 * @see PageRequest#createParser()
	 */
	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new RechargeOrderListParser();
	}

}
