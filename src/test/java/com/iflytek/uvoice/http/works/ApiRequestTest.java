/*
 * Runs each request class through its real execute path, with one listener that stores every
 * result and its error code in arrival order. The run helper executes a request, advances the main
 * looper between short sleeps until exactly one new callback arrives, checks that the result
 * points back to that request, and returns its code. Each test then checks the code and reads the
 * last result. Code 0 means the server answered, even when its status is not a success. Code 1 is
 * a connection failure. A cancelled request must deliver nothing.
 */
package com.iflytek.uvoice.http.works;

import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.config.ApiConfig;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.network.base.BaseHttpRequest;
import com.iflytek.uvoice.http.result.WorksQryResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.result.pay.Recharge_template_listResult;
import com.iflytek.uvoice.http.works.pay.PayOrderGenRequest;
import com.iflytek.uvoice.http.works.pay.RechargeTemplateListRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The request layer against the API stand-in: one request of each kind, the status and error paths, cancel. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
	private final List<HttpResult> results = new ArrayList<HttpResult>();
	private final List<Integer> codes = new ArrayList<Integer>();
	private final HttpResponseListener listener = new HttpResponseListener() {
		@Override
		public void onResponse(HttpResult result, int errorCode) {
			results.add(result);
			codes.add(errorCode);
		}
	};

	/** Executes req, runs the main looper until its one callback came, checks it names req, returns the code. */
	private int run(BaseHttpRequest req) throws InterruptedException {
		// Counting from the current size lets one test call run several times.
		int before = results.size();
		req.execute(RuntimeEnvironment.getApplication());
		// The 10 s bound is real time. If nothing arrives, the size check below fails.
		long end = System.currentTimeMillis() + 10000;
		while (results.size() == before && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("one callback", before + 1, results.size());
		// getHttpRequest ties the result to the request object that made it.
		assertSame(req, results.get(before).getHttpRequest());
		return codes.get(before);
	}

	private HttpResult last() {
		return results.get(results.size() - 1);
	}

	@Test
	public void queryRequestGetsSeedWorks() throws Exception {
		// Sample work s001 comes back with its name, speaker and background music numbers.
		assertEquals(0, run(new WorksQryRequest(listener, "s001")));
		WorksQryResult r = (WorksQryResult) last();
		assertTrue(r.requestSuccess());
		assertEquals("样例作品1", r.works.works_name);
		assertEquals("v01", r.works.speaker_no);
		assertEquals("m01", r.works.bgmusic_no);

		// a status other than "0" arrives as code 0 with requestSuccess() false and the server's message
		assertEquals(0, run(new WorksQryRequest(listener, "nope")));
		assertFalse(((WorksQryResult) last()).requestSuccess());
		assertEquals("作品不存在", ((WorksQryResult) last()).getMessage());
	}

	@Test
	public void postRequestSendsListBody() throws Exception {
		PayOrderSpeaker s = new PayOrderSpeaker();
		s.speaker_id = "v01";
		s.speaker_name = "小明";
		s.content = "你好";
		ArrayList<PayOrderSpeaker> speakers = new ArrayList<PayOrderSpeaker>();
		speakers.add(s);
		PayOrderGenRequest req = new PayOrderGenRequest(listener, "我的视频", null, "sn1", 2, speakers);
		// fields set after construction go into the body (buildBody runs at send time)
		req.videoTplId = "t002";
		req.level = 2;
		assertEquals(0, run(req));
		Pay_order_genResult r = (Pay_order_genResult) last();
		assertTrue(r.getMessage(), r.requestSuccess());
		assertEquals("20", r.payOrder.getReal_amount());
		assertFalse(r.payOrder.paySuccess());
		assertNotNull(r.payOrder.id);
		assertEquals(1, r.speakersSize());
		assertEquals("小明", r.getSpeaker(0).speaker_name);
		// getSpeaker past the end gives null rather than throwing.
		assertNull(r.getSpeaker(1));
		assertNotNull(r.getAlipayDiscount());
		assertNotNull(r.getShengbiDiscount());
	}

	@Test
	public void pageRequestGetsSecondPage() throws Exception {
		// pn is 0-based: page 1 of size 2 is the 3rd and 4th template
		assertEquals(0, run(new RechargeTemplateListRequest(listener, 1, 2)));
		Recharge_template_listResult r = (Recharge_template_listResult) last();
		assertTrue(r.requestSuccess());
		// Of 6 templates, page 1 of size 2 covers the 3rd and 4th, which leaves 2 more, so hasMore
		// is true.
		assertEquals(6, r.total);
		assertEquals(2, r.size());
		assertTrue(r.hasMore());
		assertEquals("rt3", r.rechargeTemplates.get(0).id);
		assertEquals(300, r.rechargeTemplates.get(0).coins);
		assertEquals("30", r.rechargeTemplates.get(0).real_amount);
		assertEquals("rt4", r.rechargeTemplates.get(1).id);
	}

	@Test
	public void networkFailureGivesCode1() throws Exception {
		String base = ApiConfig.baseUrl;
		ApiConfig.baseUrl = "http://127.0.0.1:1/api-mobile/"; // nothing listens there (no proxy for 127.*)
		try {
			assertEquals(1, run(new WorksQryRequest(listener, "s001")));
		} finally {
			// Restored in finally, because baseUrl is static and would otherwise break later
			// tests.
			ApiConfig.baseUrl = base;
		}
		// Even on failure, the callback gets a result of the request's own type, not null.
		assertTrue(last() instanceof WorksQryResult);
		assertFalse(((WorksQryResult) last()).requestSuccess());
	}

	@Test
	public void cancelledRequestGivesNoCallback() throws Exception {
		WorksQryRequest req = new WorksQryRequest(listener, "s001");
		req.execute(RuntimeEnvironment.getApplication());
		// cancel comes right after execute, before any looper run.
		req.cancel();
		// Fifty rounds of 20 ms, about one second, give a late reply time to arrive if cancel did
		// not stop it.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(results.isEmpty());
	}
}
