/*
 * Generates a recharge order from a recharge template. The template id, serial number and pay type
 * set at construction are posted as three parameters. RechargeOrderGenParser turns the reply into
 * a Recharge_order_genResult.
 */
package com.iflytek.uvoice.http.works.pay;

import com.iflytek.domain.request.PostRequest;
import com.iflytek.domain.request.RequestBodyBuilder;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.pay.RechargeOrderGenParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_genResult;

/**
 * 充值管理订单生成
 */
public class RechargeOrderGenRequest extends PostRequest {
	/**
	 * These fields are public and mutable; whatever values they hold when buildBody runs are what
	 * is sent.
	 */
	public String rechargeTemplateId;
	public String sn;
	public int payType;

	public RechargeOrderGenRequest(HttpResponseListener listener, String templateId, String sn_, int payType_) {
		super(listener, "recharge_order_gen");

		this.rechargeTemplateId = templateId;
		this.sn = sn_;
		this.payType = payType_;
	}

	/**
	 * 构建自定义的请求数据
	 */
	@Override
	public String buildBody() {
		RequestParams param = new RequestParams();
		param.put("recharge_template_id", rechargeTemplateId);
		param.put("sn", sn);
		// Only the pay type needs converting: String.valueOf turns a payType of 2 into "2", while
		// the two strings go as given.
		param.put("pay_type", String.valueOf(payType));

		RequestBodyBuilder builder = new RequestBodyBuilder();
		String requestStr = builder.build(param);

		return requestStr;
	}

	/**
	 * 返回父类添加后的充值订单结果
	 */
	@Override
	public HttpResult createResult() {
		return new Recharge_order_genResult();
	}

	/**
	 * 获取充值订单结果的父类解析实现接口
	 */
	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new RechargeOrderGenParser();
	}
}
