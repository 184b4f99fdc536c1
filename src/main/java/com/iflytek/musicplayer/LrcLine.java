package com.iflytek.musicplayer;

/**
 * 一行字幕，也是一段 TTS 合成文本
 */
public class LrcLine {
	/** 显示的文本 */
	public String text;
	/** 带 [pNNN] 停顿标记的文本 */
	public String taggedText;
	/** 本段开始时间，毫秒 */
	public int time;
}
