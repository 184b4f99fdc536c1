/*
 * A Volley request that writes the response body block by block into the file at targetPath.
 * a(boolean) opens that file, either truncating it or, on resume, appending and counting on from
 * its length. a(byte[],long,long) writes each block and reports progress at most every 300 ms, and
 * a_() closes the stream. parseNetworkResponse accepts 200 and 206 with a non-empty file and turns
 * a 413 into a handoff to the TaskHandle. deliverResponse passes the file to the ProgressListener,
 * or error 4 when it is null.
 */
package com.iflytek.commonbizhelper.download;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.iflytek.common.config.AppConfigManager;
import com.iflytek.commonbizhelper.download.callback.ProgressListener;
import com.iflytek.commonbizhelper.download.callback.TaskHandle;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class FileRequest extends Request implements Response.c_2 {
	File file = null;
	BufferedOutputStream output = null;
	// 当前写的数据字节数
	private int writtenBytes = 0;
	private long lastProgressTime = 0;
	private ProgressListener<File> progressListener;
	private String targetPath;
	private TaskHandle taskHandle;
	// 续传时需要加上start字段，
	private long baseOffset = 0;
	public FileRequest(int method, String url, String targetPath,
			ProgressListener<File> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.targetPath = targetPath;
		this.progressListener = listener;
		a(this);
	}

	public File getFile() {
		return this.file;
	}

	// 写入一段下载数据，成功返回200，写入失败返回100
	@Override
	public int a(byte[] data, long dataLength, long writenBase) {
		try {
			// The written count grows even when no stream is open.
			if (output != null) {
				output.write(data, 0, (int) dataLength);
				output.flush();
			}
			writtenBytes += dataLength;
			if (progressListener != null) {
				long currTime = System.currentTimeMillis();
				if (currTime - lastProgressTime > 300) {
					// The first argument counts all bytes written, including the baseOffset
					// already on disk when resuming. The second is baseOffset plus writenBase; for
					// example, resuming at 1000 with writenBase 5000 gives 6000.
					progressListener.onProgress(writtenBytes, (int)(baseOffset+writenBase));
					lastProgressTime = currTime;
				}
			}
			return 200;
		} catch (IOException e) {
			e.printStackTrace();

		}
		return 100;
	}

	@Override
	protected Response<File> parseNetworkResponse(NetworkResponse response) {
		if (200 != response.statusCode && 206 != response.statusCode) {
			if (413 == response.statusCode) {
				if (taskHandle != null) {
					// PieceDownloader.start receives these three values as url, targetPath and
					// totalLength.
					taskHandle.start(this.f(), targetPath, response.e);
				}
				j();
				return Response.error(new VolleyError("目标文件过大，使用分片下载..."));
			}
			return Response.error(new VolleyError("未处理的返回结果..."));
		}
		File downloadedFile = getFile();
		// A success status with no file, or with an empty file, is still turned into an error.
		if (downloadedFile == null || downloadedFile.length() == 0) {
			return Response.error(new VolleyError("下载开始时未创建文件或文件创建失败..."));
		}
		return Response.success(downloadedFile, HttpHeaderParser.parseCacheHeaders(response));
	}

	void setHandle(TaskHandle taskHandle) {
		this.taskHandle = taskHandle;
	}

	protected void deliver(File response) {		
		if (progressListener != null) {
			if (response != null) {
				progressListener.onResponse(response);
			} else {
				progressListener.onError(4);
			}
		}
	}

	// 打开输出文件，续传时以追加方式写入
	@Override
	public void a(boolean isResume) {
		try {
			file = new File(targetPath);			
			if (AppConfigManager.checkDirectory(file.getParent())) {
				FileOutputStream fout = null;
				if (isResume) {
					if (!file.exists()) {
						file.createNewFile();
					}
					// The counter and baseOffset both start at the length on disk, so reported
					// progress is measured from the start of the file.
					baseOffset=writtenBytes = (int) file.length();
					fout = new FileOutputStream(file, true);
				} else {
					// Without resume, any old file is deleted and recreated empty.
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					fout = new FileOutputStream(file);
				}
				output = new BufferedOutputStream(fout);
			} else {
				// An unusable directory is reported as error code 2, and no stream is opened.
				if (progressListener != null) {
					progressListener.onError(2);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 关闭输出流
	@Override
	public void a_() {
		try {
			if (output != null) {
				output.close();
				output = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void deliverResponse(Object response) {
		deliver((File) response);
	}
}
