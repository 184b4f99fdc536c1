/*
 * A PlaySource for existing audio, played from a local path or a downloaded URL.
 */
package com.iflytek.musicplayer;

/**
 * 已合成的本地音频文件
 */
public class LocalPlaySource extends PlaySource {

	public LocalPlaySource(String audioFilePath, String bgMusicPath) {
		super(audioFilePath, bgMusicPath);
	}
}
