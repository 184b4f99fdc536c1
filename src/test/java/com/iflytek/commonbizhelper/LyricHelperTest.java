package com.iflytek.commonbizhelper;

import com.lg.lrcview_master.LyricRow;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;

/** Lyric rows timed by each line's share of the text, after the pause tags' own time. */
public class LyricHelperTest {

	@Test
	public void linesOfPausesOnlyStartAfterEarlierPauses() {
		List<LyricRow> rows = LyricHelper.loadLyrics("[dd500],[dd1000]", 3000);
		assertEquals(2, rows.size());
		assertEquals(0, rows.get(0).time);
		assertEquals(500, rows.get(1).time);
	}
}
