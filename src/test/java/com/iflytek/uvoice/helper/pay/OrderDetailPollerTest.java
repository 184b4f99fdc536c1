/*
 * Tests OrderDetailPoller against real order requests. Each test creates an unpaid video order,
 * starts a poller on its id, and advances the main looper 2 s at a time, with short real sleeps so
 * replies can arrive. A subclass counts buildRequest calls, one per poll, and the shared listener
 * records result, error and timeout as strings, so a test sees both how many polls went out and
 * which event ended them. Marking the order paid midway must give one result. Leaving it unpaid
 * must end in a timeout after exactly 20 polls, and no poll may follow either event.
 */
package com.iflytek.uvoice.helper.pay;

import android.os.Looper;

import com.iflytek.domain.base.BaseRequest;
import com.iflytek.domain.base.BaseResult;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_detailResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.works.pay.PayOrderGenRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** OrderDetailPoller (PollingHelper): polls an unpaid order until paid (onResult) or its 20 tries run out (onTimeout). */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailPollerTest {
	/**
	 * Terminal events in arrival order. toString gives, for example, [result].
	 */
	private final List<String> events = new ArrayList<String>();
	private BaseResult paidResult;
	private int polls;

	private final PollingHelper.PollingListener listener = new PollingHelper.PollingListener() {
		public void onStatusChanged(int status, int taskId, PollingHelper helper) {
		}

		public void onIntervalChanged(int newInterval, long millis, PollingHelper helper) {
		}

		public void onResult(BaseResult result, PollingHelper helper) {
			events.add("result");
			paidResult = result;
		}

		public void onError(PollingHelper helper) {
			events.add("error");
		}

		public void onTimeout(PollingHelper helper) {
			events.add("timeout");
		}
	};

	/** Runs the main looper, moving the clock 2 s (the poll interval) a step, until a listener event or 20 s real time. */
	private void idleUntilEvent() throws InterruptedException {
		// The 20 s bound is real time, not looper time, so a missing event fails the asserts
		// instead of hanging the test.
		long end = System.currentTimeMillis() + 20000;
		while (events.isEmpty() && System.currentTimeMillis() < end) {
			// The real sleep gives replies time to arrive between looper advances.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		}
	}

	private OrderDetailPoller poller(String orderId) {
		// The override keeps the real request and only counts the polls.
		OrderDetailPoller p = new OrderDetailPoller() {
			@Override
			public BaseRequest buildRequest() {
				polls++;
				return super.buildRequest();
			}
		};
		// orderId is set directly, and it must be set before start.
		p.orderId = orderId;
		return p;
	}

	/** A new unpaid video order (template t002, level 1) from the stand-in. */
	private String newOrder() throws InterruptedException {
		final Pay_order_genResult[] got = new Pay_order_genResult[1];
		PayOrderGenRequest req = new PayOrderGenRequest(new HttpResponseListener() {
			@Override
			public void onResponse(HttpResult result, int errorCode) {
				got[0] = (Pay_order_genResult) result;
			}
		}, "轮询", null, "sn", 2, new ArrayList<PayOrderSpeaker>());
		// Set before execute, so they go into the request that is sent.
		req.videoTplId = "t002";
		req.level = 1;
		req.execute(RuntimeEnvironment.getApplication());
		long end = System.currentTimeMillis() + 10000;
		while (got[0] == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			// idle() runs what is already posted without moving the clock, which is all the order
			// reply needs.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(got[0].requestSuccess());
		// The polling tests need an order that starts unpaid.
		assertFalse(got[0].payOrder.paySuccess());
		return got[0].payOrder.id;
	}

	private static void markPaid(String orderId) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://m.voiceapp.example/test/mark_paid").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		OutputStream out = c.getOutputStream();
		out.write(("{\"pay_order_id\":\"" + orderId + "\"}").getBytes("UTF-8"));
		out.close();
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	@Test
	public void stopsWithResultWhenPaid() throws Exception {
		String id = newOrder();
		OrderDetailPoller p = poller(id);
		p.start(RuntimeEnvironment.getApplication(), listener);
		long end = System.currentTimeMillis() + 10000;
		// Waiting for three polls shows that the poller keeps going while the order stays unpaid.
		while (polls < 3 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		}
		assertTrue("still polling the unpaid order", events.isEmpty() && polls >= 3);
		markPaid(id);
		idleUntilEvent();
		assertEquals("[result]", events.toString());
		assertTrue(((Pay_order_detailResult) paidResult).payOrder.paySuccess());
		assertEquals(id, ((Pay_order_detailResult) paidResult).payOrder.id);
		// no poll after the result
		int n = polls;
		// Ten more seconds, five poll intervals, must add no poll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(n, polls);
	}

	@Test
	public void timesOutAfterTwentyTries() throws Exception {
		OrderDetailPoller p = poller(newOrder());
		p.start(RuntimeEnvironment.getApplication(), listener);
		idleUntilEvent();
		assertEquals("[timeout]", events.toString());
		// Exactly 20 polls. The tries run out before onTimeout fires, and nothing is polled
		// afterward.
		assertEquals(20, polls);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(20, polls);
	}
}
