/*
 * Checks the settings list for a logged-in user. It has five entries. The first opens
 * CommonH5Activity with right_action 3. The fifth, 退出登录, ends the session after its confirm dialog
 * and drops out of the list, leaving four.
 */
package com.iflytek.uvoice.user.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.iflytek.domain.session.UserSession;
import com.iflytek.uvoice.ServerSteps;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings: contact us opens the H5 page; the logout entry shows only while logged in and removes itself. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void contactAndLogout() throws Exception {
		ServerSteps.login("13800000034");
		Activity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.settings_list);
		// Five entries only while logged in; the logout entry sits at index 4.
		assertEquals(5, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent h5 = shadowOf(a).getNextStartedActivity();
		assertEquals(CommonH5Activity.class.getName(), h5.getComponent().getClassName());
		// The default of 0 means a missing extra fails the check against 3.
		assertEquals(3, h5.getIntExtra("right_action", 0));

		assertEquals("退出登录", list.getAdapter().getItem(4));
		list.performItemClick(null, 4, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
		assertFalse(UserSession.getInstance().isLogin());
		// Checked at once, with no waitFor, so the adapter drops the logout entry synchronously on
		// confirm.
		assertEquals(4, list.getAdapter().getCount());
	}
}
