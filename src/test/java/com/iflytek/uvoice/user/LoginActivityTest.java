/*
 * Takes the login screen through its empty-phone check and a successful phone-and-code login. It
 * then checks the session's masked caller name and zero coins, and that after logout a call to
 * init(a) still yields the same caller name, read back from storage.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.widget.EditText;

import com.iflytek.domain.session.UserSession;
import com.iflytek.uvoice.ServerSteps;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Log in with a phone number; the session keeps the user and the screen closes with RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void logsInWithPhone() throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// no phone: stays, asks for it
		a.findViewById(R.id.login_btn).performClick();
		// Read straight after the click, with no waitFor, so the empty-phone check needs no server
		// answer.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		((EditText) a.findViewById(R.id.login_phone)).setText("13800000016");
		((EditText) a.findViewById(R.id.login_code)).setText("1234");
		a.findViewById(R.id.login_btn).performClick();
		// The login request answers asynchronously; the activity finishing is the sign it
		// succeeded.
		assertTrue(ServerSteps.waitFor(() -> a.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		UserSession session = UserSession.getInstance();
		assertTrue(session.isLogin());
		// The caller name hides the middle four digits: 13800000016 becomes 138****0016.
		assertEquals("138****0016", session.getCallerName());
		assertEquals(0, session.getCoinCount());
		// kept for the next launch
		session.logout();
		session.init(a);
		assertEquals("138****0016", session.getCallerName());
	}
}
