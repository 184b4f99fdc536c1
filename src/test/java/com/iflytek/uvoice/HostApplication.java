package com.iflytek.uvoice;

import android.content.ComponentName;
import android.os.Environment;

import com.iflytek.musicplayer.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/**
 * The host's part under Robolectric (robolectric.properties names this class): before the app's own onCreate,
 * storage is mounted, bindService reaches a created PlayerService, and every media source plays for 3 s.
 */
public class HostApplication extends UVoiceApplication {

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(3000, 10);
			}
		});
		PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
		Shadows.shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, PlayerService.class), service.onBind(null));
		super.onCreate();
	}

	/** Runs the main looper for about ms milliseconds, so that network answers arrive; the looper's clock moves along, so delayed messages come too. */
	public static void runLooper(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}
}
