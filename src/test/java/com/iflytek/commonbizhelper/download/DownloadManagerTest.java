package com.iflytek.commonbizhelper.download;

import android.os.Environment;

import com.iflytek.common.config.AppConfigManager;
import com.iflytek.commonbizhelper.download.task.DownloadItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** DownloadManager fetches a file from the stand-in into its folder, continues a leftover .temp with a Range request, reports storage failures and skips a cancelled batch's queued items. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	private final List<String> events = new ArrayList<String>();
	private final DownloadListener listener = new DownloadListener() {
		public void onStart(DownloadBatch batch, DownloadExtra extra) {
		}

		public void onProgress(DownloadBatch batch, long finished, long total, DownloadExtra extra) {
		}

		public void onFinish(DownloadBatch batch, DownloadExtra extra) {
			events.add("finish");
		}

		public void onFailed(DownloadBatch batch, int failedType, DownloadExtra extra) {
			events.add("failed " + failedType);
		}
	};

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Starts item and waits (15 s at most) for its batch's outcome. */
	private String outcome(DownloadItem item) throws Exception {
		events.clear();
		DownloadManager.getInstance().startDownload(RuntimeEnvironment.getApplication(), item, listener, null);
		long end = System.currentTimeMillis() + 15000;
		while (events.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return events.toString();
	}

	/** Downloads url into the bg music folder as name (as BgMusicFragment does) and returns the file. */
	private File download(String id, String url, String name) throws Exception {
		DownloadItem item = new DownloadItem(id, url, name, AppConfigManager.getInstance().getCachePath());
		assertEquals("[finish]", outcome(item));
		File f = new File(item.getFilePath());
		assertFalse("temp file moved into place", new File(item.getFilePath() + ".temp").exists());
		return f;
	}

	@Test
	public void downloadsFile() throws Exception {
		String url = "http://m.voiceapp.example/files/audio/bgmusic/m01.wav";
		File f = download("m01", url, "m01.wav");
		assertArrayEquals(fetch(url), Files.readAllBytes(f.toPath()));
	}

	@Test
	public void resumesLeftoverTempFile() throws Exception {
		String url = "http://m.voiceapp.example/files/audio/bgmusic/m02.wav";
		byte[] remote = fetch(url);
		// the leftover holds the first half, with one byte marked: a continued download keeps it, a fresh one would not
		byte[] expected = remote.clone();
		expected[100] ^= 0x55;
		File temp = new File(AppConfigManager.getInstance().getCachePath() + "m02.wav.temp");
		FileOutputStream out = new FileOutputStream(temp);
		out.write(Arrays.copyOf(expected, remote.length / 2));
		out.close();
		File f = download("m02", url, "m02.wav");
		assertArrayEquals(expected, Files.readAllBytes(f.toPath()));
	}

	@Test
	public void reportsStorageFailures() throws Exception {
		String url = "http://m.voiceapp.example/files/audio/bgmusic/m03.wav";
		String dir = AppConfigManager.getInstance().getCachePath();
		// a folder that cannot be made (its parent is a file): code 2
		File blocker = new File(dir + "blocker");
		blocker.createNewFile();
		assertEquals("[failed 2]", outcome(new DownloadItem("m03", url, "m03.wav", blocker.getPath() + "/sub/")));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertEquals("[failed 1]", outcome(new DownloadItem("m03", url, "m03.wav", dir)));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("[failed 0]", outcome(new DownloadItem("m03", url, "m03.wav", dir)));
	}

	@Test
	public void cancelSkipsQueuedItems() throws Exception {
		final Object gate = new Object();
		String dir = AppConfigManager.getInstance().getCachePath();
		final List<com.iflytek.commonbizhelper.download.DownloadItem> items = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			// these hold the 3 download threads until the batch is cancelled
			items.add(new DownloadItem("b" + i, null, "b" + i, dir) {
				public String getCachePath() {
					synchronized (gate) {
						return null;
					}
				}
			});
		}
		DownloadItem queued = new DownloadItem("m04", "http://m.voiceapp.example/files/audio/bgmusic/m04.wav", "m04.wav", dir);
		items.add(queued);
		DownloadBatch batch = new DownloadBatch() {
			public List<com.iflytek.commonbizhelper.download.DownloadItem> getItems() {
				return items;
			}
		};
		synchronized (gate) {
			DownloadManager.getInstance().startDownload(RuntimeEnvironment.getApplication(), batch, listener, null);
			DownloadManager.getInstance().cancelDownload(batch);
		}
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		assertEquals(DownloadItem.STATUS_CANCELED, queued.status);
		assertFalse(new File(queued.getFilePath()).exists());
	}
}
