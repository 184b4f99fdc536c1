/*
 * Per-item events that DownloadTask, FileDownloader and PieceDownloader send to DownloadManager,
 * which merges them into batch-level DownloadListener calls. The failedType codes are set by those
 * senders.
 */
package com.iflytek.commonbizhelper.download;

interface DownloadCallback {
	public void onTaskFinished(DownloadBatch batch, DownloadItem item,
			DownloadExtra downloadExtra);

	public void onTaskFailed(DownloadBatch batch, DownloadItem item,
			int failedType, DownloadExtra downloadExtra);

	public void onTaskProgress(DownloadBatch batch, DownloadItem item,
			DownloadExtra downloadExtra);

	public void onTaskStarted(DownloadBatch batch, DownloadItem item,
			DownloadExtra downloadExtra);
}
