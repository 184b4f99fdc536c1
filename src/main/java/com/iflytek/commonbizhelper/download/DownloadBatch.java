/*
 * A group of DownloadItems that DownloadManager starts, tracks and reports as one unit, using the
 * batch object as its map key.
 */
package com.iflytek.commonbizhelper.download;

import java.util.List;

public interface DownloadBatch {
    public List<DownloadItem> getItems();
}
