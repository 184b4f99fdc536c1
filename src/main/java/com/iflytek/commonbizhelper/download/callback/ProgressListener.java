package com.iflytek.commonbizhelper.download.callback;

/**
 * Events of one file request. onResponse gets the downloaded file (typed Object, as implementors override it).
 */
public interface ProgressListener<T> {
	void onError(int reason);

	/**
	 * Called while data arrives, with progress counted out of total.
	 */
	void onProgress(int progress, int total);

	void onResponse(Object response);
}
