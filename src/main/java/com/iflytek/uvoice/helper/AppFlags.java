package com.iflytek.uvoice.helper;

/**
 * Application-level flags.
 * <p>
 * Use {@link #getInstance()} to access the singleton.
 */
public class AppFlags {
	private static AppFlags instance;

	public boolean enabled;
	public boolean visible;

	public static AppFlags getInstance() {
		if (instance == null) {
			instance = new AppFlags();
		}
		return instance;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public boolean getVisible() {
		return visible;
	}
}
