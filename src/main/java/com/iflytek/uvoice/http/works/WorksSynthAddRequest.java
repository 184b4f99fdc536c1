/*
 * Posts a list of synthesis entries as a new work and starts its synthesis. The constructor only
 * stores the inputs. buildBody, called later, combines the scalar fields with the synthInfos list
 * into one body string via RequestBodyBuilder.buildWithList. WorksSynthAddParser handles the reply
 * into a Works_synth_addResult.
 */
package com.iflytek.uvoice.http.works;

import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.request.PostRequest;
import com.iflytek.domain.request.RequestBodyBuilder;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.WorksSynthAddParser;
import com.iflytek.uvoice.http.result.Works_synth_addResult;

import java.util.ArrayList;

/**
 * 添加并发起合成请求
 */
public class WorksSynthAddRequest extends PostRequest {
	private ArrayList<SynthInfo> synthInfos;// 合成信息
	private int worksType;// 作品类型
	private String sessionId;// 会话id
	private String sampleWorksId;// 试听作品id

	/**
	 * Only references are kept, and the list is read when buildBody runs, so changes made to it
	 * before then reach the body.
	 */
	public WorksSynthAddRequest(HttpResponseListener listener,
			ArrayList<SynthInfo> infos, int type, String sessionId_,
			String worksId) {
		super(listener, "works_synth_add");

		synthInfos = infos;
		worksType = type;
		sessionId = sessionId_;
		sampleWorksId = worksId;
	}

	/**
	 * @see PostRequest#buildBody()
	 */
	@Override
	public String buildBody() {
		RequestParams param = new RequestParams();
		param.put("works_type", worksType);
		// Every request from this class sends "0" here, whatever the caller passes.
		param.put("is_temp_works", "0");
		param.put("session_id", sessionId);
		param.put("sample_works_id", sampleWorksId);

		RequestBodyBuilder builder = new RequestBodyBuilder();
		// The synthesis entries go under the key "synth_infos", next to the scalar parameters.
		String requestStr = builder.buildWithList(param, synthInfos,
			"synth_infos");

		return requestStr;
	}

	/**
	 * @see PostRequest#createResult()
	 */
	@Override
	public HttpResult createResult() {
		return new Works_synth_addResult();
	}
	
	/**
	 * @see PostRequest#createParser()
	 */
	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		return new WorksSynthAddParser();
	}
}
