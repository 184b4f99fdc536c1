/*
 * Base for everything PlayerService plays. matches compares the concrete class, the path and the
 * background path, and treats two nulls as equal.
 */
package com.iflytek.musicplayer;

/**
 * 播放服务能播放的一项
 */
public abstract class PlayItem {

	/** 本地文件路径或 URL */
	abstract String getPath();

	/** 同类、同路径、同背景音乐即为同一内容 */
	public boolean matches(PlayItem other) {
		return other != null && other.getClass() == getClass()
				&& same(getPath(), other.getPath()) && same(getBgMusicPath(), other.getBgMusicPath());
	}

	String getBgMusicPath() {
		return null;
	}

	static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
