/*
 * Takes over from a FileRequest that got a 413 and fetches the file in consecutive ranged requests
 * of up to 512 KB, each a new FileRequest on the same temp file. start sets the offset from the
 * temp file's length. Each finished piece reads that length again and requests the next, until the
 * piece that reaches totalLength, whose response is moved into place like a whole download.
 * Progress, errors and finish go to the same DownloadCallback as the FileDownloader that created
 * it.
 */
package com.iflytek.commonbizhelper.download;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.common.util.FileUtils;
import com.iflytek.commonbizhelper.download.callback.ProgressListener;
import com.iflytek.commonbizhelper.download.callback.TaskHandle;
import com.iflytek.network.request.RequestManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

// 文件过大时按512KB分片下载
public class PieceDownloader implements Response.ErrorListener ,
		ProgressListener<File>, TaskHandle {

	private long downloadedOffset=0;
	private DownloadExtra extra;
	private DownloadBatch batch;
	private DownloadItem item;
	private DownloadCallback callback;
	private String url, targetPath;
	private long totalLength;
	private Context context;

	/**
	 * Set before each request, it tells onResponse whether to fetch another piece or finish.
	 */
	boolean lastPiece = false;

	private long getFileLength(String path) {
		File foundFile = new File(path);			
		if (foundFile.exists()) {
			return foundFile.length();							
		}
		return 0;
	}
	
	private void loadNextPiece() {
		if (downloadedOffset < totalLength) {
			long offsetDiff = totalLength-downloadedOffset;
			// Example: totalLength 1,200,000 at offset 1,048,576 leaves 151,424, which is under
			// 524,288, so this is the last piece.
			if (offsetDiff>512*1024) {
				//还超过一个分片
				offsetDiff=512*1024;
				lastPiece = false;
			}else{
				lastPiece = true;
			}

			FileRequest pieceRequest = new FileRequest(0, url, targetPath, this,
					this);
			pieceRequest.a_(false);
			Map<String, String> headers = new HashMap<String, String>();
			// HTTP range ends are inclusive, so the request spans offsetDiff + 1 bytes, for
			// example bytes=0-524288. The next start comes from the file length, not from this
			// end.
			headers.put("RANGE", "bytes=" + downloadedOffset + "-"
					+ (downloadedOffset + offsetDiff));
			pieceRequest.a(headers);
			RequestManager.getInstance(context).add(
					pieceRequest);
		}else{
			// When the offset already reaches totalLength, nothing is requested, and no finish or
			// failure is reported.
			Log.e("FileTooLongHandler", "loadFileByPiece: load complete...");
		}
	}

	private void finishPiece(Object response) {
		if (response != null && response instanceof File) {
			// Same move-and-report steps as FileDownloader.onResponse: a missing or empty moved
			// file gives code 4.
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
	@Override
	public void onError(int reason) {
		item.status = DownloadItem.STATUS_FAIL;
		if (callback != null) {
			callback.onTaskFailed(batch, item, reason, extra);
		}
	}

	
	@Override
	public void onProgress(int progress, int pieceProgress) {
		if (callback != null) {			
			// progress counts from the start of the file: FileRequest appends each piece and
			// counts on from the length already on disk.
			item.setProgress(totalLength, progress);		
			callback.onTaskProgress(batch, item, extra);
		}
		Log.e("FileTooLongHandler", "onDownloadProgress: ");
		// This takes the second argument, which FileRequest passes as baseOffset plus writenBase;
		// onResponse later overwrites it with the file length.
		downloadedOffset = pieceProgress;
	}

	/**
	 * Must be called before start, because every callback path reads these fields.
	 */
	public void init(Context context, DownloadBatch downloadBatch,
			DownloadItem downloadItem, DownloadCallback callback,
			DownloadExtra extra) {
		this.context = context;
		this.batch = downloadBatch;
		this.item = downloadItem;
		this.callback = callback;
		this.extra = extra;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		item.status = DownloadItem.STATUS_FAIL;
		if (callback != null) {
			callback.onTaskFailed(batch, item, 3,
					extra);
		}	}

	@Override
	public void onResponse(Object response) {
		if (!lastPiece) {
			// Progress reports are throttled, so the next piece starts at the length written.
			downloadedOffset = getFileLength(targetPath);
			loadNextPiece();
		} else {
			finishPiece(response);
			Log.e("FileTooLongHandler",
					"onResponse: load complete...");
		}
	}

	@Override
	public void start(String url, String targetPath, long totalLength) {
		// Bytes already in the temp file are not fetched again; the first range starts at their
		// length.
		this.downloadedOffset=getFileLength(targetPath);
		this.url = url;
		this.targetPath = targetPath;
		this.totalLength = totalLength;
		loadNextPiece();

	}


}
