// Stand-in for com.lg.lrcview_master.LyricRow (LRC lyrics view library): one timed line of lyrics.
package com.lg.lrcview_master;

public class LyricRow implements Comparable<LyricRow> {
	/** 开始时间（毫秒） */
	public int time;
	/** 时间标签的文字，如 01:15.250 */
	public String timeStr;
	public String content;

	public LyricRow(String timeStr, int time, String content) {
		this.timeStr = timeStr;
		this.time = time;
		this.content = content;
	}

	@Override
	public int compareTo(LyricRow another) {
		return time < another.time ? -1 : (time == another.time ? 0 : 1);
	}
}
