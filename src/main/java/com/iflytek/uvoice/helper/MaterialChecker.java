/*
 * Collects the edit_ref of each image material that has no user crop and no file at its hashed
 * render path, then downloads them one by one on SpeakerCache's background thread. Each success,
 * the first failure and the final completion are posted to the main thread as
 * onMaterialPathChanged, onLoadError and onRetry. A failure ends the run, so later refs are not
 * fetched. cancel stops both the loop and any callback still queued.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iflytek.common.config.AppConfigManager;
import com.iflytek.common.util.HashUtils;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.VideoTemplate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Makes sure every image the render needs is on disk: the user's crop for a replaced image, otherwise
 * a local copy of the template image (edit_ref), downloaded when missing.
 */
public class MaterialChecker {

	public interface MaterialCheckListener {
		void onMaterialPathChanged(String renderMaterialPath, String ref);

		void onRetry();

		void onLoadError();
	}

	private final VideoTemplate template;
	private final MaterialCheckListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Read on the download thread between files and inside each posted callback, so writes from
	 * another thread must be visible there.
	 */
	private volatile boolean canceled;

	public MaterialChecker(VideoTemplate template, MaterialCheckListener l) {
		this.template = template;
		this.listener = l;
	}

	/**
	 * @return false when everything is present; true when downloads were started
	 */
	public boolean check(Context ctx) {
		final ArrayList<String> missing = new ArrayList<String>();
		if (template.materials != null) {
			for (Material m : template.materials) {
				if (m instanceof ImageMaterial && TextUtils.isEmpty(((ImageMaterial) m).mDesImgPath)
						&& !TextUtils.isEmpty(m.edit_ref) && !new File(renderPath(m.edit_ref)).isFile()) {
					missing.add(m.edit_ref);
				}
			}
		}
		if (missing.isEmpty()) {
			return false;
		}
		// Reset here so that a checker cancelled earlier can run again.
		canceled = false;
		SpeakerCache.runInBackground(new Runnable() {
			@Override
			public void run() {
				for (final String ref : missing) {
					if (canceled) {
						return;
					}
					final String path = renderPath(ref);
					if (!download(ref, path)) {
						post(new Runnable() {
							@Override
							public void run() {
								listener.onLoadError();
							}
						});
						return;
					}
					post(new Runnable() {
						@Override
						public void run() {
							listener.onMaterialPathChanged(path, ref);
						}
					});
				}
				post(new Runnable() {
					@Override
					public void run() {
						listener.onRetry();
					}
				});
			}
		});
		return true;
	}

	public void cancel() {
		canceled = true;
		// Removing queued callbacks keeps results already posted from arriving after cancel; the
		// wrapper in post covers anything posted later.
		handler.removeCallbacksAndMessages(null);
	}

	private void post(final Runnable r) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!canceled) {
					r.run();
				}
			}
		});
	}

	private static String renderPath(String ref) {
		return AppConfigManager.getInstance().getImageDir() + HashUtils.hash(ref);
	}

	private static boolean download(String url, String path) {
		File target = new File(path);
		File tmp = new File(path + ".temp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != 200) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			out = null;
			// Downloading into a .temp file and renaming it means a partial download never sits at
			// the render path. The finally block deletes the temp file, which after a successful
			// rename no longer exists.
			return tmp.renameTo(target);
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception ignored) {
			}
			if (conn != null) {
				conn.disconnect();
			}
			tmp.delete();
		}
	}
}
