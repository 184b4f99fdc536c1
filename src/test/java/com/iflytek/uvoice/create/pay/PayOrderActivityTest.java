package com.iflytek.uvoice.create.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.domain.session.UserSession;
import com.iflytek.pay.core.PayResult;
import com.iflytek.pay.core.alipay.AlipayClient;
import com.iflytek.uvoice.HostApplication;
import com.iflytek.uvoice.ServerSteps;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.user.MyWorksActivity;
import com.iflytek.uvoice.user.RechargeActivity;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The payment screen, paying with coins, Alipay and WeChat, and landing on My Works. */
@RunWith(RobolectricTestRunner.class)
public class PayOrderActivityTest {
	/**
	 * Kept so tests can read the order's number and id after opening.
	 */
	private Pay_order_genResult order;

	/** Signs in as phone (after adding coins to that user), makes an order and opens the payment screen as Create does. */
	private Activity open(String phone, int coins) throws Exception {
		if (coins > 0) {
			// Coins are added on the server before login, so the session holds the new balance.
			ServerSteps.testPath("/test/add_coins", "{\"phone\":\"" + phone + "\",\"coins\":" + coins + "}");
		}
		ServerSteps.login(phone);
		order = ServerSteps.newOrder("我的配音", "你好世界");
		return launch();
	}

	private Activity launch() {
		// The same extras Create passes when it opens this screen.
		Intent intent = new Intent().putExtra("payorder", order).putExtra("workid", order.payOrder.works_id);
		return Robolectric.buildActivity(PayOrderActivity.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Paid: the home screen on the mine tab, then My Works on the audio page, and the payment screen closes. */
	private static void assertLandsOnMyWorks(Activity a) {
		ShadowActivity sa = shadowOf(a);
		// getNextStartedActivity gives the latest first
		Intent works = sa.getNextStartedActivity();
		assertEquals(MyWorksActivity.class.getName(), works.getComponent().getClassName());
		// 0 selects the audio page of My Works.
		assertEquals(0, works.getIntExtra("LOC_VIDEO", -1));
		Intent home = sa.getNextStartedActivity();
		assertEquals(HometabActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("key_switch_tab_mine", false));
		assertTrue(a.isFinishing());
	}

	@Test
	public void showsOrderAndPicksChannelByBalance() throws Exception {
		Activity a = open("13800000011", 0);
		assertEquals("支付订单", text(a, R.id.title));
		assertEquals("订单号：" + order.payOrder.order_no, text(a, R.id.orderid));
		// no coins: WeChat (2nd row) is chosen, coins cannot be picked
		assertEquals("1元", text(a, R.id.price));
		// Without coins, WeChat is chosen and confirms 0.95元 against a price of 1元.
		assertEquals("确认支付0.95元", text(a, R.id.pay_confirmbtn));
		ListView list = (ListView) a.findViewById(R.id.payplatform_list);
		// Row 0 is coins: with no balance the tap is ignored and WeChat stays chosen.
		list.performItemClick(null, 0, 0);
		assertEquals("确认支付0.95元", text(a, R.id.pay_confirmbtn));
		// Row 2 confirms the full 1元.
		list.performItemClick(null, 2, 0);
		assertEquals("确认支付1元", text(a, R.id.pay_confirmbtn));

		// the recharge link opens Recharge; coming back with RESULT_OK and enough coins, coins are chosen
		a.findViewById(R.id.rechargebtn).performClick();
		Intent recharge = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
		assertTrue(recharge.getBooleanExtra("forconsumption", false));
		// The balance is set locally before the result comes back, because the screen reads it on
		// return.
		UserSession.getInstance().setCoins(9);
		shadowOf(a).receiveResult(recharge, Activity.RESULT_OK, null);
		// With enough coins, coins become the channel and the price reads in 声币.
		assertEquals("确认支付1声币", text(a, R.id.pay_confirmbtn));
		assertEquals("1声币", text(a, R.id.price));
	}

	@Test
	public void paysWithCoins() throws Exception {
		Activity a = open("13800000012", 100);
		assertEquals("确认支付1声币", text(a, R.id.pay_confirmbtn));
		a.findViewById(R.id.pay_confirmbtn).performClick();
		assertTrue(ServerSteps.waitFor(() -> a.isFinishing()));
		assertLandsOnMyWorks(a);
		// the coins are spent on the server; the service fetches the user info again
		ServerSteps.runStartedServices();
		// One coin spent: 100 − 1 = 99.
		assertTrue(ServerSteps.waitFor(() -> UserSession.getInstance().coins == 99));
	}

	@Test
	public void coinsFailWhenServerBalanceTooLow() throws Exception {
		ServerSteps.login("13800000013");
		order = ServerSteps.newOrder("我的配音", "你好世界");
		UserSession.getInstance().setCoins(100); // the app still believes in an old balance
		Activity a = launch();
		assertEquals("确认支付1声币", text(a, R.id.pay_confirmbtn));
		a.findViewById(R.id.pay_confirmbtn).performClick();
		assertTrue(ServerSteps.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("声币余额不足，请先充值", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// A refused coin payment opens nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void alipayIsCancelledUnlessClientAndServerConfirm() throws Exception {
		Activity a = open("13800000014", 0);
		ListView list = (ListView) a.findViewById(R.id.payplatform_list);
		list.performItemClick(null, 2, 0);
		a.findViewById(R.id.pay_confirmbtn).performClick();
		assertTrue(ServerSteps.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		// Without a result set for the test, the Alipay client reports a cancel.
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// the Alipay client reports success but the server never confirms: after 20 polls a retry dialog
		AlipayClient.setResultForTest(PayResult.Status.SUCCESS);
		a.findViewById(R.id.pay_confirmbtn).performClick();
		// The wait ends when the dialog with a confirm button appears.
		assertTrue(ServerSteps.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok) != null));
		TextView tips = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
		assertEquals(a.getString(R.string.query_orderstatus_failed_tips), tips.getText().toString());
		assertFalse(a.isFinishing());
		// confirmed now; retry: My Works
		ServerSteps.testPath("/test/mark_paid", "{\"pay_order_id\":\"" + order.payOrder.id + "\"}");
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
		assertTrue(ServerSteps.waitFor(() -> a.isFinishing()));
		assertLandsOnMyWorks(a);
	}

	/** WeChat: the prepayment opens the H5 pay page and the confirm dialog; "已完成支付" once paid leads to My Works. */
	@Test
	public void weChatOpensPayPageThenQueriesOrder() throws Exception {
		Activity a = open("13800000015", 0);
		// With no coins the default channel is WeChat.
		a.findViewById(R.id.pay_confirmbtn).performClick();
		assertTrue(ServerSteps.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WeixinPayConfirmDialog));
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The H5 pay page opens outside the app with the order number in the query.
		assertTrue(page.getDataString(), page.getDataString().startsWith("http://m.voiceapp.example/h5pay?order_no=" + order.payOrder.order_no));
		ServerSteps.testPath("/test/mark_paid", "{\"pay_order_id\":\"" + order.payOrder.id + "\"}");
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
		assertTrue(ServerSteps.waitFor(() -> a.isFinishing()));
		assertLandsOnMyWorks(a);
	}

	/** Back before paying asks first: "继续支付" keeps the screen, "取消" closes it. */
	@Test
	public void backAsksBeforeLeaving() throws Exception {
		Activity a = open("13800000010", 0);
		// Back is sent through onKeyDown so the screen's own back handling runs.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TextView ok = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok);
		assertEquals("继续支付", ok.getText().toString());
		ok.performClick();
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_cancel).performClick();
		assertTrue(a.isFinishing());
	}

	/** Leaving while the WeChat prepayment is polled: nothing comes back to the closed screen. */
	@Test
	public void leavingStopsPrepaymentPolling() throws Exception {
		ServerSteps.login("13800000046");
		order = ServerSteps.newOrder("我的配音", "你好世界");
		// Opened without the workid extra, unlike launch().
		ActivityController<PayOrderActivity> c = Robolectric.buildActivity(PayOrderActivity.class, new Intent().putExtra("payorder", order)).setup();
		c.get().findViewById(R.id.pay_confirmbtn).performClick();
		// The screen is destroyed right after the tap, before the prepayment poll can finish.
		c.pause().stop().destroy();
		// Three seconds on the looper, enough for a pending poll to have fired.
		HostApplication.runLooper(3000);
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog() instanceof WeixinPayConfirmDialog);
	}

