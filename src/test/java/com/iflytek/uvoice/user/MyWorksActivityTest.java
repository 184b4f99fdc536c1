package com.iflytek.uvoice.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.iflytek.musicplayer.MediaSource;
import com.iflytek.uvoice.ServerSteps;
import com.iflytek.uvoice.helper.MusicServiceHelper;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15 and 17-20: My Works after payment with live synthesis state, play, share and delete a work. */
@RunWith(RobolectricTestRunner.class)
public class MyWorksActivityTest {
	private Activity a;

	/** A paid order for phone's user, then My Works as the payment screen opens it. */
	private Pay_order_genResult paidWorkAndOpen(String phone, String name) throws Exception {
		ServerSteps.login(phone);
		Pay_order_genResult order = ServerSteps.newOrder(name, "你好世界");
		ServerSteps.testPath("/test/mark_paid", "{\"pay_order_id\":\"" + order.payOrder.id + "\"}");
		a = Robolectric.buildActivity(MyWorksActivity.class, new Intent().putExtra("LOC_VIDEO", 0)).setup().get();
		return order;
	}

	private View row(int pos) {
		RecyclerView list = (RecyclerView) a.findViewById(R.id.refresh_list_xrv);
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
		boolean ok = ServerSteps.waitFor(() -> row(0) != null);
		com.iflytek.uvoice.AppStart.print(a.getWindow().getDecorView(), "");
		assertTrue(ok);
		assertEquals("合成中的作品", rowText(0, R.id.works_name));
		assertTrue(rowText(0, R.id.works_state), rowText(0, R.id.works_state).startsWith("合成中"));
		// not ready: play gives a toast
		row(0).findViewById(R.id.works_play).performClick();
		assertEquals(a.getString(R.string.works_synthing), ShadowToast.getTextOfLatestToast());

		// the service watches the work and its broadcasts move the row to done
		ServerSteps.runStartedServices();
		assertTrue(ServerSteps.waitFor(() -> "已合成".equals(rowText(0, R.id.works_state))));

		// job 18: play the finished work
		row(0).findViewById(R.id.works_play).performClick();
		assertTrue(MusicServiceHelper.getPlayerService().getCurrentItem() instanceof MediaSource);
		// job 20: share it
		row(0).findViewById(R.id.works_share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("合成中的作品\n你好世界\nhttp://"));
	}

	@Test
	public void deletesSelectedWorks() throws Exception {
		paidWorkAndOpen("13800000019", "要删的作品");
		assertTrue(ServerSteps.waitFor(() -> row(0) != null));
		TextView right = (TextView) a.findViewById(R.id.right_tv);
		assertEquals("编辑", right.getText().toString());
		right.performClick();
		assertEquals("删除", right.getText().toString());
		// nothing ticked
		right.performClick();
		assertEquals(a.getString(R.string.select_deleteworks), ShadowToast.getTextOfLatestToast());
		// tick the row, delete, confirm
		row(0).performClick();
		right.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.dlg_ok).performClick();
		assertTrue(ServerSteps.waitFor(() -> row(0) == null));
		// back leaves select mode first, then closes
		a.findViewById(R.id.go_back).performClick();
		assertEquals("编辑", right.getText().toString());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.go_back).performClick();
		assertTrue(a.isFinishing());
	}
}
