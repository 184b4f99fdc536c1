/*
 * Carries the temporary works id given back when a synthesis is added.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.base.BaseResult;

public class Works_synth_addResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public String temp_works_id;
}
