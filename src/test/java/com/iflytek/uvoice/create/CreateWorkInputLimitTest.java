/*
 * Opens the create screen as a signed-in user, overfills the text and the work name, and checks
 * where each one stops, that pause tags are not counted, and which input shows a toast.
 */
package com.iflytek.uvoice.create;

import android.widget.EditText;

import com.iflytek.uvoice.ServerSteps;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** EditTextLimitFilter's counting: the create text stops at 20000 with pause tags not counted; a work's name at 25, with a tip. */
@RunWith(RobolectricTestRunner.class)
public class CreateWorkInputLimitTest {

	@Test
	public void inputIsCutAtItsLimit() throws Exception {
		// Signing in first lets create open the name dialog directly instead of the login screen.
		ServerSteps.login("13800000040");
		CreateWorkActivity a = CreateWorkActivityTest.open(CreateWorkActivityTest.make(CreateWorkActivityTest.speaker("v01", "小燕"), null));
		EditText edit = (EditText) a.findViewById(R.id.edittext);
		// 20010 NUL characters replaced with one character each; the filter cuts them to 20000.
		edit.setText(new String(new char[20010]).replace("\0", "字"));
		assertEquals(20000, edit.length());
		edit.setSelection(edit.length());
		// At the limit a pause tag can still be added because tags are not counted, while the
		// extra character is dropped: 20000 plus 5 for the tag.
		a.findViewById(R.id.secd).performClick();
		edit.getText().append("多");
		assertEquals(20000 + "[1秒]".length(), edit.length());
		assertEquals("20000字", CreateWorkActivityTest.text(a, R.id.text_counter));
		assertNull("the create screen shows its own counter, no tip", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.right_tv).performClick();
		EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name_edit);
		// Thirty characters are cut to 25, and here the cut shows a toast.
		name.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
		assertEquals(25, name.length());
		assertEquals("最多输入25字", ShadowToast.getTextOfLatestToast());
	}
}
