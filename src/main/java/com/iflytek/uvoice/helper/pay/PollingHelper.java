/*
 * Repeats one request until checkResult accepts its answer, with a fixed delay between tries and a
 * cap on their number. start sends the first request. onResponse stops on a network error or
 * timeout, which it reports to the listener, and also stops on an accepted result; otherwise it
 * calls scheduleRetry. scheduleRetry posts a delayed message, and the handler then sends the next
 * request. Subclasses notify the listener of success themselves inside checkResult.
 */
package com.iflytek.uvoice.helper.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.domain.base.BaseRequest;
import com.iflytek.domain.base.BaseResult;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;

/**
 * 轮询定时器
 */
public abstract class PollingHelper implements HttpResponseListener {
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the poller; message 0 means send the next request.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				startRequest();
				break;
			}
		}
	};

	protected long intervalMillis = 2000;
	private int retryCount;
	private int maxRetries = 20; // 默认最大20次
	private Context context;

	protected BaseRequest request;
	protected PollingListener listener;

	/**
	 * 构建请求
	 */
	public abstract BaseRequest buildRequest();

	/**
	 * 检查结果，可以根据条件决定是否要继续轮询
	 */
	public abstract boolean checkResult(BaseResult result);

	/**
	 * 设置最大轮询次数
	 * 
	 * @param maxRetries
	 *            最大失败次数
	 */
	public void setMaxRetries(int maxRetries) {
		if (maxRetries > 0) {
			this.maxRetries = maxRetries;
		}
	}

	/**
	 * 设置轮询间隔
	 * 
	 * @param millis
	 *            间隔时间，单位毫秒
	 */
	public void setIntervalMillis(long millis) {
		if (millis > 0) {
			this.intervalMillis = millis;
		}
	}

	/**
	 * 开始轮询
	 */
	public void start(Context context, PollingListener listener) {
		this.context = context;
		this.listener = listener;
		// Resetting the count lets a poller be started again with a full set of tries.
		this.retryCount = 0;

		startRequest();
	}

	private void startRequest() {
		request = buildRequest();
		request.execute(context);
	}

	private void stopRequest() {
		if (request != null) {
			request.cancel();
			request = null;
		}
	}

	private void scheduleRetry() {
		retryCount++;

		// With the defaults, each unaccepted answer adds one, so the 20th ends polling with
		// onTimeout, after 20 requests and 19 waits of 2000 ms.
		if (retryCount >= maxRetries) {
			if (listener != null) {
				listener.onTimeout(this);
			}
		} else {
			handler.sendEmptyMessageDelayed(0, intervalMillis);
		}
	}

	@Override
	public void onResponse(HttpResult d_, int taskId) {
		// The finished request is cleared first, so a later cancel only has pending retries to
		// remove.
		stopRequest();

		// 1：网络异常，2：超时
		if (taskId == 1) {
			if (listener != null) {
				listener.onError(this);
			}
		} else if (taskId == 2) {
			if (listener != null) {
				listener.onTimeout(this);
			}
		} else {
			BaseResult result = (BaseResult) d_;

			if (result.requestSuccess()) {
				// A successful request whose content checkResult rejects is retried the same way
				// as a failed one.
				if (!checkResult(result)) {
					scheduleRetry();
				}
			} else {
				scheduleRetry();
			}
		}
	}

	public void cancel() {
		stopRequest();
		// Removes a retry already posted, which would otherwise send another request after cancel.
		handler.removeCallbacksAndMessages(null);
	}

	public interface PollingListener {
		void onStatusChanged(int status, int taskId, PollingHelper helper);
		void onIntervalChanged(int newInterval, long millis, PollingHelper helper);
		void onResult(BaseResult result, PollingHelper helper);
		void onError(PollingHelper helper);
		void onTimeout(PollingHelper helper);
	}
}
