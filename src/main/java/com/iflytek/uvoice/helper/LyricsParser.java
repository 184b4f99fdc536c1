package com.iflytek.uvoice.helper;

import android.util.Log;

import com.iflytek.common.util.HashUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.LyricHelper;
import com.iflytek.musicplayer.LrcLine;
import com.iflytek.uvoice.create.CreateWorkActivity;

import java.util.ArrayList;

/**
 * Parses raw lyric text into a list of {@link LrcLine} items and assigns
 * time positions to lyric items.
 */
public class LyricsParser {
	/**
	 * Parse lyrics text into a list of LrcLine items.
	 * <p>
	 * Splits text by sentence-ending punctuation, merges short neighbouring
	 * segments (up to 40 visible chars), and caches the result.
	 */
	public static ArrayList<LrcLine> parseLyrics(String lyricStr) {
		ArrayList<LrcLine> lrcItems = null;

		// Empty or null input returns null, not an empty list.
		if (StringUtils.isEmpty(lyricStr)) {
			return lrcItems;
		}

		String hashKey = HashUtils.hash(lyricStr);
		lrcItems = LyricsCache.get(hashKey);
		// Cached by a hash of the raw text; an empty cached list counts as a miss.
		if (lrcItems != null && lrcItems.size() > 0) {
			return lrcItems;
		}

		String regex = "[?,;!.\n]";
		// Counts CJK characters against Latin letters; if CJK characters win, full-width
		// punctuation also splits. That set omits '.', so a tag like [0.5秒] stays whole.
		String tempStr = lyricStr.replaceAll("[\u4e00-\u9fa5]", "");
		int cnLength = lyricStr.length() - (tempStr != null ? tempStr.length() : 0);
		tempStr = lyricStr.replaceAll("[a-zA-Z]", "");
		int enLength = lyricStr.length() - (tempStr != null ? tempStr.length() : 0);
		if (cnLength > enLength) {
			regex = "[?,;!？，；。！\n]";
		}

		lrcItems = new ArrayList<LrcLine>();

		ArrayList<String> lrcList = new ArrayList<String>();

		int end = 0;
		int length = lyricStr.length();

		// Each delimiter ends a segment and stays in it, e.g. "a,b" gives "a," and "b".
		while (end + 1 <= length) {
			if (lyricStr.substring(end, end + 1).matches(regex)) {
				lrcList.add(lyricStr.substring(0, end + 1));
				end += 1;
				lyricStr = lyricStr.substring(end);
				end = 0;
				length = lyricStr.length();
			} else {
				end += 1;
			}
		}

		if (StringUtils.isNotEmpty(lyricStr)) {
			lrcList.add(lyricStr);
		}

		for (int i = 0; i < lrcList.size(); i++) {
			String text = lrcList.get(i);
			// A segment of 30 visible characters or fewer absorbs the next one if the pair stays
			// within 40. For example, 20+15 merges to 35, and 35 then stops merging.
			if (visibleLength(text) <= 30) {
				if (i + 1 < lrcList.size()) {
					String nextText = lrcList.get(i + 1);
					if (visibleLength(text + nextText) <= 40) {
						lrcList.remove(i);
						lrcList.remove(i);
						lrcList.add(i, text + nextText);
						// check the merged line again
						i--;
					} else {
						continue;
					}
				}
			}
		}

		for (String line : lrcList) {
			lrcItems.add(createLyricItem(line));
		}

		Log.e("", "mLrcItems " + lrcItems.size());

		LyricsCache.put(lrcItems, hashKey);
		return lrcItems;
	}

	/**
	 * Assign time positions to the lyric items by distributing the given duration over them.
	 */
	public static void shiftTimes(ArrayList<LrcLine> lyricItems, int duration, int lineCount) {
		// An empty list or a duration of zero or less leaves all times unchanged.
		if (lyricItems != null && !lyricItems.isEmpty() && duration > 0) {
			distributeTimes(lyricItems, duration, lineCount);
		}
	}

	/**
	 * Create a LrcLine from a raw text segment.
	 */
	private static LrcLine createLyricItem(String text) {
		LrcLine item = new LrcLine();
		item.taggedText = normalizeTimeTags(text);
		item.text = CreateWorkActivity.stripTimeTags(text).trim();
		return item;
	}

	/**
	 * Distribute the duration across lyric items proportionally to their cumulative text length,
	 * adding the pauses that precede each item.
	 */
	private static void distributeTimes(ArrayList<LrcLine> lyricItems, int duration, int lineCount) {
		if (lyricItems == null || lyricItems.isEmpty()) {
			return;
		}

		Integer[] prefixSums = new Integer[lyricItems.size()];
		int[] cumulativePauses = new int[lyricItems.size()];
		// An out-of-range lineCount means all items; items past lineCount keep their old time.
		if (lineCount <= 0 || lineCount > lyricItems.size()) {
			lineCount = lyricItems.size();
		}

		int sum = 0;
		int pauses = 0;
		for (int i = 0; i < lineCount; i++) {
			sum += LyricHelper.repl(lyricItems.get(i).taggedText, "\\[p([0-9]+)\\]").length();
			prefixSums[i] = sum;
			pauses += LyricHelper.sumTagTimes(lyricItems.get(i).taggedText, "\\[p([0-9]+)\\]");
			cumulativePauses[i] = pauses;
		}

		// Pauses are taken out first, and the rest is shared by text length. For example, duration
		// 10000 with lengths 10 and 30 and pauses 0 and 1000 gives usable time 9000 and times 2250
		// and 10000, so each time marks a line's end.
		int usableTime = duration - pauses;
		for (int i = 0; i < lineCount; i++) {
			// The long product avoids int overflow; a text sum of zero throws ArithmeticException.
			int lineTime = (int) ((long) prefixSums[i].intValue() * usableTime / sum);
			lyricItems.get(i).time = cumulativePauses[i] + lineTime;
		}
	}

	/**
	 * Compute display-length of lyric text (without time tags).
	 */
	private static int visibleLength(String text) {
		return CreateWorkActivity.stripTimeTags(text).length();
	}

	/**
	 * Normalize time tags: convert human-readable markers like [0.5秒] to [p500].
	 */
	private static String normalizeTimeTags(String text) {
		// Only these three exact spellings are converted; other markers pass through unchanged.
		return text.replace("[0.5\u79d2]", "[p500]")
				.replace("[1\u79d2]", "[p1000]")
				.replace("[2\u79d2]", "[p2000]");
	}
}
