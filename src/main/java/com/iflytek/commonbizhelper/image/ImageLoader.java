/*
 * Loads images on a two-thread background pool and shows them on a SimpleDraweeView, reporting to
 * an optional ControllerListener. Each public entry turns its input into a Uri. The private load
 * tags the view, clears it and hands decoding to the pool, and decode opens an HTTP connection, a
 * raw resource or a file depending on the scheme. The bitmap is posted back to the main thread and
 * applied only if the view's tag still equals that Uri. init must run before any load, because the
 * pool, the main handler and the context are all set there.
 */
package com.iflytek.commonbizhelper.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.uvoice.ckvideoshow.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：网络图片、本地文件和res/raw资源，在后台解码后显示到SimpleDraweeView上。
 * Each load tags the view with its Uri under R.id.ic__uri; the view shows its placeholder until the image
 * arrives, and keeps it when loading fails.
 */
public class ImageLoader {
	private static Context appContext;
	private static ExecutorService executor;
	private static Handler mainHandler;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
		executor = Executors.newFixedThreadPool(2);
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/** A URL or a file path; a null or empty url leaves the placeholder. */
	public static void loadImage(SimpleDraweeView view, String url) {
		loadImage(view, url, null);
	}

	public static void loadImage(SimpleDraweeView view, String url, ControllerListener<? super ImageInfo> listener) {
		if (TextUtils.isEmpty(url)) {
			view.setTag(R.id.ic__uri, null);
			view.setImageDrawable(null);
			return;
		}
		// A leading slash marks an absolute file path, so "/sdcard/a.png" becomes a file Uri,
		// while any other string is parsed as a Uri as is.
		load(view, url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url), listener);
	}

	public static void loadLocalImage(SimpleDraweeView view, String path) {
		load(view, Uri.fromFile(new File(path)), null);
	}

	/** A GIF from res/raw: its first frame is shown. */
	public static void load(SimpleDraweeView view, int resId) {
		// Builds an android.resource Uri whose last path segment is the id, which decode parses
		// back to an integer.
		load(view, new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
				.authority(appContext.getPackageName()).appendPath(String.valueOf(resId)).build(), null);
	}

	private static void load(final SimpleDraweeView view, final Uri uri, final ControllerListener<? super ImageInfo> listener) {
		// The tag is set before the work starts, so a later load on the same view replaces it and
		// this load's result is then dropped.
		view.setTag(R.id.ic__uri, uri);
		view.setImageDrawable(null);
		final String id = uri.toString();
		if (listener != null) {
			listener.onSubmit(id, null);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				Throwable error = null;
				try {
					bitmap = decode(uri);
				} catch (Exception e) {
					error = e;
				}
				final Bitmap result = bitmap;
				// BitmapFactory returns null instead of throwing on undecodable data, so this
				// exception gives onFailure a cause in that case; after a successful decode it is
				// built but not used.
				final Throwable failure = error != null ? error : new IOException("cannot decode " + uri);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// 视图已被复用去加载别的图片
						if (!uri.equals(view.getTag(R.id.ic__uri))) {
							return;
						}
						// On failure the cleared view is left as it is and only the listener is
						// told.
						if (result == null) {
							if (listener != null) {
								listener.onFailure(id, failure);
							}
							return;
						}
						view.setImageBitmap(result);
						if (listener != null) {
							// The ImageInfo reports only the decoded bitmap's width and height.
							listener.onFinalImageSet(id, new ImageInfo() {
								@Override
								public int getWidth() {
									return result.getWidth();
								}

								@Override
								public int getHeight() {
									return result.getHeight();
								}
							}, null);
						}
					}
				});
			}
		});
	}

	private static Bitmap decode(Uri uri) throws IOException {
		String scheme = uri.getScheme();
		InputStream in;
		HttpURLConnection conn = null;
		if ("http".equals(scheme) || "https".equals(scheme)) {
			conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
			// Connect and each read time out after 15000 ms; the resulting exception is caught in
			// load and passed to onFailure.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			in = conn.getInputStream();
		} else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
			in = appContext.getResources().openRawResource(Integer.parseInt(uri.getLastPathSegment()));
		} else {
			in = new FileInputStream(uri.getPath());
		}
		// The stream is closed and the connection dropped whether decoding returns a bitmap,
		// returns null or throws.
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
