package com.iflytek.common.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.iflytek.base.utils.init.AppInitializer;

import java.io.File;

/**
 * The app's folders, all under its own external-files folder (its internal files folder when external
 * storage is not mounted). Every folder path ends with a separator and is created on first use.
 */
public class AppConfigManager {

	private static AppConfigManager instance;

	private AppConfigManager() {
	}

	/**
	 * Created lazily under the class lock.
	 */
	public static synchronized AppConfigManager getInstance() {
		if (instance == null) {
			instance = new AppConfigManager();
		}
		return instance;
	}

	/** Creates the folder if missing; true if it is a writable folder. */
	public static boolean checkDirectory(String dir) {
		if (dir == null) {
			return false;
		}
		File file = new File(dir);
		if (!file.exists()) {
			// The mkdirs result is ignored; the check below decides.
			file.mkdirs();
		}
		return file.isDirectory() && file.canWrite();
	}

	/** External storage is present, maybe read-only. */
	public boolean isStorageAvailable() {
		String state = Environment.getExternalStorageState();
		// Read-only storage counts as available here, but not for StorageState.isReady or
		// isStorageWritable.
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public boolean isStorageWritable() {
		// Checks the folder actually used as root, which may be the internal files folder.
		return StorageState.isReady() && root(context()).canWrite();
	}

	/** Distribution channel from the manifest meta-data "channel"; "" if none. */
	public String getChannel() {
		Context context = context();
		try {
			// Needs AppInitializer.init first; context() is null before it.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A numeric meta-data value comes back as its string form, e.g. 100 gives "100".
			Object channel = info.metaData == null ? null : info.metaData.get("channel");
			return channel == null ? "" : String.valueOf(channel);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Picked and cropped images. */
	public String getImageDir() {
		return dir(context(), "image");
	}

	/** Edited images while a video is made. */
	public String getImageCacheDir() {
		return dir(context(), "imagecache");
	}

	/** Synthesized speech audio. */
	public String getCacheDir() {
		return dir(context(), "cache");
	}

	/** Background music, for playback and selection. */
	public String getCachePath() {
		return dir(context(), "bgmusic");
	}

	/** Downloaded works audio. */
	public String getWorksAudioDir() {
		return dir(context(), "works");
	}

	/** Video template material packages. */
	public String getMaterialDir(Context context) {
		return dir(context, "material");
	}

	public String getTempDir() {
		return dir(context(), "temp");
	}

	/**
	 * Null until AppInitializer.init runs; the folder getters then throw NullPointerException.
	 */
	private static Context context() {
		return AppInitializer.getInstance().getContext();
	}

	private static File root(Context context) {
		// External files folder only when mounted read-write; getExternalFilesDir may still return
		// null, and then the internal files folder is used.
		File root = StorageState.isReady() ? context.getExternalFilesDir(null) : null;
		return root != null ? root : context.getFilesDir();
	}

	private static String dir(Context context, String name) {
		File dir = new File(root(context), name);
		// Result ignored: the path is returned even if the folder could not be made.
		dir.mkdirs();
		// The trailing separator lets callers append a file name: "image" gives "<root>/image/".
		return dir.getAbsolutePath() + File.separator;
	}
}
