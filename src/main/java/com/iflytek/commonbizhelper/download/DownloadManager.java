/*
 * Runs each item of a batch as a DownloadTask on a shared TaskExecutor and folds the per-item
 * callbacks into one DownloadListener per batch. Three maps keyed by the batch hold the tasks, the
 * items and a weak listener reference. They are filled together in startDownload and cleared
 * together on cancel, on the first failure, or once no item is waiting or downloading. The
 * synchronized methods guard these maps, and listener calls run while that lock is held. Because
 * the listener is held weakly, one with no other reference stops getting events.
 */
package com.iflytek.commonbizhelper.download;

import android.content.Context;
import android.util.Log;

import com.iflytek.commonbizhelper.download.executor.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

public class DownloadManager implements DownloadCallback {
	private static DownloadManager instance = null;
	private Executor executor;
	private HashMap<DownloadBatch, List<DownloadItem>> taskItems;
	private HashMap<DownloadBatch, List<DownloadTask>> runningTasks;
	private HashMap<DownloadBatch, WeakReference<DownloadListener>> listeners;

	private DownloadManager() {
		executor = new TaskExecutor(3, true);
		taskItems = new HashMap<DownloadBatch, List<DownloadItem>>();
		runningTasks = new HashMap<DownloadBatch, List<DownloadTask>>();
		listeners = new HashMap<DownloadBatch, WeakReference<DownloadListener>>();

		if (executor == null) {
			Log.e("jdoe", "ComDownloadManager: reinit executor...");
			executor = new TaskExecutor(3, true);
		}
	}

	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * 下载一组下载项
	 */
	public synchronized void startDownload(Context context, DownloadBatch downloadBatch,
			DownloadListener downloadListener, DownloadExtra downloadExtra) {
		// A null or empty item list stores nothing and calls no listener method.
		List<DownloadItem> itemList = downloadBatch.getItems();
		if (itemList == null || itemList.isEmpty()) {
			return;
		}
		List<DownloadTask> taskList = new ArrayList<DownloadTask>();
		for (DownloadItem item : itemList) {
			DownloadTask task = new DownloadTask(context, downloadBatch, item,
					this, downloadExtra);
			taskList.add(task);
		}
		// Starting a batch that is already present replaces its entries. Its earlier tasks keep
		// running and still report under the same key.
		runningTasks.put(downloadBatch, taskList);
		taskItems.put(downloadBatch, itemList);
		listeners.put(downloadBatch,
				new WeakReference<DownloadListener>(downloadListener));
		// Tasks are queued only after the maps are filled, so callbacks from an early task find
		// the batch.
		for (DownloadTask task : taskList) {
			executor.execute(task);
		}
	}

	/**
	 * 中止一批下载项
	 */

	public synchronized void cancelDownload(DownloadBatch batch) {
		// Marks each task cancelled, so queued tasks return at once and running ones stop their
		// downloader. The batch is then forgotten, and later callbacks for it find no listener.
		List<DownloadTask> mTasks = runningTasks.get(batch);
		if (mTasks != null && !mTasks.isEmpty()) {
			for (DownloadTask task : mTasks) {
				task.cancel();
			}
		}
		runningTasks.remove(batch);
		taskItems.remove(batch);
		listeners.remove(batch);
	}

	/**
	 * 是否有正在执行的任务组
	 */
	public boolean hasRunningTasks() {
		return runningTasks != null && !runningTasks.isEmpty();
	}

	@Override
	public synchronized void onTaskFailed(DownloadBatch batch, DownloadItem item, int failedType,
			DownloadExtra extra) {
		// The first failing item reports onFailed and then cancels the whole batch. Its other
		// items stop, and later failures find no listener.
		WeakReference<DownloadListener> mListenerRef = listeners.get(batch);
		if (mListenerRef != null) {
			DownloadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onFailed(batch, failedType, extra);
			}
		}
		cancelDownload(batch);
	}

	@Override
	public void onTaskFinished(DownloadBatch batch, DownloadItem item, DownloadExtra extra) {
		synchronized (this) {
			// Only a call that finds no item waiting or downloading reports onFinish; failed and
			// cancelled items count as done.
			if (isBatchDone(batch)) {
				WeakReference<DownloadListener> mListenerRef = listeners.get(batch);
				if (mListenerRef != null) {
					DownloadListener listener = mListenerRef.get();
					if (listener != null) {
						listener.onFinish(batch, extra);
					}
				}
				runningTasks.remove(batch);
				taskItems.remove(batch);
				listeners.remove(batch);
			}
		}
	}

	@Override
	public void onTaskProgress(DownloadBatch batch, DownloadItem item,
			DownloadExtra extra) {
		synchronized (this) {
			notifyProgress(batch, extra);
		}
	}

	@Override
	public void onTaskStarted(DownloadBatch batch, DownloadItem item, DownloadExtra extra) {
		synchronized (this) {
			WeakReference<DownloadListener> mListenerRef = listeners.get(batch);
			if (mListenerRef != null) {
				DownloadListener listener = mListenerRef.get();
				if (listener != null) {
					listener.onStart(batch, extra);
				}
			}
			// onStart fires once for each item that starts, and each time it is followed by a
			// summed progress report.
			notifyProgress(batch, extra);
		}
	}

	// 汇总本组所有下载项的进度并通知监听者
	private void notifyProgress(DownloadBatch batch, DownloadExtra extra) {
		List<DownloadItem> itemList = taskItems.get(batch);
		if (itemList == null || itemList.isEmpty()) {
			return;
		}
		long total = 0;
		long ready = 0;
		long fileLength = 0;		
		// If an item's total still equals its remote size, it adds the previous item's total
		// instead, when that is non-zero. Example: A has a recorded total of 100, and B has none
		// with a remote size of 80; the total is 100 + 100 = 200. The ready count always adds each
		// item's own downloaded bytes.
		for (DownloadItem item : itemList) {
			if (item.getTotalSize() == item.getRemoteSize() && fileLength != 0) {
				total += fileLength;
			} else {
				fileLength = item.getTotalSize();
				total += fileLength;
			}
			ready += item.getDownloadedSize();
			fileLength = item.getTotalSize();
		}
		WeakReference<DownloadListener> mListenerRef = listeners.get(batch);
		if (mListenerRef != null) {
			DownloadListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onProgress(batch, ready, total, extra);
			}
		}
	}

	private boolean isBatchDone(DownloadBatch batch) {
		List<DownloadItem> itemList = taskItems.get(batch);
		// A batch with no items counts as done.
		if (itemList == null || itemList.isEmpty()) {
			return true;
		}
		for (DownloadItem item : itemList) {
			if (item.status == DownloadItem.STATUS_DOWNLOADING
					|| item.status == DownloadItem.STATUS_WAITING) {
				return false;
			}
		}
		return true;
	}
}
