package com.iflytek.domain.manager;

import com.iflytek.uvoice.helper.LyricsCache;

/**
 * Drops the in-memory caches when the app releases resources.
 */
public class CacheManager {

	/**
	 * Eager singleton, so getInstance needs no locking.
	 */
	private static final CacheManager instance = new CacheManager();

	public static CacheManager getInstance() {
		return instance;
	}

	public void clear() {
		LyricsCache.clear();
	}
}
