/*
 * Posts a paged speaker query for one category and sub-category. The constructor stores the ids
 * and fills PageRequest's pageIndex and pageSize. buildBody later adds the page parameters through
 * addPageParams, then category_id and sub_category_id, and SpeakersQryByCategParser reads the
 * reply into SpeakersQryByCategResult.
 */
package com.iflytek.uvoice.http.works;

import com.iflytek.domain.request.PageRequest;
import com.iflytek.domain.request.RequestBodyBuilder;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.SpeakersQryByCategParser;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;

/**
 * 按分类分页查询主播
 */
public class SpeakerQryRequest extends PageRequest {
	private String categoryId;
	private String subCategoryId;

	public SpeakerQryRequest(HttpResponseListener listener, String categoryId, String subCategoryId, int pageIndex,
			int pageSize, boolean cache) {
		super(listener, "speakers_qry_by_categ");
		this.categoryId = categoryId;
		this.subCategoryId = subCategoryId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public String buildBody() {
		RequestParams param = new RequestParams();
		// Page parameters are taken from pageIndex and pageSize as they stand when the body is
		// built, not at construction.
		addPageParams(param);
		param.put("category_id", categoryId);
		param.put("sub_category_id", subCategoryId);
		return new RequestBodyBuilder().build(param);
	}

	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new SpeakersQryByCategParser();
	}

	@Override
	public HttpResult createResult() {
		return new SpeakersQryByCategResult();
	}
}
