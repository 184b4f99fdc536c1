/*
 * Posts a friend's recommendation code under recommend_code. The body is built on demand from the
 * final code field. The reply only needs the generic BaseResult fields, so BaseResultParser reads
 * it.
 */
package com.iflytek.uvoice.http.works.user;

import com.iflytek.domain.base.BaseResult;
import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.domain.request.PostRequest;
import com.iflytek.domain.request.RequestBodyBuilder;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;

/**
 * 提交好友的推荐码
 */
public class RecommendCodeRequest extends PostRequest {
	/**
	 * Final, so every body this request builds carries the same code.
	 */
	private final String code;

	public RecommendCodeRequest(HttpResponseListener listener, String code) {
		super(listener, "user_recommend_code");
		this.code = code;
	}

	@Override
	public String buildBody() {
		RequestParams param = new RequestParams();
		param.put("recommend_code", code);
		return new RequestBodyBuilder().build(param);
	}

	@Override
	public HttpResult createResult() {
		return new BaseResult();
	}

	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new BaseResultParser();
	}
}
