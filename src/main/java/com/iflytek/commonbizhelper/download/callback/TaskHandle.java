package com.iflytek.commonbizhelper.download.callback;

/**
 * Takes over a download the server refused as too large (HTTP 413).
 */
public interface TaskHandle {
	/**
	 * totalLength is the full length of the download the server refused.
	 */
	void start(String url, String targetPath, long totalLength);
}
