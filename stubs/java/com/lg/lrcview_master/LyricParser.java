// Stand-in for com.lg.lrcview_master.LyricParser (LRC lyrics view library): parses LRC text into timed rows.
package com.lg.lrcview_master;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricParser {
	private static final LyricParser instance = new LyricParser();

	// {mm:ss.SSS}text or [mm:ss.xx]text; minutes unbounded, fraction optional
	private static final Pattern ROW = Pattern.compile("^[\\[{]((\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?)[\\]}](.*)$");

	public static LyricParser getInstance() {
		return instance;
	}

	/** One row per line, sorted by time; lines without a time tag are skipped. Never null. */
	public List<LyricRow> parse(String lrc) {
		List<LyricRow> rows = new ArrayList<LyricRow>();
		if (lrc == null) {
			return rows;
		}
		for (String line : lrc.split("\\r?\\n")) {
			Matcher m = ROW.matcher(line.trim());
			if (!m.matches()) {
				continue;
			}
			String fraction = m.group(4) != null ? m.group(4) : "0";
			// .5 = 500 ms, .25 = 250 ms, .250 = 250 ms
			int ms = Integer.parseInt((fraction + "00").substring(0, 3));
			int time = (Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3))) * 1000 + ms;
			rows.add(new LyricRow(time));
		}
		Collections.sort(rows);
		return rows;
	}
}
