/*
 * Posts a query with no parameters for the logged-in user's profile and coin balance.
 * UserInfoQryParser reads the reply into User_info_qryResult, the same parser and result type that
 * UserLoginRequest uses.
 */
package com.iflytek.uvoice.http.works.user;

import com.iflytek.domain.request.PostRequest;
import com.iflytek.domain.request.RequestBodyBuilder;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.user.UserInfoQryParser;
import com.iflytek.uvoice.http.result.user.User_info_qryResult;

/**
 * 当前登录用户的信息和声币余额
 */
public class UserInfoQryRequest extends PostRequest {

	public UserInfoQryRequest(HttpResponseListener listener) {
		super(listener, "user_info_qry");
	}

	@Override
	public String buildBody() {
		// No command-specific fields are passed.
		return new RequestBodyBuilder().build(null);
	}

	@Override
	public HttpResult createResult() {
		return new User_info_qryResult();
	}

	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new UserInfoQryParser();
	}
}
