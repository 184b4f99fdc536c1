package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.common.util.PreferenceHelper;
import com.iflytek.uvoice.ServerSteps;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.user.settings.SettingsActivity;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab's header, coin balance (and its sync) and menu, login-gated entries. */
@RunWith(RobolectricTestRunner.class)
public class MineTabFragmentTest {
	/**
	 * The home screen under test, set by openMineTab.
	 */
	private Activity a;

	/** The home screen switched to the mine tab, as "go home" paths do. */
	private void openMineTab() {
		ActivityController<HometabActivity> c = Robolectric.buildActivity(HometabActivity.class).setup();
		// The tab switch arrives through newIntent after setup, as when a running home screen is
		// brought back.
		c.newIntent(new Intent().putExtra("key_switch_tab_mine", true));
		a = c.get();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedOutEntriesAskForLoginThenGoOn() throws Exception {
		openMineTab();
		assertEquals("未登录", text(R.id.caller));
		assertEquals(View.GONE, a.findViewById(R.id.shengbi).getVisibility());
		// settings needs no login
		assertEquals(SettingsActivity.class.getName(), nextOf(6));
		// recommend friends: its dot goes on the first tap, even without login
		((ListView) a.findViewById(R.id.tablist)).performItemClick(null, 4, 0);
		// The preference defaults to true, so false means the tap cleared the dot.
		assertFalse(PreferenceHelper.getPreferences(a, "recommend_make_coin").getBoolean("key_make_coin", true));
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// works needs login: Login first, then My Works once logged in
		((ListView) a.findViewById(R.id.tablist)).performItemClick(null, 1, 0);
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The session is logged in before RESULT_OK is delivered, as LoginActivity would leave it,
		// so the pending works entry goes on.
		ServerSteps.login("13800000027");
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertEquals(MyWorksActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void showsAccountAndRefreshedCoins() throws Exception {
		// Coins are added before login, so the first header already shows 30.
		ServerSteps.testPath("/test/add_coins", "{\"phone\":\"13800000028\",\"coins\":30}");
		ServerSteps.login("13800000028");
		openMineTab();
		assertEquals("138****0028", text(R.id.caller));
		assertEquals("声币：30", text(R.id.shengbi));
		// coins change on the server; showing the tab asks the service, whose broadcast updates the header
		ServerSteps.testPath("/test/add_coins", "{\"phone\":\"13800000028\",\"coins\":20}");
		ServerSteps.runStartedServices();
		// The 30 coins at login plus 20 added on the server give 50.
		assertTrue(ServerSteps.waitFor(() -> "声币：50".equals(text(R.id.shengbi))));
		assertEquals(RechargeActivity.class.getName(), nextOf(2));
		assertEquals(ConsumptionRecordActivity.class.getName(), nextOf(3));
		assertEquals(RecommendFdsActivity.class.getName(), nextOf(4));
		assertEquals(RecommendCodeActivity.class.getName(), nextOf(5));
		assertEquals(SettingsActivity.class.getName(), nextOf(6));
	}

	/**
	 * Taps a menu row and returns the class it started; getNextStartedActivity consumes the
	 * intent, so each call sees only its own.
	 */
	private String nextOf(int row) {
		((ListView) a.findViewById(R.id.tablist)).performItemClick(null, row, 0);
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}
}
