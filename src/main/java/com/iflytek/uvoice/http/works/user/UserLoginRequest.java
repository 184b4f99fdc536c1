/*
 * Posts a phone number and verification code to log in. Both values are fixed at construction and
 * written as phone and code by buildBody. The reply is parsed with the same UserInfoQryParser and
 * User_info_qryResult used by the user info query.
 */
package com.iflytek.uvoice.http.works.user;

import com.iflytek.domain.request.PostRequest;
import com.iflytek.domain.request.RequestBodyBuilder;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.user.UserInfoQryParser;
import com.iflytek.uvoice.http.result.user.User_info_qryResult;

/**
 * 登录：手机号+验证码，成功后服务端把当前会话绑定到该用户
 */
public class UserLoginRequest extends PostRequest {
	private final String phone;
	private final String code;

	public UserLoginRequest(HttpResponseListener listener, String phone, String code) {
		super(listener, "user_login");
		this.phone = phone;
		this.code = code;
	}

	@Override
	public String buildBody() {
		RequestParams param = new RequestParams();
		param.put("phone", phone);
		param.put("code", code);
		return new RequestBodyBuilder().build(param);
	}

	/**
	 * Login replies are read with the user-info parser, so callers can handle both requests
	 * through one result type.
	 */
	@Override
	public HttpResult createResult() {
		return new User_info_qryResult();
	}

	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new UserInfoQryParser();
	}
}
