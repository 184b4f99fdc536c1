package com.iflytek.domain.base;

import com.iflytek.http.base.HttpResult;

/**
 * status "0" means success; message is what the server says about the call.
 */
public class BaseResult extends HttpResult {
	private static final long serialVersionUID = 1L;

	public String status;
	public String message;

	public BaseResult() {
	}

	public boolean requestSuccess() {
		// The constant comes first, so a null status counts as failure rather than throwing.
		return "0".equals(status);
	}

	public String getMessage() {
		return message == null ? "" : message;
	}

	/**
	 * Both fields are copied, so a null in other overwrites; a null other leaves this unchanged.
	 */
	public void merge(BaseResult other) {
		if (other != null) {
			status = other.status;
			message = other.message;
		}
	}
}
