/*
 * Holds parsed lyric lines in one process-wide map. Every access is synchronized on the class, so
 * threads can share it, and a repeated put replaces the earlier list.
 */
package com.iflytek.uvoice.helper;

import com.iflytek.musicplayer.LrcLine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Parsed lyrics in memory, keyed by the text hash.
 */
public class LyricsCache {

	private static final HashMap<String, ArrayList<LrcLine>> cache = new HashMap<String, ArrayList<LrcLine>>();

	public static synchronized ArrayList<LrcLine> get(String key) {
		return cache.get(key);
	}

	public static synchronized void put(ArrayList<LrcLine> items, String key) {
		cache.put(key, items);
	}

	public static synchronized void clear() {
		cache.clear();
	}
}
