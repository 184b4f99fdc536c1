/*
 * Downloads one item with a single FileRequest into a .temp file beside the target, then moves it
 * into place. Before queueing, a temp file longer than 512 bytes is resumed with a RANGE header
 * from its length; a shorter one is deleted and the range starts at 0. The request gets a
 * PieceDownloader as its handle, so a 413 reply moves the work to piece-wise download. This object
 * is the request's progress and error listener and forwards both to DownloadCallback, setting the
 * item status along the way.
 */
package com.iflytek.commonbizhelper.download;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.common.config.AppConfigManager;
import com.iflytek.common.util.FileUtils;
import com.iflytek.commonbizhelper.download.callback.ProgressListener;
import com.iflytek.commonbizhelper.download.callback.TaskHandle;
import com.iflytek.network.request.RequestManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileDownloader implements Response.ErrorListener, ProgressListener<File> {
	private Context context;
	private DownloadBatch batch;
	private DownloadItem item;
	private FileRequest request = null;
	private boolean resumeEnabled = true;
	private String tempPath;
	private DownloadCallback callback;
	private DownloadExtra extra;
	public FileDownloader(Context context, DownloadBatch batch,
			DownloadItem item, DownloadCallback callback, DownloadExtra extra) {
		// Without an item or a URL, every field stays null and start returns false.
		if (item == null || TextUtils.isEmpty(item.url)) {
			return;
		}
		this.context = context;
		this.batch = batch;
		this.item = item;
		this.callback = callback;
		this.extra = extra;
		tempPath = item.getFilePath() + ".temp";
		request = new FileRequest(0, item.url, tempPath, this, this);
		request.a_(false);
		PieceDownloader fileHandler = new PieceDownloader();
		fileHandler.init(this.context, this.batch, this.item, this.callback, this.extra);
		this.setTaskHandle(fileHandler);
	}

	private void sendRangeRequest(long fileLen) {
		Map<String, String> args = new HashMap<String, String>();
		// An open-ended range from the current length, for example bytes=2048-.
		args.put("RANGE", "bytes=" + fileLen + "-");
		request.a(args);
	}

	private void resumeDownload() {
		if (resumeEnabled) {
			File foundFile = new File(tempPath);			
			if (AppConfigManager.checkDirectory(foundFile.getParent())) {
				if (foundFile.exists()) {
					// 继续下载
					long fileLen = foundFile.length();
					// A temp file of 512 bytes or less is discarded, and the range starts at 0.
					if (fileLen <= 512) {
						fileLen = 0;
						foundFile.delete();
					}
					sendRangeRequest(fileLen);
				}
			}
		}
	}

	public void cancel() {
		if (request != null) {
			request.j();
			RequestManager.getInstance(context).cancel(request);
		}
	}

	@Override
	public void onError(int reason) {
		item.status = DownloadItem.STATUS_FAIL;
		if (callback != null) {
			callback.onTaskFailed(batch, item, reason, extra);
		}
	}

	@Override
	public void onProgress(int progress, int total) {
		// Reports whose progress is greater than the total are ignored.
		if(progress>total){
			return;
		}
		if (callback != null) {		
			item.setProgress(total, progress);
			callback.onTaskProgress(batch, item, extra);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Any Volley error reaches the task as failure code 3.
		item.status = DownloadItem.STATUS_FAIL;
		if (callback != null) {
			callback.onTaskFailed(batch, item, 3,
					extra);
		}
	}

	@Override
	public void onResponse(Object response) {
		// The temp file is moved to directory plus fileName. A missing or empty moved file is
		// reported as failure code 4. On success, reset clears the counters, so the item's total
		// falls back to its remote size.
		if (response != null && response instanceof File) {
			if (callback != null) {				
				item.status = DownloadItem.STATUS_FINISHED;
				File movedFile = FileUtils.moveFile((File) response,
						item.directory, item.fileName);
				if (movedFile != null && movedFile.length() > 0) {
					item.reset();
					callback.onTaskFinished(batch, item, extra);
				} else {
					callback.onTaskFailed(batch, item, 4,
							extra);
				}
			}
		}
	}

	/**
	 * The status becomes downloading and onTaskStarted fires as soon as the request is queued,
	 * before any bytes arrive.
	 */
	public boolean start() {
		if (request != null) {
			resumeDownload();
			RequestManager.getInstance(context).add(request);
			if (callback != null) {
				item.status = DownloadItem.STATUS_DOWNLOADING;
				callback.onTaskStarted(batch, item, extra);
			}
			return true;
		}
		return false;
	}

	public void setTaskHandle(TaskHandle taskHandle) {
		request.setHandle(taskHandle);
	}
}
