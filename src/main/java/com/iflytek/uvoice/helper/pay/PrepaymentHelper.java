/*
 * Gets a WeChat prepayment in two steps: start sends PayOrderPrepaymentRequest, and if the server
 * accepts it, a PrepaymentPoller repeats a prepayment query until that succeeds. The result
 * reaches PrepaymentListener.onPrepaid. Request failures, rejections, poll errors and poll
 * timeouts all reach onFailed with a message. orderId, payType and context are kept from start so
 * that handleResponse can build the poller later.
 */
package com.iflytek.uvoice.helper.pay;

import android.content.Context;

import com.iflytek.domain.base.BaseResult;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_prepayment_getResult;
import com.iflytek.uvoice.http.works.pay.PayOrderPrepaymentRequest;
import com.uvoice.ckvideoshow.R;

/**
 * 微信预付款操作流程助手
 */
public class PrepaymentHelper implements HttpResponseListener, PollingHelper.PollingListener {
	private PayOrderPrepaymentRequest request;
	private PrepaymentPoller poller;
	private PrepaymentListener listener;
	private String orderId;
	private int payType;
	private Context context;

	private void sendRequest(Context context, String orderId, int payChannel,
			int payType) {
		// 1.获取预付款
		this.request = new PayOrderPrepaymentRequest(this, orderId,
				payChannel, payType);
		this.request.execute(context);
	}

	private void cancelRequest() {
		if (request != null) {
			request.cancel();
			request = null;
		}
	}

	private void handleResponse(HttpResult d_, int taskId) {
		// The request has finished, so it is cleared before the outcome is reported.
		cancelRequest();

		if (taskId == 1) {
			if (listener != null) {
				listener.onFailed(context.getString(
						R.string.network_exception_retry_later));
			}
		} else if (taskId == 2) {
			if (listener != null) {
				listener.onFailed(
						context.getString(R.string.network_timeout));
			}
		} else {
			BaseResult result = (BaseResult) d_;

			// Only an accepted request starts polling; a rejection passes the server's message to
			// onFailed.
			if (result.requestSuccess()) {
				// 2.主动轮询建立
				startPoller();
			} else {
				if (listener != null) {
					listener.onFailed(result.getMessage());
				}
			}
		}
	}

	private void startPoller() {
		// Cancels any running poller so that only one polls at a time.
		stopPoller();

		poller = new PrepaymentPoller();
		poller.orderId = orderId;
		// The poller gets the payType from start; payChannel is only sent with the first request.
		poller.payType = payType;
		poller.start(context, this);
	}

	private void stopPoller() {
		if (poller != null) {
			poller.cancel();
			poller = null;
		}
	}

	/**
	 * Stops both the first request and any polling.
	 */
	public void cancel() {
		cancelRequest();
		stopPoller();
	}

	public void start(Context context, String orderId, int payChannel,
			int payType, PrepaymentListener l) {
		this.context = context;
		this.listener = l;
		this.orderId = orderId;
		this.payType = payType;

		// 1.获取预付款
		sendRequest(context, orderId, payChannel, payType);
	}

	@Override
	public void onResponse(HttpResult d_, int taskId) {
		// Answers from anything but the current request are ignored.
		if (d_.getHttpRequest() == request) {
			handleResponse(d_, taskId);
		}
	}

	@Override
	public void onStatusChanged(int newStatus, int curCycle,
			PollingHelper poller) {

	}

	@Override
	public void onIntervalChanged(int newInterval, long curInterval,
			PollingHelper poller) {

	}

	@Override
	public void onResult(BaseResult result, PollingHelper poller) {
		// 3.轮询成功了
		stopPoller();

		if (listener != null) {
			// This object was already cast to Pay_order_prepayment_getResult in
			// PrepaymentPoller.checkResult before being passed here.
			listener.onPrepaid((Pay_order_prepayment_getResult) result);
		}
	}

	@Override
	public void onError(PollingHelper poller) {
		stopPoller();

		if (listener != null) {
			listener.onFailed(context.getString(
					R.string.network_exception_retry_later));
		}
	}

	@Override
	public void onTimeout(PollingHelper poller) {
		stopPoller();

		if (listener != null) {
			listener.onFailed(
					context.getString(R.string.network_timeout));
		}
	}

	public interface PrepaymentListener {
		void onPrepaid(
				Pay_order_prepayment_getResult prepaymentGetResult);

		void onFailed(String message);
	}
}
