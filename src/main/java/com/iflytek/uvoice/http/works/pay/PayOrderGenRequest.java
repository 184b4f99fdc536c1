/*
 * Creates a pay order for a work. The constructor sets the name, work id, serial number, work type
 * and speaker list; the other public fields keep their defaults or are set by the caller
 * afterwards. buildBody, run later, reads them all, sends nine scalar parameters and attaches the
 * speakers under "pay_order_speakers" through buildWithList. PayOrderGenParser fills a
 * Pay_order_genResult.
 */
package com.iflytek.uvoice.http.works.pay;

import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.request.PostRequest;
import com.iflytek.domain.request.RequestBodyBuilder;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.pay.PayOrderGenParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;

import java.util.ArrayList;

public class PayOrderGenRequest extends PostRequest {
	public String orderName;
	public String worksId;
	public int worksType;
	/**
	 * Defaults to 1, and sourceType below defaults to 2. Because both fields are public, a caller
	 * may overwrite either one before the body is built.
	 */
	public int genType = 1;
	/**
	 * The constructor does not set this field, so it is 0 unless assigned; level is likewise 0 and
	 * videoTplId is null by default.
	 */
	public int payType;
	public String sn;
	public int sourceType = 2;
	public int level;
	public String videoTplId;
	public ArrayList<PayOrderSpeaker> speakers;

	public PayOrderGenRequest(HttpResponseListener listener, String name, String id, String sn_, int type,
			ArrayList<PayOrderSpeaker> speakers_) {
		super(listener, "pay_order_gen");

		this.orderName = name;
		this.worksId = id;
		this.sn = sn_;
		this.worksType = type;
		this.speakers = speakers_;
	}

	/**
	 * 构建自定义的请求数据
	 */
	@Override
	public String buildBody() {
		RequestParams param = new RequestParams();
		param.put("order_name", orderName);
		param.put("works_id", worksId);
		// Numeric fields are sent as text via String.valueOf, so a worksType of 3 goes out as "3";
		// level, further down, is put as an int instead.
		param.put("works_type", String.valueOf(worksType));
		param.put("gen_type", String.valueOf(genType));
		param.put("pay_type", String.valueOf(payType));
		param.put("sn", sn);
		param.put("source_type", String.valueOf(sourceType));
		param.put("level", level);
		param.put("video_tpl_id", videoTplId);

		RequestBodyBuilder builder = new RequestBodyBuilder();
		String requestStr = builder.buildWithList(param, speakers,
			"pay_order_speakers");

		return requestStr;
	}

	/**
	 * 返回父类添加后的支付结果
	 */
	@Override
	public HttpResult createResult() {
		return new Pay_order_genResult();
	}

	/**
	 * 获取订单结果的父类解析实现接口
	 */
	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new PayOrderGenParser();
	}
}
