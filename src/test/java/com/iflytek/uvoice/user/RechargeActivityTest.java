package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.domain.session.UserSession;
import com.iflytek.http.base.HttpResult;
import com.iflytek.uvoice.ServerSteps;
import com.iflytek.uvoice.http.result.pay.Recharge_order_listResult;
import com.iflytek.uvoice.http.works.pay.RechargeOrderListRequest;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Recharge coins; Alipay answers cancelled, WeChat's H5 page stays unpaid until the order is marked paid. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

	@Test
	public void rechargesOnlyWhenPaid() throws Exception {
		ServerSteps.login("13800000029");
		Activity a = Robolectric.buildActivity(RechargeActivity.class, new Intent().putExtra("forconsumption", true)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.recharge_list);
		// The adapter is set once the recharge options load, so while it is null they are still
		// loading.
		assertTrue(ServerSteps.waitFor(() -> list.getAdapter() != null));
		assertEquals("声币：0", ((TextView) a.findViewById(R.id.recharge_coins)).getText().toString());
		assertEquals(6, list.getAdapter().getCount());
		assertEquals(0, list.getCheckedItemPosition());

		a.findViewById(R.id.recharge_alipay).performClick();
		// The Alipay answer arrives asynchronously, so the test waits for the toast before reading
		// its text.
		assertTrue(ServerSteps.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());

		// WeChat: the H5 pay page opens with a "paid?" dialog; after "paid" it polls until the order is paid
		a.findViewById(R.id.recharge_weixin).performClick();
		// peek leaves the intent in place; getNextStartedActivity below then takes it.
		assertTrue(ServerSteps.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("http://m.voiceapp.example/h5pay?"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
		int[] ticks = {0};
		// The lambda counts its own calls: 60 calls make 6 s at 100 ms each. Its result is
		// ignored.
		ServerSteps.waitFor(() -> ++ticks[0] > 60); // 6 s on the looper clock: three polls, unpaid
		assertFalse(a.isFinishing());

		HttpResult[] box = new HttpResult[1];
		Recharge_order_listResult orders = ServerSteps.call(new RechargeOrderListRequest(ServerSteps.into(box), 0, 20), box);
		// The order is read back from the server's first page of 20 recharge orders and marked
		// paid, which the polling then sees.
		ServerSteps.testPath("/test/mark_paid", "{\"recharge_order_id\":\"" + orders.rechargeOrders.get(0).id + "\"}");
		assertTrue(ServerSteps.waitFor(() -> a.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		// the payment screen redoes its channel choice at once: the 60 coins are already counted
		assertEquals(60, UserSession.getInstance().coins);
	}
}
