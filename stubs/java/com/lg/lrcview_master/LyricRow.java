// Stand-in for com.lg.lrcview_master.LyricRow (LRC lyrics view library): one timed line of lyrics.
package com.lg.lrcview_master;

public class LyricRow implements Comparable<LyricRow> {
	/** 开始时间（毫秒） */
	public int time;

	public LyricRow(int time) {
		this.time = time;
	}

	@Override
	public int compareTo(LyricRow another) {
		return time < another.time ? -1 : (time == another.time ? 0 : 1);
	}
}
