/*
 * Holds a voice source plus optional background music, and the fade settings that PlayerService's
 * ticker reads while the voice plays and after it ends.
 */
package com.iflytek.musicplayer;

/**
 * 人声加可选的背景音乐
 */
public abstract class PlaySource extends PlayItem {
	private final String source;
	private final String bgMusicPath;
	/**
	 * 0 means no ramp: the background drops to bgDestPercent at once.
	 */
	int headFadeDownMs;
	/**
	 * 0 means playback completes as soon as the voice ends.
	 */
	int endFadeDownMs;
	/** 人声期间背景音乐的音量百分比 */
	int bgDestPercent = 100;
	/**
	 * PlayerService reads this only for TTS sources, copying the synthesized WAV here.
	 */
	String outputPath;

	/**
	 * @param bgMusicPath 为 null 时没有背景音乐
	 */
	protected PlaySource(String source, String bgMusicPath) {
		this.source = source;
		this.bgMusicPath = bgMusicPath;
	}

	/**
	 * 人声开始时背景音乐在 headFadeDownMs 内降到 bgDestPercent%，人声结束后在 endFadeDownMs 内淡出
	 */
	public void setFade(int headFadeDownMs, int endFadeDownMs, int bgDestPercent) {
		this.headFadeDownMs = headFadeDownMs;
		this.endFadeDownMs = endFadeDownMs;
		this.bgDestPercent = bgDestPercent;
	}

	/**
	 * 流式音频的保存路径
	 */
	public void setOutputPath(String path) {
		this.outputPath = path;
	}

	@Override
	String getPath() {
		return source;
	}

	@Override
	String getBgMusicPath() {
		return bgMusicPath;
	}
}
