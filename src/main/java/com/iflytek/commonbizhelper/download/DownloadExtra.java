package com.iflytek.commonbizhelper.download;

/**
 * 下载附加信息，在任务的回调函数中返回下载任务设置的附加信息
 */
public abstract class DownloadExtra {

}
