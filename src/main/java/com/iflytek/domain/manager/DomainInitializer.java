package com.iflytek.domain.manager;

import android.content.Context;

import com.iflytek.network.request.RequestManager;

/**
 * Sets up the domain layer once, in the main process, after UserSession.init.
 */
public class DomainInitializer {

	private static final DomainInitializer instance = new DomainInitializer();

	private boolean initialized;

	public static DomainInitializer getInstance() {
		return instance;
	}

	/**
	 * @param debug debug/test mode; false in normal runs
	 */
	public synchronized void init(Context ctx, boolean debug) {
		if (initialized) {
			return;
		}
		// The flag is set first, and synchronized makes any later or concurrent call return
		// without redoing setup.
		initialized = true;
		// the download queue keeps the application context
		RequestManager.getInstance(ctx.getApplicationContext());
	}
}
