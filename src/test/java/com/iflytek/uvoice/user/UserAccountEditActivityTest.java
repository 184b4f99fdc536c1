/*
 * Opens the account screen for a logged-in user and checks that it shows the masked nickname and
 * the full phone number. It then confirms logout in the dialog. The screen must finish and the
 * session must stay logged out even after init(a) reloads it.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.widget.TextView;

import com.iflytek.domain.session.UserSession;
import com.iflytek.uvoice.ServerSteps;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

/** Account edit: the account shows the user; logging out ends the session and closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountEditActivityTest {

	@Test
	public void showsAccountAndLogsOut() throws Exception {
		ServerSteps.login("13800000033");
		Activity a = Robolectric.buildActivity(UserAccountEditActivity.class).setup().get();
		assertEquals("138****0033", ((TextView) a.findViewById(R.id.account_nickname)).getText().toString());
		assertEquals("13800000033", ((TextView) a.findViewById(R.id.account_phone)).getText().toString());
		a.findViewById(R.id.account_logout).performClick();
		// Logout only ends the session once dlg_ok in the confirm dialog is clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
		// Checked with no waitFor, so finishing happens synchronously on confirm.
		assertTrue(a.isFinishing());
		assertFalse(UserSession.getInstance().isLogin());
		// also on the next launch
		UserSession.getInstance().init(a);
		assertFalse(UserSession.getInstance().isLogin());
	}
}
