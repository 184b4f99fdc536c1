/*
 * A plain PlayItem: one path or URL, with no background music and no fade settings.
 */
package com.iflytek.musicplayer;

/**
 * 一个本地音频文件或一个音频 URL
 */
public class MediaSource extends PlayItem {
	private final String path;

	public MediaSource(String pathOrUrl) {
		this.path = pathOrUrl;
	}

	@Override
	String getPath() {
		return path;
	}
}
