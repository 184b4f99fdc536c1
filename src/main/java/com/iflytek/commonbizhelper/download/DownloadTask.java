/*
 * A Runnable that fetches one DownloadItem. run checks in order that the task is not cancelled,
 * that storage is present and ready, and that the directory is usable. It then reuses an existing
 * target file or copies the item's cache file, and only then, if a network is available, hands the
 * item to a FileDownloader. Start, progress, finish and failure go back through the
 * DownloadCallback. cancel can come from another thread; it shares the task's lock with the
 * creation of the downloader.
 */
package com.iflytek.commonbizhelper.download;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.common.config.AppConfigManager;
import com.iflytek.common.config.StorageState;
import com.iflytek.common.util.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class DownloadTask implements Runnable {
	private Context context;
	private DownloadBatch batch;
	private DownloadItem item;
	private DownloadCallback callback;
	private FileDownloader fileDownloader;
	private DownloadExtra extra;
	public DownloadTask(Context context, DownloadBatch batch, DownloadItem item,
			DownloadCallback callback, DownloadExtra extra) {
		this.context = context;
		this.batch = batch;
		this.item = item;
		this.callback = callback;
		this.extra = extra;
	}

	/**
	 * The counts are recorded on the item before the callback, because the manager adds up
	 * progress from the items.
	 */
	private void reportProgress(int totalLength, int readLength) {
		if (item != null) {
			item.setProgress(totalLength, readLength);
		}
		if (callback != null) {
			callback.onTaskProgress(batch, item, extra);
		}

	}

	private void reportFailure(DownloadItem item, int failedType) {
		if (callback != null) {
			callback.onTaskFailed(batch, item, failedType, extra);
		}
	}

	private void completeTask(DownloadItem item, File file) {
		item.status = DownloadItem.STATUS_FINISHED;
		if (callback != null) {
			callback.onTaskFinished(batch, item, extra);
		}
	}

	@SuppressWarnings("resource")
	private boolean copyFile(String oldPath, String newPath) {
		boolean copied = true;
		File dstFile = new File(newPath);
		if (dstFile.exists()) {
			// A failed delete still goes on when storage reports writable, and the output stream
			// then truncates the file.
			if (!dstFile.delete() && !AppConfigManager.getInstance().isStorageWritable()) {
				return false;
			}
		}
		try (FileInputStream inputStream = new FileInputStream(oldPath);
				FileOutputStream outputStream = new FileOutputStream(newPath)) {
			// available() gives the total used for copy progress.
			int totalLength = inputStream.available();
			int readLength = 0;
			long reportBase = 0;
			byte data[] = new byte[4096];
			int bytesRead;
			boolean firstTime = true;
			while ((bytesRead = inputStream.read(data)) > 0) {
				if (firstTime) {
					if (callback != null) {
						callback.onTaskStarted(batch, item, extra);
					}
					reportBase = System.currentTimeMillis();
					firstTime = false;
				}
				readLength += bytesRead;
				outputStream.write(data, 0, bytesRead);
				if(System.currentTimeMillis()-reportBase > 300){
					reportBase = System.currentTimeMillis();
					reportProgress(totalLength, readLength);
				}				
			}
			// The streams are closed before completeTask so the file is fully written when the
			// finish is reported. Closing them again on leaving the try is a no-op.
			inputStream.close();
			outputStream.close();
			completeTask(item, dstFile);
		} catch (IOException e) {
			e.printStackTrace();
			copied = false;
		}
		return copied;
	}

	private void startFileDownload() {
		if (!AppConfigManager.getInstance().isStorageWritable()) {
			reportFailure(item, 2);
			return;
		}
		// Stops any downloader left from an earlier start before making a new one.
		if (fileDownloader != null) {
			fileDownloader.cancel();
		}
		synchronized (this) {
			// A cancel that came while run() was checking leaves nothing to start.
			if (item.status == DownloadItem.STATUS_CANCELED) {
				return;
			}
			fileDownloader = new FileDownloader(context, batch, item, callback,
					extra);
		}
		// start returns false when FileDownloader had no URL and built no request; that case is
		// reported as code 4.
		if (!fileDownloader.start()) {
			reportFailure(item, 4);
		}
	}

	/**
	 * Synchronized with the creation of the downloader, so a cancel either reaches the new
	 * downloader or makes that creation return first.
	 */
	synchronized void cancel() {
		item.status = DownloadItem.STATUS_CANCELED;
		if (fileDownloader != null) {
			fileDownloader.cancel();
		}
	}

	@Override
	public void run() {
		if (item.status == DownloadItem.STATUS_CANCELED) {
			// The batch was cancelled while this task waited in the queue.
			return;
		}
		if (!AppConfigManager.getInstance().isStorageAvailable()) {
			// Failure codes from run: 0 means no storage, 1 means storage is not ready, 2 means
			// the directory is not writable, 3 means no network, 4 means no URL to download.
			reportFailure(item, 0);
			return;
		}
		if (!StorageState.isReady()) {
			reportFailure(item, 1);
			return;
		}
		boolean sdAvailed = AppConfigManager.checkDirectory(item.directory);
		if(!sdAvailed){
			reportFailure(item, 2);
			return;
		}
		File targetFile = new File((item.directory + item.fileName));
		// An existing target file counts as done at once: progress 100/100, then finish, with no
		// network use.
		if (targetFile.exists() && targetFile.isFile()) {
			//已存在此文件
			reportProgress(100, 100);
			completeTask(item, targetFile);
			return;
		}
		// The cache is copied only when the item allows it and the cache path names an existing
		// file. A failed copy falls through to the network.
		if (item.isEnabled()) {
			String foundCacheFile = item.getCachePath();
			if (!TextUtils.isEmpty(foundCacheFile)) {
				File cacheFile = new File(foundCacheFile);
				if (cacheFile.exists() && cacheFile.isFile()) {
					if (copyFile(foundCacheFile, (item.directory + item.fileName))) {
						return;
					}
				}
			}
		}
			
		boolean hasInetAccess = NetworkUtils.isNetworkAvailable(context
				.getApplicationContext());
		if (!hasInetAccess) {
			reportFailure(item, 3);
			return;
		}	
		startFileDownload();
	}
}
