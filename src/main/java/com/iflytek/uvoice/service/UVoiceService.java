/*
 * Runs background syncs on request. Each static helper starts the service with one action, and
 * onStartCommand turns that action into an HTTP request; every request except the config request
 * needs a logged-in user. Responses are saved to the user session or cache and announced by local
 * broadcasts. Works still synthesizing are collected into synthWorks and polled in rounds: one
 * tick queries every id, and the next tick is scheduled only after all of that round's replies are
 * back.
 */
package com.iflytek.uvoice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.common.util.AppInfoUtil;
import com.iflytek.domain.base.BaseResult;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.session.UserSession;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.network.base.BaseHttpRequest;
import com.iflytek.uvoice.helper.SpeakerCache;
import com.iflytek.uvoice.http.request.user.UserWorksQrySingleRequest;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.pay.Recharge_order_total_coinsResult;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import com.iflytek.uvoice.http.result.user.User_info_qryResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.http.works.config.AppBaseConfigRequest;
import com.iflytek.uvoice.http.works.pay.RechargeOrderTotalCoinsRequest;
import com.iflytek.uvoice.http.works.user.UserInfoQryRequest;
import com.iflytek.uvoice.http.works.user.WorksListRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * 后台服务：同步用户信息、声币余额和作品列表，轮询合成中的作品并广播进度
 */
public class UVoiceService extends Service implements HttpResponseListener {
	private static final String ACTION_START = "uvoice.service.start";
	private static final String ACTION_USER_INFO = "uvoice.service.userinfo";
	private static final String ACTION_WORKS = "uvoice.service.works";
	private static final String ACTION_SYNTH = "uvoice.service.synth";
	private static final String ACTION_COINS = "uvoice.service.coins";
	/** 合成进度的轮询间隔 */
	private static final long SYNTH_INTERVAL = 2000;

	/**
	 * Posts synthTick on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 合成中、仍需查询的作品 id */
	private final LinkedHashSet<String> synthWorks = new LinkedHashSet<String>();
	/** 在途的作品查询及其作品 id */
	private final HashMap<BaseHttpRequest, String> synthQueries = new HashMap<BaseHttpRequest, String>();
	/**
	 * Set while a tick is posted, so scheduleSynthTick never queues a second one.
	 */
	private boolean synthScheduled;
	/**
	 * Non-poll requests still in flight, kept so onDestroy can cancel them.
	 */
	private final ArrayList<BaseHttpRequest> requests = new ArrayList<BaseHttpRequest>();

	private final Runnable synthTick = new Runnable() {
		@Override
		public void run() {
			// Cleared first so replies from this round can schedule the next tick.
			synthScheduled = false;
			// Each id gets its own query, recorded in synthQueries so onResponse can route the
			// reply back to that id.
			for (String id : synthWorks) {
				UserWorksQrySingleRequest r = new UserWorksQrySingleRequest(UVoiceService.this, id);
				synthQueries.put(r, id);
				r.execute(UVoiceService.this);
			}
		}
	};

	/**
	 * @param synthResult 合成结果（可为 null）；有结果时检查合成中的作品
	 */
	public static void start(Context context, Object synthResult) {
		// Any non-null result maps to ACTION_SYNTH; the result object itself is not sent.
		send(context, synthResult != null ? ACTION_SYNTH : ACTION_START);
	}

	public static void startUserSync(Context context) {
		send(context, ACTION_USER_INFO);
	}

	public static void startWorkSync(Context context) {
		send(context, ACTION_WORKS);
	}

	public static void checkSynthingWorks(Context context) {
		send(context, ACTION_SYNTH);
	}

	/** 查询声币余额，完成后广播 reqcoins_success */
	public static void requestCoins(Context context) {
		send(context, ACTION_COINS);
	}

	/** 消费声币后重新获取用户信息和余额 */
	public static void requestUserInfo(Context context) {
		send(context, ACTION_USER_INFO);
	}

