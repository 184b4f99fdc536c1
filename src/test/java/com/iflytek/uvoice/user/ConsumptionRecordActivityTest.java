/*
 * Checks the consumption record screen twice. For a fresh user it must reach the empty view. After
 * two orders, of which only the first is marked paid, a newly built screen must list just that
 * one, with its name and a price of ¥1 in the row's two standard text views.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.uvoice.ServerSteps;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** Consumption records list the user's paid orders only. */
@RunWith(RobolectricTestRunner.class)
public class ConsumptionRecordActivityTest {

	@Test
	public void listsPaidOrders() throws Exception {
		ServerSteps.login("13800000030");
		Activity empty = Robolectric.buildActivity(ConsumptionRecordActivity.class).setup().get();
		// Polled with waitFor because the empty view's visibility changes only once loading has
		// finished.
		assertTrue(ServerSteps.waitFor(() -> empty.findViewById(R.id.consumption_empty).getVisibility() == View.VISIBLE));

		Pay_order_genResult paid = ServerSteps.newOrder("已付的作品", "你好");
		ServerSteps.newOrder("未付的作品", "你好");
		ServerSteps.testPath("/test/mark_paid", "{\"pay_order_id\":\"" + paid.payOrder.id + "\"}");
		// A new activity is built so its list request runs after the payment has been marked.
		Activity a = Robolectric.buildActivity(ConsumptionRecordActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.consumption_list);
		assertTrue(ServerSteps.waitFor(() -> list.getAdapter().getCount() > 0));
		// Exactly one row: the unpaid order must not appear.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.consumption_empty).getVisibility());
		// getView with a null convertView inflates a fresh row whose texts can be read.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("已付的作品", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("¥1", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
	}
}
