package com.iflytek.uvoice.helper;

/**
 * Application-level flags.
 * <p>
 * Use {@link #getInstance()} to access the singleton.
 */
public class AppFlags {
	private static AppFlags instance;

	public boolean newAudioWorks;
	public boolean newVideoWorks;

	/**
	 * Created lazily on first call; both flags start false until a caller sets them.
	 */
	public static AppFlags getInstance() {
		if (instance == null) {
			instance = new AppFlags();
		}
		return instance;
	}

	public boolean hasNewAudioWorks() {
		return newAudioWorks;
	}

	public boolean hasNewVideoWorks() {
		return newVideoWorks;
	}
}
