package com.iflytek.uvoice.helper;

import android.app.Application;

import com.iflytek.domain.config.ApiConfig;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.uvoice.ServerSteps;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.works.config.AppCfgSynthServerRequest;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** Config set at application start, kept across launches, and the synthesis servers fetched on demand. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigInitializerTest {

	@Test
	public void startSetsApiConfigAndKeepsSession() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// These values are set at application start, before any test code runs.
		assertEquals("https://m.voiceapp.example/api-mobile/", ApiConfig.baseUrl);
		assertEquals(app.getString(R.string.app_id), ApiConfig.appId);
		assertEquals("1.0", ApiConfig.version);
		assertTrue(ApiConfig.sessionId.length() > 0);

		// a first launch (statics outlive Robolectric's per-test application) makes a session and stores it;
		// the next launch reads the stored one instead of making a new one
		ApiConfig.sessionId = null;
		// With sessionId null, initConfig reads the stored session or makes and stores one. The
		// second call must give back the same one.
		AppConfigInitializer.initConfig(app);
		String session = ApiConfig.sessionId;
		ApiConfig.sessionId = null;
		AppConfigInitializer.initConfig(app);
		assertEquals(session, ApiConfig.sessionId);
	}

	@Test
	public void fetchesSynthServerPerSpeaker() throws Exception {
		// box is shared with the listener, which stores the result there.
		final HttpResult[] box = new HttpResult[1];
		App_cfg_synth_serverResult r = ServerSteps.call(new AppCfgSynthServerRequest(new HttpResponseListener() {
			@Override
			public void onResponse(HttpResult result, int errorCode) {
				box[0] = result;
			}
		}, "r01"), box);
		assertTrue(r.requestSuccess());
		assertEquals("http://tts2.voiceapp.example/tts", r.getServer("r01"));
		assertEquals("a speaker without its own server gets the general one", "http://tts.voiceapp.example/tts", r.getServer("v01"));
	}
}
