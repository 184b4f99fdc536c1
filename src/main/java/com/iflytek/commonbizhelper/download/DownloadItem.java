/*
 * Describes one file to fetch and carries its mutable status and byte counters. The download
 * classes write these, and DownloadManager reads them to decide when a batch is done and to add up
 * progress. Subclasses supply the remote size and an optional local cache path to copy from.
 */
package com.iflytek.commonbizhelper.download;

import com.iflytek.common.util.StringUtils;

import java.io.Serializable;

public abstract class DownloadItem implements Serializable {
	// 下载目录
	String directory;
	// 下载文件名
	String fileName;
	// 显示名称
	String displayName;
	// 下载链接
	String url;

	// 提供方可以使用此标志表示是否可以从缓存目录进行下载
	private boolean enabled = true;

	public static final int STATUS_WAITING = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_FAIL = 2;
	public static final int STATUS_CANCELED = 3;
	public static final int STATUS_FINISHED = 4;

	// 当前下载状态
	public int status = STATUS_WAITING;	
	
	// 总字节数
	long totalBytes;
	// 下载进度
	long downloadedBytes;

	/**
	 * An empty display name or file name falls back to the URL.
	 */
	public DownloadItem(String name, String fileUrl, String savedName,
			String savedDirectory) {
		displayName = name;
		url = fileUrl;
		fileName = savedName;
		directory = savedDirectory;
		if (StringUtils.isEmpty(displayName)) {
			displayName = url;
		}
		if (StringUtils.isEmpty(fileName)) {
			fileName = url;
		}
	}

	public void setProgress(long total, long downloaded) {
		this.downloadedBytes = downloaded;
		this.totalBytes = total;
	}

	public boolean isEnabled() {
		return this.enabled;
	}
	
	/**
	 * Plain concatenation, so directory must end with a path separator for the file to land inside
	 * it.
	 */
	public String getFilePath() {
		return directory + fileName;
	}

	public abstract long getRemoteSize();

	public abstract String getCachePath();

	/**
	 * Until a positive total is recorded (it is 0 after construction or reset), the subclass's
	 * remote size is returned.
	 */
	public long getTotalSize() {
		return totalBytes <= 0 ? getRemoteSize() : totalBytes;
	}

	public long getDownloadedSize() {
		return downloadedBytes;
	}

	/**
	 * Status is left unchanged; only the byte counters are cleared.
	 */
	public void reset() {
		downloadedBytes = 0;
		totalBytes = 0;
	}
}
