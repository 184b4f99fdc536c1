/*
 * Posts a paged query of the user's works, filtered by works type. The constructor fills
 * PageRequest's pageIndex and pageSize, and buildBody adds those through addPageParams before
 * works_type. QryUserWorksListParser turns the reply into Qry_user_works_listResult.
 */
package com.iflytek.uvoice.http.works.user;

import com.iflytek.domain.request.PageRequest;
import com.iflytek.domain.request.RequestBodyBuilder;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.user.QryUserWorksListParser;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;

/**
 * 分页查询当前用户的作品
 */
public class WorksListRequest extends PageRequest {
	/**
	 * Sent as given under works_type; no check of its value is made here.
	 */
	private String worksType;

	public WorksListRequest(HttpResponseListener listener, int pageIndex, int pageSize, String worksType) {
		super(listener, "qry_user_works_list");
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.worksType = worksType;
	}

	@Override
	public String buildBody() {
		RequestParams param = new RequestParams();
		addPageParams(param);
		param.put("works_type", worksType);
		return new RequestBodyBuilder().build(param);
	}

	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new QryUserWorksListParser();
	}

	@Override
	public HttpResult createResult() {
		return new Qry_user_works_listResult();
	}
}
