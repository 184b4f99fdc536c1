/*
 * Queries categories: the constructor turns the category type and parent id into query parameters
 * for the "category_qry" command. The response is paired with CategoryQryParser and
 * CategoryQryResult.
 */
package com.iflytek.uvoice.http.works;

import com.iflytek.domain.request.QueryRequest;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.CategoryQryParser;
import com.iflytek.uvoice.http.result.CategoryQryResult;

/**
 * 查询分类；parentId 为空时查询顶层分类
 */
public class CategoryRequest extends QueryRequest {

	public CategoryRequest(HttpResponseListener listener, String categoryType, String parentId) {
		super(listener, "category_qry", buildParams(categoryType, parentId));
	}

	/**
	 * Static because it is evaluated inside the super(...) call, before any instance field can be
	 * used. parentId is passed on exactly as given.
	 */
	private static RequestParams buildParams(String categoryType, String parentId) {
		RequestParams param = new RequestParams();
		param.put("category_type", categoryType);
		param.put("parent_id", parentId);
		return param;
	}

	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new CategoryQryParser();
	}

	@Override
	public HttpResult createResult() {
		return new CategoryQryResult();
	}
}
