package com.iflytek.uvoice;

import android.content.Intent;

import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.config.ApiConfig;
import com.iflytek.domain.session.UserSession;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.network.base.BaseHttpRequest;
import com.iflytek.uvoice.http.result.Works_synth_addResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.result.user.User_info_qryResult;
import com.iflytek.uvoice.http.works.WorksSynthAddRequest;
import com.iflytek.uvoice.http.works.pay.PayOrderGenRequest;
import com.iflytek.uvoice.http.works.user.UserLoginRequest;
import com.iflytek.uvoice.service.UVoiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Test steps against the API stand-in: the requests the app sends before a job starts, and the test-only paths. */
public class ServerSteps {

	/** Executes req and runs the main looper until its answer came (10 s at most). */
	@SuppressWarnings("unchecked")
	public static <T extends HttpResult> T call(BaseHttpRequest req, HttpResult[] box) throws InterruptedException {
		req.execute(RuntimeEnvironment.getApplication());
		long end = System.currentTimeMillis() + 10000;
		while (box[0] == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull("answer", box[0]);
		return (T) box[0];
	}

	/** Runs every UVoiceService start recorded so far on one service (Robolectric records started services, it does not run them). */
	public static void runStartedServices() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		org.robolectric.android.controller.ServiceController<UVoiceService> service = null;
		int n = 0;
		for (Intent i; (i = org.robolectric.Shadows.shadowOf(app).getNextStartedService()) != null; ) {
			if (UVoiceService.class.getName().equals(i.getComponent().getClassName())) {
				service = service == null ? Robolectric.buildService(UVoiceService.class, i).create() : service.withIntent(i);
				service.startCommand(0, ++n);
			}
		}
	}

	public interface Check {
		boolean done();
	}

	/** Runs the main looper, its clock 100 ms ahead each 20 ms, until check is done (30 s at most); false if it never was. */
	public static boolean waitFor(Check check) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!check.done()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		return true;
	}

	public static HttpResponseListener into(final HttpResult[] box) {
		return new HttpResponseListener() {
			@Override
			public void onResponse(HttpResult result, int errorCode) {
				box[0] = result;
			}
		};
	}

	/** Signs this session in as phone's user, as LoginPresenter does on success. */
	public static void login(String phone) throws InterruptedException {
		HttpResult[] box = new HttpResult[1];
		User_info_qryResult r = call(new UserLoginRequest(into(box), phone, "1234"), box);
		assertTrue(r.getMessage(), r.requestSuccess());
		UserSession.getInstance().setUserInfo(r.user_info);
		UserSession.getInstance().setCoins(r.coins);
		UserSession.getInstance().save(RuntimeEnvironment.getApplication());
	}

	/** A new unpaid audio order for text read by anchor v03, as CreateWorkActivity submits it. */
	public static Pay_order_genResult newOrder(String name, String text) throws InterruptedException {
		SynthInfo info = new SynthInfo();
		info.speaker_no = "v03";
		info.speaker_name = "v03";
		info.bgmusic_no = "m01";
		info.speaking_text = text;
		info.speaking_rate = "0";
		ArrayList<SynthInfo> infos = new ArrayList<SynthInfo>();
		infos.add(info);
		HttpResult[] box = new HttpResult[1];
		Works_synth_addResult added = call(new WorksSynthAddRequest(into(box), infos, 1, ApiConfig.sessionId, null), box);
		assertTrue(added.getMessage(), added.requestSuccess());
		box[0] = null;
		Pay_order_genResult order = call(new PayOrderGenRequest(into(box), name, added.temp_works_id, "sn", 1,
				new ArrayList<PayOrderSpeaker>()), box);
		assertTrue(order.getMessage(), order.requestSuccess());
		return order;
	}

	/** POSTs json to a test-only path of the stand-in (/test/add_coins, /test/mark_paid). */
	public static void testPath(String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://m.voiceapp.example" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		OutputStream out = c.getOutputStream();
		out.write(json.getBytes("UTF-8"));
		out.close();
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}
}