	private static void send(Context context, String action) {
		// Each call reaches onStartCommand, starting the service if it is not already running.
		context.startService(new Intent(context, UVoiceService.class).setAction(action));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent gives a null action, which matches no branch.
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_START.equals(action)) {
			// The config request is sent whether or not a user is logged in.
			execute(new AppBaseConfigRequest(this, AppInfoUtil.getVersionName(this, getPackageName())));
		}
		// 余额、用户信息和作品都属于登录用户
		if (!UserSession.getInstance().isLogin()) {
			return START_NOT_STICKY;
		}
		if (ACTION_USER_INFO.equals(action)) {
			execute(new UserInfoQryRequest(this));
		} else if (ACTION_COINS.equals(action)) {
			execute(new RechargeOrderTotalCoinsRequest(this));
		} else if (ACTION_WORKS.equals(action)) {
			execute(new WorksListRequest(this, 0, 20, "1"));
		} else if (ACTION_SYNTH.equals(action)) {
			// Uses the cached works list rather than a new request, so only works cached as
			// synthesizing are added.
			watchSynthWorks(SpeakerCache.loadWorksList(UserSession.getInstance().getUserId()));
		}
		return START_NOT_STICKY;
	}

	private void execute(BaseHttpRequest request) {
		requests.add(request);
		request.execute(this);
	}

	/** 列表里合成中的作品加入轮询 */
	private void watchSynthWorks(Qry_user_works_listResult list) {
		if (list != null) {
			for (UserWorks w : list.userWorksList) {
				if (w.synthIng()) {
					// The set keeps insertion order and ignores ids already being watched.
					synthWorks.add(w.id);
				}
			}
		}
		// Scheduled even for a null list, so ids already in the set are still polled.
		scheduleSynthTick(0);
	}

	private void scheduleSynthTick(long delay) {
		// A tick is posted only when none is pending, no query from the last round is open, and
		// some id remains. For example, with two ids polled, the first reply leaves one query open
		// and schedules nothing; the second empties synthQueries and schedules the next tick 2 s
		// later.
		if (!synthScheduled && synthQueries.isEmpty() && !synthWorks.isEmpty()) {
			synthScheduled = true;
			handler.postDelayed(synthTick, delay);
		}
	}

	@Override
	public void onResponse(HttpResult result, int errorCode) {
		BaseHttpRequest request = result.getHttpRequest();
		// Poll replies are routed first. Every reply, even a failed one, frees its slot and may
		// schedule the next round.
		if (synthQueries.containsKey(request)) {
			onSynthResult(synthQueries.remove(request), result, errorCode);
			scheduleSynthTick(SYNTH_INTERVAL);
			return;
		}
		requests.remove(request);
		UserSession session = UserSession.getInstance();
		// Non-zero error codes and unsuccessful results are dropped without any broadcast.
		if (errorCode != 0 || !((BaseResult) result).requestSuccess()) {
			return;
		}
		if (result instanceof AppBaseConfigResult) {
			SpeakerCache.saveAppBaseConfig((AppBaseConfigResult) result);
		} else if (!session.isLogin()) {
			return;
		} else if (result instanceof User_info_qryResult) {
			User_info_qryResult r = (User_info_qryResult) result;
			session.setUserInfo(r.user_info);
			session.setCoins(r.coins);
			session.save(this);
			// Both balance sources save the session and then broadcast reqcoins_success.
			broadcast(new Intent("reqcoins_success"));
		} else if (result instanceof Recharge_order_total_coinsResult) {
			session.setCoins(((Recharge_order_total_coinsResult) result).total_coins);
			session.save(this);
			broadcast(new Intent("reqcoins_success"));
		} else if (result instanceof Qry_user_works_listResult) {
			Qry_user_works_listResult r = (Qry_user_works_listResult) result;
			SpeakerCache.saveWorksList(r, session.getUserId());
			// A fresh works list also adds its synthesizing works to polling.
			watchSynthWorks(r);
		}
	}

	/** 网络失败时下次再查；服务端查不到的作品不再查询 */
	private void onSynthResult(String worksId, HttpResult result, int errorCode) {
		if (errorCode != 0) {
			return;
		}
		User_works_qry_singleResult r = (User_works_qry_singleResult) result;
		if (!r.requestSuccess() || r.user_works == null) {
			// Dropping the id stops further queries for a works the server no longer returns.
			synthWorks.remove(worksId);
			return;
		}
		UserWorks w = r.user_works;
		if (w.synthSuccess()) {
			synthWorks.remove(worksId);
			broadcast(new Intent("action_audio_synth_success").putExtra("key_audio_synth_result", r));
		} else if (w.synthError()) {
			synthWorks.remove(worksId);
			broadcast(new Intent("action_audio_synth_error").putExtra("key_audio_synth_result_workid", worksId));
		} else {
			// The works is still in progress, so the id stays in the set and the current percent
			// is broadcast.
			broadcast(new Intent("action_audio_synth_percent").putExtra("key_audio_synth_result_workid", worksId)
					.putExtra("key_audio_synth_percent", w.percent));
		}
	}

	private void broadcast(Intent intent) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		// The pending tick is removed first so no new queries start, then every open poll and sync
		// request is cancelled.
		handler.removeCallbacks(synthTick);
		for (BaseHttpRequest r : synthQueries.keySet()) {
			r.cancel();
		}
		for (BaseHttpRequest r : requests) {
			r.cancel();
		}
		super.onDestroy();
	}
}
