package com.iflytek.domain.request;

import com.iflytek.http.base.HttpResponseListener;

/**
 * A POST request for one page of a list; pn is 0-based, ps is the page size.
 */
public abstract class PageRequest extends PostRequest {
	public int pageIndex;
	public int pageSize;

	protected PageRequest(HttpResponseListener listener, String requestName) {
		super(listener, requestName);
	}

	protected void addPageParams(RequestParams p) {
		// The values are read at call time, so pageIndex and pageSize must be set before the body
		// is built.
		p.put("pn", pageIndex);
		p.put("ps", pageSize);
	}

	protected String buildPageBody() {
		RequestParams p = new RequestParams();
		addPageParams(p);
		return new RequestBodyBuilder().build(p);
	}
}
