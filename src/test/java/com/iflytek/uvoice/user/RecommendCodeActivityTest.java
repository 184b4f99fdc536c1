/*
 * Logs in one user only to read its id, then switches to a second user and submits codes on the
 * recommend screen. The unknown code "nobody" must give the 推荐码无效 toast and leave the screen open.
 * The first user's id must then close the screen with RESULT_OK.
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

/** A friend's recommend code (the user id RecommendFdsActivity shares) is accepted once; RESULT_OK tells Mine to refresh coins. */
@RunWith(RobolectricTestRunner.class)
public class RecommendCodeActivityTest {

	@Test
	public void submitsFriendsCode() throws Exception {
		ServerSteps.login("13800000031");
		// Read before the second login replaces the session's user.
		String friend = UserSession.getInstance().getUserId();
		ServerSteps.login("13800000032");
		Activity a = Robolectric.buildActivity(RecommendCodeActivity.class).setup().get();
		EditText code = (EditText) a.findViewById(R.id.recommend_code);
		code.setText("nobody");
		a.findViewById(R.id.recommend_submit).performClick();
		// The toast comes only after the server answers, hence the wait.
		assertTrue(ServerSteps.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("推荐码无效", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		code.setText(friend);
		a.findViewById(R.id.recommend_submit).performClick();
		assertTrue(ServerSteps.waitFor(() -> a.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
