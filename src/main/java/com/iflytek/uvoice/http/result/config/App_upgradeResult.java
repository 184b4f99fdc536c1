/*
 * Upgrade check answer: the target version, its download URL and description, and the flag telling
 * whether the update is forced.
 */
package com.iflytek.uvoice.http.result.config;

import com.iflytek.domain.base.BaseResult;

public class App_upgradeResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public String version;
	public String download_url;
	public String update_desc;
	// 1 = the update is required
	public int force_update;
}
