package com.iflytek.base.utils.init;

import android.content.Context;

import com.iflytek.common.config.AppConfigManager;

/** Start-up set-up of the utilities: keeps the application context and creates the storage folders. */
public class AppInitializer {

	private static final AppInitializer INSTANCE = new AppInitializer();

	private Context context;

	private AppInitializer() {
	}

	public static AppInitializer getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// Application context, so no activity is held. Must be set before the calls below, which
		// read it through getContext.
		this.context = context.getApplicationContext();
		AppConfigManager config = AppConfigManager.getInstance();
		// Called only for their side effect: each getter creates its folder.
		config.getCacheDir();
		config.getCachePath();
		config.getWorksAudioDir();
		config.getImageDir();
		config.getImageCacheDir();
		config.getTempDir();
		config.getMaterialDir(this.context);
	}

	/** The application context for the utilities that take none (null before init). */
	public Context getContext() {
		return context;
	}
}
