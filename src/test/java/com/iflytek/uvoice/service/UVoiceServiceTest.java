/*
 * Drives a paid order through the app's background service: it logs in, creates a 120-character
 * order on the test server and marks it paid, opens the home screen, then runs the services that
 * screen started. A local broadcast receiver collects each synthesis-success result. The test
 * first checks that the cached works list holds the one new work, still synthesizing. It then
 * waits for the broadcast to carry that work finished, with a .wav audio URL.
 */
package com.iflytek.uvoice.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.iflytek.domain.session.UserSession;
import com.iflytek.uvoice.ServerSteps;
import com.iflytek.uvoice.helper.SpeakerCache;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.res.HometabActivity;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** At start the service syncs a logged-in user's works and watches the synthesizing ones until done (badge on home). */
@RunWith(RobolectricTestRunner.class)
public class UVoiceServiceTest {

	@Test
	public void syncsWorksAndReportsSynthesisDone() throws Exception {
		ServerSteps.login("13800000035");
		// 120 characters: the stand-in takes 9 s to synthesize them
		Pay_order_genResult order = ServerSteps.newOrder("同步的作品", new String(new char[30]).replace("\0", "你好世界"));
		// The order is marked paid on the server before any screen or service starts, so the first
		// works sync already sees it.
		ServerSteps.testPath("/test/mark_paid", "{\"pay_order_id\":\"" + order.payOrder.id + "\"}");
		final List<User_works_qry_singleResult> done = new ArrayList<User_works_qry_singleResult>();
		// Registered before the home screen is built, so no success broadcast sent while the
		// services run can be missed.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				done.add((User_works_qry_singleResult) intent.getSerializableExtra("key_audio_synth_result"));
			}
		}, new IntentFilter("action_audio_synth_success"));

		// Building the home screen is what starts the service that runStartedServices then runs.
		HometabActivity home = Robolectric.buildActivity(HometabActivity.class).setup().get();
		ServerSteps.runStartedServices();
		String user = UserSession.getInstance().getUserId();
		// loadWorksList is called twice because it can give null until the first sync writes the
		// cache; size() == 1 means exactly the one new work.
		assertTrue(ServerSteps.waitFor(() -> SpeakerCache.loadWorksList(user) != null && SpeakerCache.loadWorksList(user).size() == 1));
		assertEquals(order.payOrder.works_id, SpeakerCache.loadWorksList(user).userWorksList.get(0).id);
		// Checked before waiting for the broadcast, since right after the sync the 9 s synthesis
		// is still running.
		assertTrue(SpeakerCache.loadWorksList(user).userWorksList.get(0).synthIng());
		assertTrue(ServerSteps.waitFor(() -> !done.isEmpty()));
		// The broadcast result wraps the work in user_works; its id must equal the order's
		// works_id.
		assertEquals(order.payOrder.works_id, done.get(0).user_works.id);
		assertTrue(done.get(0).user_works.synthSuccess());
		assertTrue(done.get(0).user_works.audio_url.endsWith(".wav"));
		// the home screen shows the new-works badge
		assertEquals(View.VISIBLE, home.findViewById(R.id.tab_4_newmsg).getVisibility());
	}
}
