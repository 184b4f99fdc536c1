/*
 * Builds the user_works_qry_single query: the works id is its only parameter, and the request
 * returns the matching parser and a fresh empty result for the response.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.request.QueryRequest;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.user.UserWorksQrySingleParser;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;

/**
 * 查询用户的单个作品（含合成状态）
 */
public class UserWorksQrySingleRequest extends QueryRequest {

	public UserWorksQrySingleRequest(HttpResponseListener listener, String worksId) {
		// buildParams is static because it must run before the superclass constructor receives the
		// parameters; the worksId is put under works_id unchecked, null included.
		super(listener, "user_works_qry_single", buildParams(worksId));
	}

	private static RequestParams buildParams(String worksId) {
		RequestParams param = new RequestParams();
		param.put("works_id", worksId);
		return param;
	}

	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		// The paired parser also sets mHasInfo on the user works that it binds.
		return new UserWorksQrySingleParser();
	}

	@Override
	public HttpResult createResult() {
		return new User_works_qry_singleResult();
	}
}
