/*
 * Turns plain lyrics text into a list of timed LyricRow entries spread over a given duration.
 * loadLyrics splits the text with splitLyricLines, which cuts at punctuation and then into pieces
 * no longer than 20 by TextLengthUtils, keeping [dd…] and [sd…] pause tags with their text. Each
 * piece starts at a time proportional to the visible characters before it, plus the tag
 * milliseconds before it. The pieces are written as {mm:ss.SSS}text lines and handed to
 * LyricParser, and the result is kept in a static map until clearCache.
 */
package com.iflytek.commonbizhelper;

import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.TextLengthUtils;
import com.lg.lrcview_master.LyricParser;
import com.lg.lrcview_master.LyricRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricHelper {
	
	/**
	 * Results are keyed by the lyrics text, "|" and the duration, and nothing ever evicts
	 * them except clearCache.
	 */
	private static HashMap<String, List<LyricRow>> cache = new HashMap<String, List<LyricRow>>();
	
	// 从末尾逐步截去时长标签或字符，直到去掉标签后的文字长度不超过20，返回截取后的长度
	private static int visibleLength(String str) {
		String value = str;
		// The loop test strips every tag again on each pass, so only visible text counts against
		// the limit of 20. A trailing [dd500], [dd1000] or [dd2000] is dropped whole, so it is
		// never split; any other tail is trimmed one character at a time.
		for (String text = repl(value, "\\[(d|s)d([0-9]+)\\]"); TextLengthUtils.getLength(text) > 20; text = repl(value, "\\[(d|s)d([0-9]+)\\]")) {
			if (value.endsWith("[dd500]")) {
				value = value.substring(0, value.length()- "[dd500]".length());
			} else if (value.endsWith("[dd1000]")) {
				value = value.substring(0, value.length()- "[dd1000]".length());
			} else if (value.endsWith("[dd2000]")) {
				value = value.substring(0, value.length()- "[dd2000]".length());
			} else {
				value = value.substring(0, value.length()- 1);
			}
		}
		// The length is measured in the trimmed string with its tags still in it, so the caller
		// can cut the original at this index.
		return value.length();
	}

	/**
	 * Minutes are not wrapped into hours: 65123 gives {01:05.123}, and 3600000 gives {60:00.000}.
	 */
	private static String formatTime(int ms) {
		int second = (ms / 1000) % 60;
		int minute = (ms / 1000 / 60);
		ms %= 1000;
		return String.format("{%1$02d:%2$02d.%3$03d}", minute, second, ms);
	}

	/**
	 * Compiles the regex on every call and deletes all matches; callers use it to strip the pause
	 * tags.
	 */
	public static String repl(String source, String regex) {
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(source);
		return m.replaceAll("");
	}

	// 按各句文字长度分配总时长，生成带时间标签的歌词后解析
	public static List<LyricRow> loadLyrics(String lyrics, int duration) {
		if (cache != null) {
			// The key joins the text and the duration, so the same lyrics at another duration are
			// built and parsed again.
			List<LyricRow> array = cache.get(lyrics + "|" + duration);
			if (array != null) {
				return array;
			}
		}
		
		StringBuilder sb = new StringBuilder();
		List<String> list = splitLyricLines(lyrics, null);

		// These are prefix sums: weight[i] is the visible character count of all earlier pieces,
		// and times[i] is the pause-tag milliseconds of all earlier pieces.
		Integer weight[] = new Integer[list.size()];
		int times[] = new int[list.size()];
		int lyricLength = 0;
		int timeTagSum = 0;
		for (int i = 0, j = list.size(); i < j; i++) {
			weight[i] = lyricLength;
			// Plain char counts are used for timing here, unlike the TextLengthUtils measure used
			// for the 20 limit.
			lyricLength += repl(list.get(i), "\\[(d|s)d([0-9]+)\\]").length();
			times[i] = timeTagSum;
			timeTagSum += sumTagTimes(list.get(i), "\\[(d|s)d([0-9]+)\\]");
		}
		// This is the time left for text once all pause-tag milliseconds are taken out of the
		// duration.
		int textDuration = duration - timeTagSum;

		for (int i = 0, j = list.size(); i < j; i++) {
			// Start = chars before / all chars * textDuration + earlier tag time. For example,
			// with 10 chars before out of 40, textDuration 8000 and 500 of earlier tags, the start
			// is 2500. The long cast keeps the product from overflowing. Lines of tags only (lyricLength
			// 0) start at their earlier tag time.
			sb.append(
					formatTime((int) ((long) weight[i].intValue() * textDuration
							/ Math.max(lyricLength, 1))
							+ times[i])).append(
					repl(list.get(i), "\\[(d|s)d([0-9]+)\\]")).append("\n");
		}
		List<LyricRow> array = LyricParser.getInstance().parse(sb.toString());
		
		if (cache != null) {
			// Later calls with the same key receive this same list object.
			cache.put(lyrics + "|" + duration, array);
		}
		return array;
		
	}

	public static void clearCache() {
		if (cache != null) {
			cache.clear();
		}
	}
	
	/**
	 * Reads the number out of one tag, for example [dd500] gives 500. Both prefixes are three
	 * characters long, so one offset serves for either. An empty tag gives 0.
	 */
	private static int parseTagTime(String tag) {
		int tagTime = 0;
		if (StringUtils.isEmpty(tag)) {
			tagTime = 0;
		} else {
			int start = tag.indexOf("[dd");
			if(start < 0){
				start = tag.indexOf("[sd");
			}
			tagTime = NumberUtils.parseInt(tag.substring(start + "[dd".length(),tag.length() - "]".length()));
		}
		return tagTime;
	}

	/**
	 * Adds parseTagTime over every match, so "a[dd500]b[sd1000]" gives 1500. An exception ends the
	 * loop, and the sum gathered so far is returned.
	 */
	public static int sumTagTimes(String text, String regex) {
		if (StringUtils.isEmpty(text)) {
			return 0;
		} else {
			int timeSum = 0;
			try {
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(text);
				while (m.find()) {
					timeSum += parseTagTime(m.group());
				}
			} catch (Exception e) {
			}
			return timeSum;
		}
	}

	private static List<String> splitLyricLines(String srclyrics, String tagKey) {
		List<String> list = new ArrayList<String>();
		if (StringUtils.isEmpty(srclyrics)) {
			return list;
		}
		// Counts characters in that range by deleting them and comparing lengths. The same is then
		// done for ASCII letters.
		String clone = srclyrics.replaceAll("[\u4e00-\u9fa5]", "");
		//中文字符
		int chinese = srclyrics.length() - (clone != null ? clone.length() : 0);
		clone = srclyrics.replaceAll("[a-zA-Z]", "");
		//英文字符
		int english = srclyrics.length() - (clone != null ? clone.length() : 0);
		
		//reg1 为中文分句符号，否则为英文分句符号
		String reg1 = "[\\s+?,;!？，；。！\n]";
		String reg2 = "[?,;!.\n]";
		String reg = null;
		// The separator set follows whichever script has more characters; a tie takes the English
		// set. Only the Chinese set splits on whitespace, and only the English set splits on '.'.
		if (chinese > english) {
			//中文
			reg = reg1;
		} else {
			//英文
			reg = reg2;
		}
		// Separators are dropped. Empty pieces from adjacent separators are skipped by the
		// isNotEmpty check below.
		String[] lyrics = srclyrics.split(reg);
		for (String str : lyrics) {
			String lyric = str;			
			// Peels leading chunks that fit the limit off a long piece until the rest fits. The
			// rest is kept only if it is non-empty.
			do {
				if (TextLengthUtils.getLength(repl(lyric, "\\[(d|s)d([0-9]+)\\]")) > 20) {
					int vLen = visibleLength(lyric);
					list.add(lyric.substring(0, vLen));
					lyric = lyric.substring(vLen,lyric.length());
				} else {
					if (StringUtils.isNotEmpty(lyric)) {
						list.add(lyric);
					}
					break;
				}
			} while (true);
		}
		return list;
	}

}
