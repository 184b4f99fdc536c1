/*
 * Starts HometabActivity under Robolectric through start(), which also runs the looper for a
 * second with HostApplication.runLooper so startup requests such as the update check are answered
 * before any assertion. The tests then drive the two bottom tabs, the create button, and the
 * new-works badge that a local broadcast and AppFlags control. They also cover the two tips whose
 * state is kept in shared preferences, back-to-exit, the update dialog, and push registration as
 * seen in the log. AppFlags is a shared singleton, so the first test clears its flags before and
 * after use.
 */
package com.iflytek.uvoice.res;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.uvoice.HostApplication;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.helper.AppFlags;
import com.iflytek.uvoice.service.UVoiceService;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: tab shell, create button, new-works badge, tips, back-to-exit, startup update check and push. */
@RunWith(RobolectricTestRunner.class)
public class HometabActivityTest {

	/**
	 * Returns the controller rather than the activity so a test can later deliver a new intent
	 * with newIntent.
	 */
	private static ActivityController<HometabActivity> start() throws InterruptedException {
		ActivityController<HometabActivity> c = Robolectric.buildActivity(HometabActivity.class).setup();
		HostApplication.runLooper(1000);
		return c;
	}

	@Test
	public void tabsCreateBadgeAndTips() throws Exception {
		// Both flags are cleared first because AppFlags is a singleton and an earlier test may
		// have left one set, which would show the badge at start.
		AppFlags.getInstance().newAudioWorks = false;
		AppFlags.getInstance().newVideoWorks = false;
		ActivityController<HometabActivity> c = start();
		HometabActivity a = c.get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.home_tab_viewpager);
		View badge = a.findViewById(R.id.tab_4_newmsg);
		// The pager has two pages: index 0 behind tab_1_tx and index 1, "mine", behind tab_4_tx.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.GONE, badge.getVisibility());

		// a finished synthesis shows the badge while "mine" is not in front; opening "mine" clears it
		LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("action_audio_synth_success"));
		// Local broadcasts are delivered through the main looper, so it is drained before the
		// badge is read.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, badge.getVisibility());
		a.findViewById(R.id.tab_4_tx).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.GONE, badge.getVisibility());
		a.findViewById(R.id.tab_1_tx).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals("flag kept until handled", View.VISIBLE, badge.getVisibility());
		// The flag set by the broadcast is cleared by hand so it does not leak into later tests.
		AppFlags.getInstance().newAudioWorks = false;

		// "go home" paths switch to "mine"
		c.newIntent(new Intent(a, HometabActivity.class).putExtra("key_switch_tab_mine", true));
		assertEquals(1, pager.getCurrentItem());

		a.findViewById(R.id.create_btn).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CreateWorkActivity.class.getName(), next.getComponent().getClassName());
		// The create button sends fromtype 1; the works and anchor screens tested in these files
		// send 2 and 4.
		assertEquals(1, next.getIntExtra("fromtype", 0));

		View audioTip = a.findViewById(R.id.rl_audio_tip);
		View serviceTip = a.findViewById(R.id.rl_service_tip);
		// The tips come one after another: closing the audio tip reveals the service tip and
		// writes key_service_tip as false. Because the read below defaults to true, the assertion
		// fails if the key was never written.
		audioTip.performClick();
		assertEquals(View.GONE, audioTip.getVisibility());
		assertEquals(View.VISIBLE, serviceTip.getVisibility());
		assertFalse(a.getSharedPreferences("video_service_tip", 0).getBoolean("key_service_tip", true));
		serviceTip.performClick();
		assertEquals(View.GONE, serviceTip.getVisibility());
	}

	@Test
	public void backTwiceExits() throws Exception {
		HometabActivity a = start().get();
		// The first back press only shows the toast; the second finishes the activity and stops
		// UVoiceService.
		a.onBackPressed();
		assertEquals("再按一次退出配音秀", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
		// getNextStoppedService reads the application's record of stopService calls, so the stop
		// is checked at the application level.
		Intent stopped = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(UVoiceService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void startupChecksUpdateAndRegistersPush() throws Exception {
		// the installed version equals the server's: no prompt, the update info is cleared
		start();
		// Shown dialogs include dismissed ones, so any ConfirmDialog at all fails the test.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof ConfirmDialog);
		}
		assertNull(UVoiceApplication.getInstance().getAppCache().updateInfo);
		boolean pushed = false;
		// Push registration is seen only through its log line, which must name both startWork and
		// the api key; with the |= operator the flag stays true once any line matches.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			pushed |= item.msg.contains("startWork") && item.msg.contains("apiKey=uvoice_push_api_key");
		}
		assertTrue("push started with the manifest api_key", pushed);
	}

	@Test
	public void olderVersionOffersDownload() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// getInternalMutablePackageInfo changes the PackageInfo the shadow package manager hands
		// out, so setting versionName before start makes the installed app older than the server's
		// version.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.versionName = "0.9";
		HometabActivity a = start().get();
		Dialog d = null;
		for (Dialog x : ShadowDialog.getShownDialogs()) {
			// The loop keeps the last ConfirmDialog shown; if there is none, d stays null and the
			// next line throws.
			d = x instanceof ConfirmDialog ? x : d;
		}
		assertTrue(d.isShowing());
		assertNotNull(UVoiceApplication.getInstance().getAppCache().updateInfo);
		((TextView) d.findViewById(R.id.dlg_ok)).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.voiceapp.example/download/voiceapp.apk", view.getDataString());
		assertNull("onComplete clears the update info", UVoiceApplication.getInstance().getAppCache().updateInfo);
		// Accepting the download leaves the launcher open.
		assertFalse(a.isFinishing());
	}
}
