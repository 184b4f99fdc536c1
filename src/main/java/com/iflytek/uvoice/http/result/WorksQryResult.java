/*
 * Holds the single works of a works query, which its parser flags with mHasInfo.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Works;
import com.iflytek.domain.base.BaseResult;

public class WorksQryResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public Works works;
}
