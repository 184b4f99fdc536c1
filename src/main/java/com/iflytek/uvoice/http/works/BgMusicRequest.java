/*
 * Builds a paged background music query for one category: the constructor stores the category,
 * page index and page size, and buildBody turns them into the request body.
 */
package com.iflytek.uvoice.http.works;

import com.iflytek.domain.request.PageRequest;
import com.iflytek.domain.request.RequestBodyBuilder;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.BgmusicsQryByCategParser;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;

/**
 * 按分类分页查询背景音乐
 */
public class BgMusicRequest extends PageRequest {
	/**
	 * The category id to query, kept so that each body built includes it.
	 */
	private String categoryId;

	/**
	 * The page fields are set after super() returns, so the superclass constructor cannot see
	 * these values, and only later calls such as buildBody can.
	 */
	public BgMusicRequest(HttpResponseListener listener, String categoryId, int pageIndex, int pageSize, boolean cache) {
		super(listener, "bgmusics_qry_by_categ");
		this.categoryId = categoryId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public String buildBody() {
		RequestParams param = new RequestParams();
		// The paging parameters go in first, and then category_id is added to the same params
		// object.
		addPageParams(param);
		param.put("category_id", categoryId);
		return new RequestBodyBuilder().build(param);
	}

	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new BgmusicsQryByCategParser();
	}

	@Override
	public HttpResult createResult() {
		return new Bgmusics_qry_by_categResult();
	}
}
