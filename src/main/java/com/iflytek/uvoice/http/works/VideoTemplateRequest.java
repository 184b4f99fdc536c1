/*
 * One class serves two commands: the paged constructor targets video_template_list for a program
 * id, and the id constructor targets video_template_detail. The final detail flag set by each
 * constructor picks the body fields in buildBody and the matching parser and result type. All
 * three methods branch on that one flag, so a new mode must be added to each of them for its reply
 * to parse.
 */
package com.iflytek.uvoice.http.works;

import com.iflytek.domain.request.PageRequest;
import com.iflytek.domain.request.RequestBodyBuilder;
import com.iflytek.domain.request.RequestParams;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.http.base.HttpResultParser;
import com.iflytek.uvoice.http.parser.VideoTemplateDetailParser;
import com.iflytek.uvoice.http.parser.VideoTemplateListParser;
import com.iflytek.uvoice.http.result.VideoTemplateListResult;
import com.iflytek.uvoice.http.result.Video_template_detailResult;

/**
 * 视频模板：按栏目分页查询列表，或按模板 id 查询详情
 */
public class VideoTemplateRequest extends PageRequest {
	/**
	 * Fixed at construction; only the id constructor sets it to true.
	 */
	private final boolean detail;
	private int progId;
	private String videoTplId;

	/**
	 * 列表（不缓存，cacheMode 不用）
	 */
	public VideoTemplateRequest(HttpResponseListener listener, int pageIndex, int pageSize, int progId, int cacheMode) {
		super(listener, "video_template_list");
		this.detail = false;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.progId = progId;
	}

	/**
	 * 详情
	 */
	public VideoTemplateRequest(HttpResponseListener listener, String videoTplId) {
		super(listener, "video_template_detail");
		this.detail = true;
		this.videoTplId = videoTplId;
	}

	@Override
	public String buildBody() {
		RequestParams param = new RequestParams();
		if (detail) {
			param.put("video_tpl_id", videoTplId);
		} else {
			addPageParams(param);
			param.put("prog_id", progId);
		}
		return new RequestBodyBuilder().build(param);
	}

	@Override
	public HttpResultParser<? extends HttpResult> createParser() {
		if (detail) {
			return new VideoTemplateDetailParser();
		}
		return new VideoTemplateListParser();
	}

	@Override
	public HttpResult createResult() {
		if (detail) {
			return new Video_template_detailResult();
		}
		return new VideoTemplateListResult();
	}
}
