/*
 * Exercises My Works against the test server. A helper logs in, creates and pays a 240-character
 * order, then opens the screen. Two small helpers read rows of its recycler view and give null
 * while a row is not bound. One test follows a work from synthesizing, through a progress
 * percentage, to done, then plays and shares it. The other deletes the work in select mode, checks
 * that the adapter and the works cache are emptied, and that back first leaves select mode and
 * only then closes.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.iflytek.domain.session.UserSession;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.uvoice.ServerSteps;
import com.iflytek.uvoice.helper.MusicServiceHelper;
import com.iflytek.uvoice.helper.SpeakerCache;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My Works after payment with live synthesis state, play, share and delete a work. */
@RunWith(RobolectricTestRunner.class)
public class MyWorksActivityTest {
	/**
	 * Set by paidWorkAndOpen; the row helpers read from it, so that helper must run first in each
	 * test.
	 */
	private Activity a;

	/** A paid order for phone's user (240 characters: the stand-in synthesizes them in 15 s), then My Works as the payment screen opens it. */
	private Pay_order_genResult paidWorkAndOpen(String phone, String name) throws Exception {
		ServerSteps.login(phone);
		Pay_order_genResult order = ServerSteps.newOrder(name, new String(new char[60]).replace("\0", "你好世界"));
		ServerSteps.testPath("/test/mark_paid", "{\"pay_order_id\":\"" + order.payOrder.id + "\"}");
		// Built only after the order is marked paid, so the screen's first load already includes
		// the work.
		a = Robolectric.buildActivity(MyWorksActivity.class, new Intent().putExtra("LOC_VIDEO", 0)).setup().get();
		return order;
	}

	private View row(int pos) {
		RecyclerView list = (RecyclerView) a.findViewById(R.id.refresh_list_xrv);
		// findViewHolderForAdapterPosition gives null until the row is bound, which is why callers
		// wrap row(0) in waitFor.
		RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(pos);
		return h == null ? null : h.itemView;
	}

	private String rowText(int pos, int id) {
		View r = row(pos);
		return r == null ? null : ((TextView) r.findViewById(id)).getText().toString();
	}

	@Test
	public void showsPaidWorkSynthesizingUntilDone() throws Exception {
		paidWorkAndOpen("13800000017", "合成中的作品");
		assertEquals("我的作品", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertTrue(ServerSteps.waitFor(() -> row(0) != null));
		assertEquals("合成中的作品", rowText(0, R.id.works_name));
		// The state text is passed as the failure message so a failed check shows what the row
		// said.
		assertTrue(rowText(0, R.id.works_state), rowText(0, R.id.works_state).startsWith("合成中"));
		// not ready: play gives a toast
		row(0).findViewById(R.id.works_play).performClick();
		assertEquals(a.getString(R.string.works_synthing), ShadowToast.getTextOfLatestToast());

		// the service watches the work and its broadcasts move the row to done
		ServerSteps.runStartedServices();
		// The pattern accepts 合成中 followed by 1 to 99 percent, e.g. "合成中 42%"; "合成中 0%" and "合成中
		// 100%" don't match, so a real progress update must arrive before completion.
		assertTrue(ServerSteps.waitFor(() -> rowText(0, R.id.works_state).matches("合成中 [1-9][0-9]?%")));
		assertTrue(ServerSteps.waitFor(() -> "已合成".equals(rowText(0, R.id.works_state))));

		// play the finished work
		row(0).findViewById(R.id.works_play).performClick();
		// A finished work's play button hands a MediaSource to the player service.
		assertTrue(MusicServiceHelper.getPlayerService().getCurrentItem() instanceof MediaSource);
		// share it
		row(0).findViewById(R.id.works_share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the work name, a newline, then the synthesized text, which begins
		// with 你好世界 repeated.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("合成中的作品\n你好世界你好世界"));
	}

	@Test
	public void deletesSelectedWorks() throws Exception {
		paidWorkAndOpen("13800000019", "要删的作品");
		assertTrue(ServerSteps.waitFor(() -> row(0) != null));
		TextView right = (TextView) a.findViewById(R.id.right_tv);
		assertEquals("编辑", right.getText().toString());
		// The first click enters select mode and changes the label from 编辑 to 删除; later clicks
		// delete.
		right.performClick();
		assertEquals("删除", right.getText().toString());
		// nothing ticked
		right.performClick();
		assertEquals(a.getString(R.string.select_deleteworks), ShadowToast.getTextOfLatestToast());
		// tick the row, delete, confirm
		assertTrue(ServerSteps.waitFor(() -> row(0) != null && row(0).findViewById(R.id.works_select).isShown()));
		row(0).performClick();
		right.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.dlg_ok).performClick();
		RecyclerView list = (RecyclerView) a.findViewById(R.id.refresh_list_xrv);
		// Deletion is done once the adapter's count equals the XRecyclerView header count, i.e. no
		// work rows remain, since the adapter counts headers too.
		assertTrue(ServerSteps.waitFor(() -> list.getAdapter().getItemCount() == ((XRecyclerView) list).getHeadersCount()));
		// and from the cache
		assertEquals(0, SpeakerCache.loadWorksList(UserSession.getInstance().getUserId()).size());
		// back leaves select mode first, then closes
		a.findViewById(R.id.go_back).performClick();
		// The first back click only ends select mode: the label returns to 编辑 and the activity
		// stays open.
		assertEquals("编辑", right.getText().toString());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.go_back).performClick();
		assertTrue(a.isFinishing());
	}
}
