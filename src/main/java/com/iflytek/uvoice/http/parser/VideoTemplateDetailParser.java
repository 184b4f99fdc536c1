package com.iflytek.uvoice.http.parser;

import com.iflytek.domain.bean.videocreate.VideotmpConfig;
import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.Video_template_detailResult;

import org.json.JSONObject;

public class VideoTemplateDetailParser extends BaseResultParser {

	@Override
	public Video_template_detailResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		Video_template_detailResult result = toBean(o, Video_template_detailResult.class);
		parseBase(o, result);
		// optJSONObject returns null instead of throwing when "template" is missing or is not an
		// object.
		JSONObject t = o.optJSONObject("template");
		// Both checks are needed: the bean may hold no template, and the raw "template" key may be
		// absent.
		if (result.template != null && t != null) {
			// Material is abstract, so toBean skips it: the entries are built by type like a package's config.txt
			result.template.materials = new VideotmpConfig(t.toString(), null).materials;
		}
		return result;
	}
}
