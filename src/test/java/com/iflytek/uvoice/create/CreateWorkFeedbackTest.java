/*
 * Opens the create screen with an anchor, taps its help button and checks the CommonH5Activity
 * intent it starts: a help URL whose query holds non-empty app_version and channel, the help
 * title, right_action 2 and the feedback label.
 */
package com.iflytek.uvoice.create;

import android.app.Activity;
import android.content.Intent;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The create screen's help opens the help page (app version and channel in the query) with a "反馈" action. */
@RunWith(RobolectricTestRunner.class)
public class CreateWorkFeedbackTest {

	@Test
	public void opensHelpWithFeedback() {
		Speaker s = new Speaker();
		s.speaker_no = "v01";
		s.speaker_name = "小明";
		// Null and 0 fill the other newIntent arguments, leaving only the anchor set.
		Intent intent = CreateWorkActivity.newIntent(RuntimeEnvironment.getApplication(), null, s, null, 0, null, null);
		Activity a = Robolectric.buildActivity(CreateWorkActivity.class, intent).setup().get();
		a.findViewById(R.id.feedback).performClick();
		Intent h5 = shadowOf(a).getNextStartedActivity();
		assertEquals(CommonH5Activity.class.getName(), h5.getComponent().getClassName());
		String link = h5.getStringExtra("link_url");
		// The pattern allows any values for the two parameters but requires them in this order and
		// requires no others.
		assertTrue(link, link.matches("http://m\\.voiceapp\\.example/help\\?app_version=[^&]+&channel=[^&]+"));
		assertEquals(a.getString(R.string.create_help), h5.getStringExtra("title"));
		assertEquals(2, h5.getIntExtra("right_action", 0));
		assertEquals("反馈", h5.getStringExtra("righttv_text"));
	}
}
