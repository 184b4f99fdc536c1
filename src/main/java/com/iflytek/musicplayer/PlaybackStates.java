/*
 * Holds the PlaybackState enum whose names PlayerService broadcasts on each change.
 */
package com.iflytek.musicplayer;

/**
 * 播放器状态
 */
public final class PlaybackStates {

	public enum PlaybackState {
		/** 空闲：未播放、已停止、播放完或出错 */
		IDLE,
		/** 正在打开（下载或合成音频） */
		OPENING,
		/** 正在准备播放器 */
		PREPARE,
		PLAYING,
		PAUSED
	}
}
