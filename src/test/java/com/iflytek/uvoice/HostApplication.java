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

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The host's part under Robolectric (robolectric.properties names this class): before the app's own onCreate,
 * storage is mounted, bindService reaches a created PlayerService, every media source plays for 3 s, and https
 * trusts the API stand-in's certificate (its file named by the system property api.cert, see pom.xml).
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
		try (InputStream in = new FileInputStream(System.getProperty("api.cert"))) {
			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			trusted.load(null, null);
			trusted.setCertificateEntry("api", CertificateFactory.getInstance("X.509").generateCertificate(in));
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trusted);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(null, tmf.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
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
