package com.iflytek.uvoice.http.result;

import com.iflytek.domain.base.BaseResult;

/**
 * Answer of works_synth_qry (no request sends it yet).
 */
public class Works_synth_qryResult extends BaseResult {
	/**
	 * The class declares no fields, so only the base result data is available.
	 */
	private static final long serialVersionUID = 1L;
}
