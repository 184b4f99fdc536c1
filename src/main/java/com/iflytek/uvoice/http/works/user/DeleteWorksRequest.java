/*
 * Posts a deletion of the user's works listed by id. buildBody sends only the id list under
 * works_ids, and the reply is read by the generic BaseResultParser into a BaseResult, since only
 * success or failure matters.
 */
package com.iflytek.uvoice.http.works.user;

import com.iflytek.domain.base.BaseResult;
import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.domain.request.PostRequest;
import com.iflytek.domain.request.RequestBodyBuilder;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;

import java.util.List;

/**
 * 删除用户作品
 */
public class DeleteWorksRequest extends PostRequest {
	private List<String> worksIds;

	public DeleteWorksRequest(HttpResponseListener listener, List<String> worksIds) {
		super(listener, "user_works_delete");
		this.worksIds = worksIds;
	}

	@Override
	public String buildBody() {
		// No other parameters are passed here, only the id list.
		return new RequestBodyBuilder().buildWithList(null, worksIds, "works_ids");
	}

	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new BaseResultParser();
	}

	@Override
	public HttpResult createResult() {
		return new BaseResult();
	}
}
