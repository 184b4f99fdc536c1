/*
 * Lists pay orders one page at a time. The constructor sets PageRequest's page index and page
 * size. buildBody adds the page parameters through addPageParams, then a fixed order status,
 * before building the body. PayOrderListParser fills a Pay_order_listResult.
 */
package com.iflytek.uvoice.http.works.pay;

import com.iflytek.domain.request.PageRequest;
import com.iflytek.domain.request.RequestBodyBuilder;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.pay.PayOrderListParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;

public class PayOrderListRequest extends PageRequest {

	public PayOrderListRequest(HttpResponseListener listener, int pageNo, int itemNumPerPage) {
		super(listener, "pay_order_list");

		// These are assigned after the super call and must be in place before buildBody, which
		// reads them through addPageParams.
		super.pageIndex = pageNo;
		super.pageSize = itemNumPerPage;
	}

	/**
	 * 构建自定义的请求数据
	 */
	@Override
	public String buildBody() {
		RequestParams param = new RequestParams();
		super.addPageParams(param);
		// Fixed filter: every list request asks only for orders with status "1".
		param.put("order_status", "1");

		RequestBodyBuilder builder = new RequestBodyBuilder();
		String requestStr = builder.build(param);

		return requestStr;
	}

	/**
	 * 实例订单支付结果了类
	 */
	@Override
	public HttpResult createResult() {
		return new Pay_order_listResult();

	}

	/**
	 * 订单支付解析类
	 */
	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new PayOrderListParser();
	}

}
