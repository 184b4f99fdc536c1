/*
 * Holds the single template of a detail query; its materials are filled by
 * VideoTemplateDetailParser after binding.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.base.BaseResult;

public class Video_template_detailResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public VideoTemplate template;
}