	/** Opened without an order the screen closes; back pressed meanwhile closes it as well. */
	@Test
	public void withoutOrderBackCloses() {
		Activity a = Robolectric.buildActivity(PayOrderActivity.class, new Intent()).setup().get();
		a.findViewById(R.id.go_back).performClick();
		assertTrue(a.isFinishing());
	}

	/** The success page for an order result without its details still opens playback of the work. */
	@Test
	public void successPageWithoutOrderDetailsOpensPlayback() {
		PayOrderActivity a = Robolectric.buildActivity(PayOrderActivity.class, new Intent()).setup().get();
		PayOrderSuccessFragment f = new PayOrderSuccessFragment();
		Bundle args = new Bundle();
		// The result is empty, with no payOrder details inside.
		args.putSerializable("payorder", new Pay_order_genResult());
		args.putString("workid", "w1");
		f.setArguments(args);
		// commitNow makes the fragment's view exist before the click.
		a.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, f).commitNow();
		f.getView().findViewById(R.id.outputworks).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** "反馈" opens the contact-us page with the user in the query; its "留言" loads the message page. */
	@Test
	public void feedbackOpensContactPage() throws Exception {
		Activity a = open("13800000018", 0);
		TextView right = (TextView) a.findViewById(R.id.right_tv);
		assertEquals("反馈", right.getText().toString());
		right.performClick();
		Intent h5 = shadowOf(a).getNextStartedActivity();
		assertEquals(CommonH5Activity.class.getName(), h5.getComponent().getClassName());
		String link = h5.getStringExtra("link_url");
		// The contact link carries the user id first and the phone further on.
		assertTrue(link, link.startsWith("http://m.voiceapp.example/contact?user_id=" + UserSession.getInstance().getUserId()));
		assertTrue(link, link.contains("phone=13800000018"));

		Activity page = Robolectric.buildActivity(CommonH5Activity.class, h5).setup().get();
		assertEquals(a.getString(R.string.settings_contactsus), ((TextView) page.findViewById(R.id.title)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.right_tv).performClick();
		// "留言" reloads the same link with "&action=message" appended.
		assertEquals(link + "&action=message", shadowOf(web).getLastLoadedUrl());
	}
}
