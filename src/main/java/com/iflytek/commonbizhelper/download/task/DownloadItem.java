package com.iflytek.commonbizhelper.download.task;

import com.iflytek.commonbizhelper.download.DownloadBatch;

import java.util.ArrayList;
import java.util.List;

/**
 * One file to download that is its own batch; id names the thing downloaded (music id, template id).
 */
public class DownloadItem extends com.iflytek.commonbizhelper.download.DownloadItem implements DownloadBatch {
	private static final long serialVersionUID = 1L;

	private String id;

	// directory ends with a separator
	public DownloadItem(String id, String url, String fileName, String directory) {
		super(id, url, fileName, directory);
		// Kept here as well so getTaskId returns exactly the id given.
		this.id = id;
	}

	public String getTaskId() {
		return id;
	}

	@Override
	public List<com.iflytek.commonbizhelper.download.DownloadItem> getItems() {
		// Builds a new one-item list on each call, so this item is the whole batch and callers may
		// change the list freely.
		List<com.iflytek.commonbizhelper.download.DownloadItem> items = new ArrayList<com.iflytek.commonbizhelper.download.DownloadItem>();
		items.add(this);
		return items;
	}

	// size unknown before the download
	@Override
	public long getRemoteSize() {
		return 0;
	}

	@Override
	public String getCachePath() {
		// No cache path: only directory and fileName locate the file.
		return null;
	}
}
