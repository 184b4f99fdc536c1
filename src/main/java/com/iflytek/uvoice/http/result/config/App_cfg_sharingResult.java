/*
 * Answer to the sharing configuration query; it adds no field to BaseResult.
 */
package com.iflytek.uvoice.http.result.config;

import com.iflytek.domain.base.BaseResult;

public class App_cfg_sharingResult extends BaseResult {
	private static final long serialVersionUID = 1L;
}
