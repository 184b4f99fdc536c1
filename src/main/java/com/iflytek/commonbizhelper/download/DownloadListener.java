/*
 * Batch-level events from DownloadManager. onStart and onProgress repeat as each item starts and
 * reports, and onProgress carries summed downloaded and total bytes. onFinish or onFailed ends the
 * batch, and the listener is dropped after either.
 */
package com.iflytek.commonbizhelper.download;

public interface DownloadListener {

    public void onStart(DownloadBatch downloadBatch, DownloadExtra downloadExtra);

    public void onProgress(DownloadBatch downloadBatch, long finished, long total,
                           DownloadExtra downloadExtra);

    public void onFinish(DownloadBatch downloadBatch, DownloadExtra downloadExtra);

    public void onFailed(DownloadBatch downloadBatch, int failedType, DownloadExtra downloadExtra);
}
