/*
 * Base app configuration: the site and contact links, plus the length limit for temporary works
 * synthesis.
 */
package com.iflytek.uvoice.http.result.config;

import com.iflytek.domain.base.BaseResult;

public class AppBaseConfigResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public String website;
	public String contact_url;
	// 临时作品合成的最大字数
	public int temp_worsk_synth_max_len;
}
