/*
 * Drives the launcher activity under Robolectric and checks its first home tab, the
 * AudioTabFragment found among the activity's support fragments. waitForTabs polls by sleeping on
 * the wall clock and draining the main looper, so answers that arrive on background threads are
 * posted and handled before any assertion runs. The sample page tests reuse waitForTabs and
 * homeTab. Tests that change the static ApiConfig.baseUrl put it back in a finally block so later
 * tests reach the normal server. Two tests also check that no ConfirmDialogWithResult is left
 * showing once loading ends.
 */
package com.iflytek.uvoice.res;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iflytek.domain.config.ApiConfig;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

/** Home tab 0: one category tab and page per prog, video progs first, then the audio progs. */
@RunWith(RobolectricTestRunner.class)
public class AudioTabFragmentTest {

	/** Runs the main looper until the home tab shows count category tabs (10 s at most). */
	static View waitForTabs(HometabActivity a, int count) throws InterruptedException {
		// The fragment view is read once and returned to callers, who keep querying the same root;
		// a null homeTab result would throw here.
		View root = homeTab(a).getView();
		RadioGroup tabs = (RadioGroup) root.findViewById(R.id.tab_group);
		// The 10 s deadline uses real time, not the looper clock, because the answers come from
		// other threads; on timeout the loop just ends and the caller's assertions report the
		// shortfall.
		long end = System.currentTimeMillis() + 10000;
		while (tabs.getChildCount() < count && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			// Each pass sleeps 20 ms so network threads can progress, then runs whatever they
			// posted to the main looper, such as the callback that adds radio buttons.
			ShadowLooper.idleMainLooper();
		}
		// A last drain handles work posted during the final round, such as the pager update queued
		// after the last tab appears.
		ShadowLooper.idleMainLooper();
		return root;
	}

	/**
	 * Returns the first AudioTabFragment in the activity's fragment list, or null when none is
	 * attached.
	 */
	static AudioTabFragment homeTab(HometabActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof AudioTabFragment) {
				return (AudioTabFragment) f;
			}
		}
		return null;
	}

	@Test
	public void mergesVideoAndAudioProgs() throws Exception {
		HometabActivity a = Robolectric.buildActivity(HometabActivity.class).setup().get();
		// Four tabs are expected: the single video prog first, then three audio progs, in the
		// order the names array gives.
		View root = waitForTabs(a, 4);
		RadioGroup tabs = (RadioGroup) root.findViewById(R.id.tab_group);
		String[] names = {"热门视频", "促销广告", "节日祝福", "店铺通知"};
		assertEquals(names.length, tabs.getChildCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}
		ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof VideoSampleFragment);
		for (int i = 1; i < 4; i++) {
			assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i) instanceof SampleFragment);
		}
		// the wait dialog closes once both lists came
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// getShownDialogs also returns dialogs that were already dismissed, so only a
			// ConfirmDialogWithResult that is still showing fails the test.
			assertFalse(d instanceof com.iflytek.controlview.dialog.ConfirmDialogWithResult && d.isShowing());
		}
		// a checked tab turns the page
		((android.widget.RadioButton) tabs.getChildAt(2)).setChecked(true);
		// Checking the radio button at index 2 moves the pager to item 2, so tab order and page
		// order match one to one.
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void networkFailureShowsRetryView() throws Exception {
		// The base URL is static, so its value is saved here and put back in the finally block
		// below.
		String base = ApiConfig.baseUrl;
		ApiConfig.baseUrl = "http://127.0.0.1:1/api-mobile/"; // nothing listens there
		HometabActivity a;
		View root;
		try {
			a = Robolectric.buildActivity(HometabActivity.class).setup().get();
			root = homeTab(a).getView();
			long end = System.currentTimeMillis() + 10000;
			// The wait here is for the error view to exist at all, not for tabs, since the load
			// cannot succeed.
			while (root.findViewById(R.id.empty_image) == null && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}
		} finally {
			// The URL is restored before the retry below, so the second load reaches the normal
			// server and can succeed.
			ApiConfig.baseUrl = base;
		}
		TextView tip = (TextView) root.findViewById(R.id.empty_image);
		assertEquals(a.getString(R.string.net_fail_tip), tip.getText().toString());
		// While the error view shows, the layout holding the tabs and pager is hidden.
		assertEquals(View.GONE, root.findViewById(R.id.contentlayout).getVisibility());

		// a tap on the error view loads again
		((View) tip.getParent()).performClick();
		// The same root is checked after the retry, so the reload fills the existing fragment's
		// layout rather than a new one.
		waitForTabs(a, 4);
		assertEquals(4, ((RadioGroup) root.findViewById(R.id.tab_group)).getChildCount());
		assertEquals(View.VISIBLE, root.findViewById(R.id.contentlayout).getVisibility());
	}

	@Test
	public void failedAnswerClosesWaitAndShowsRetryView() throws Exception {
		// Unlike the previous test, the connection succeeds here and the failure arrives in the
		// answer, which covers the other error path.
		String base = ApiConfig.baseUrl;
		ApiConfig.baseUrl = base + "none_"; // the stand-in answers an unknown request with status 1
		try {
			HometabActivity a = Robolectric.buildActivity(HometabActivity.class).setup().get();
			final View root = homeTab(a).getView();
			// ServerSteps.waitFor returns whether the condition became true, so a timeout fails
			// the assertion.
			assertTrue(com.iflytek.uvoice.ServerSteps.waitFor(() -> root.findViewById(R.id.empty_image) != null));
		} finally {
			ApiConfig.baseUrl = base;
		}
		// This check runs after the URL is restored; the wait dialog must close on a failed answer
		// just as it does on success.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof com.iflytek.controlview.dialog.ConfirmDialogWithResult && d.isShowing());
		}
	}
}
