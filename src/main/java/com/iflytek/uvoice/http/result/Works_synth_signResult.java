/*
 * Answer to a synthesis sign call; it adds no field to BaseResult.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.base.BaseResult;

public class Works_synth_signResult extends BaseResult {
	private static final long serialVersionUID = 1L;
}
