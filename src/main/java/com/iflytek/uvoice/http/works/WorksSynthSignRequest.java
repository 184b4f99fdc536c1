/*
 * Posts a hash of the synthesis text under "synth_text_hash_code". The constructor keeps the hash,
 * and buildBody wraps it as the single parameter through RequestBodyBuilder.build.
 * WorksSynthSignParser reads the reply into a Works_synth_signResult.
 */
package com.iflytek.uvoice.http.works;

import com.iflytek.domain.request.PostRequest;
import com.iflytek.domain.request.RequestBodyBuilder;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.WorksSynthSignParser;
import com.iflytek.uvoice.http.result.Works_synth_signResult;

public class WorksSynthSignRequest extends PostRequest {
	/**
	 * The hash is supplied by the caller; this class does not compute it.
	 */
	private String synthTextHashCode;

	public WorksSynthSignRequest(HttpResponseListener listener, String synthTextHashCode) {
		super(listener, "works_synth_sign");

		this.synthTextHashCode = synthTextHashCode;
	}

	/**
	 * @see PostRequest#buildBody()
	 */
	@Override
	public String buildBody() {
		RequestParams param = new RequestParams();
		param.put("synth_text_hash_code", synthTextHashCode);

		RequestBodyBuilder builder = new RequestBodyBuilder();
		String requestStr = builder.build(param);
		return requestStr;
	}

	/**
	 * @see PostRequest#createResult()
	 */
	@Override
	public HttpResult createResult() {
		return new Works_synth_signResult();
	}

	/**
	 * @see PostRequest#createParser()
	 */
	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new WorksSynthSignParser();
	}

}
