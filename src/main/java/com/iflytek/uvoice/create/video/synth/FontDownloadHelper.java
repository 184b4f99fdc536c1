/*
 * Process-wide singleton that downloads the subtitle font into the material directory through
 * DownloadManager and relays the download events to one listener. Each event is posted to the main
 * thread before the listener is called. isReady() checks the file on disk. A new download()
 * replaces both the listener and any running download.
 */
package com.iflytek.uvoice.create.video.synth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.common.config.AppConfigManager;
import com.iflytek.commonbizhelper.download.DownloadBatch;
import com.iflytek.commonbizhelper.download.DownloadExtra;
import com.iflytek.commonbizhelper.download.DownloadListener;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.task.DownloadItem;
import com.iflytek.uvoice.UVoiceApplication;

import java.io.File;

/**
 * 下载视频字幕用的字体文件
 */
public class FontDownloadHelper implements DownloadListener {
	/** 字体地址（API 服务器提供） */
	static final String FONT_URL = "http://m.voiceapp.example/files/font/subtitle.ttf";
	static final String FONT_NAME = "subtitle.ttf";

	private static FontDownloadHelper instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private FontDownloadListener listener;
	private DownloadItem downloadItem;

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized FontDownloadHelper getInstance() {
		if (instance == null) {
			instance = new FontDownloadHelper();
		}
		return instance;
	}

	/** 字体文件所在目录（素材目录） */
	static String getFontDir() {
		return AppConfigManager.getInstance().getMaterialDir(UVoiceApplication.getInstance());
	}

	/** 字体文件路径 */
	static String getFontPath() {
		return getFontDir() + FONT_NAME;
	}

	public boolean isReady() {
		File file = new File(getFontPath());
		// A missing file, a directory or a zero-length file counts as not downloaded.
		return file.isFile() && file.length() > 0;
	}

	public void download(Context context, FontDownloadListener listener) {
		// Only the latest listener receives events; an earlier caller gets no further callbacks.
		this.listener = listener;
		if (downloadItem != null) {
			// Cancels the earlier download so that only one font download runs at a time.
			DownloadManager.getInstance().cancelDownload(downloadItem);
		}
		downloadItem = new DownloadItem("font", FONT_URL, FONT_NAME, getFontDir());
		DownloadManager.getInstance().startDownload(context, downloadItem, this, null);
	}

	@Override
	public void onStart(DownloadBatch batch, DownloadExtra extra) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onFontDownloadStart();
				}
			}
		});
	}

	@Override
	public void onProgress(DownloadBatch batch, final long finished, final long total, DownloadExtra extra) {
		// Progress with an unknown or zero total is not reported.
		if (total <= 0) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onFontDownloadProgress(finished, total);
				}
			}
		});
	}

	@Override
	public void onFinish(DownloadBatch batch, DownloadExtra extra) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Cleared on the main thread so the next download() has no finished item to
				// cancel.
				downloadItem = null;
				if (listener != null) {
					listener.onFontDownloadComplete();
				}
			}
		});
	}

	@Override
	public void onFailed(DownloadBatch batch, int failedType, DownloadExtra extra) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				downloadItem = null;
				if (listener != null) {
					listener.onFontDownloadFailed();
				}
			}
		});
	}

	public interface FontDownloadListener {
		void onFontDownloadStart();

		void onFontDownloadProgress(long current, long total);

		void onFontDownloadComplete();

		void onFontDownloadFailed();
	}
}
