/*
 * Fetches an Alipay order string from the server, then hands it to the Alipay client and reports
 * the outcome through PayBaseHelper's callback. pay stores the activity and callback and sends
 * AppAlipayNoRequest with this object as its listener. When the response arrives, onResponse
 * passes a valid order string to startAlipay, and the PayExecutor result is mapped onto the
 * callback. The activity and callback fields must be set by pay before the response or the payment
 * result arrives.
 */
package com.iflytek.uvoice.helper.pay;

import android.app.Activity;

import com.iflytek.common.util.StringUtils;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.pay.core.PayExecutor;
import com.iflytek.pay.core.PayRequest;
import com.iflytek.pay.core.PayResult;
import com.iflytek.pay.core.alipay.AlipayClient;
import com.iflytek.pay.core.alipay.request.AlipayRequest;
import com.iflytek.uvoice.http.result.pay.App_alipay_noResult;
import com.iflytek.uvoice.http.works.pay.AppAlipayNoRequest;

/**
 * 支付宝订单号拉取
 */
public class AlipayHelper extends PayBaseHelper implements HttpResponseListener {
	/**
	 * Pending order-number request; cancelRequest clears it once its response is handled.
	 */
	private AppAlipayNoRequest payRequest;

	private void startAlipay(final String orderInfo) {
		new PayExecutor<>().execute(new AlipayClient(activity),
				new PayExecutor.RequestBuilder() {
					@Override
					public PayRequest build() {
						return buildRequest();
					}

					public AlipayRequest buildRequest() {
						AlipayRequest request = new AlipayRequest();
						request.setOrderInfo(orderInfo);
						return request;
					}
				}, new PayExecutor.ResultCallback<AlipayRequest>() {
					@Override
					public void onResult(PayResult<AlipayRequest> result) {
						// Only SUCCESS, CANCEl and FAILED reach the callback; any other status is
						// dropped without notice.
						switch (result.getStatus()) {
						case SUCCESS:
							if (callback != null) {
								callback.onSuccess();
							}

							break;
						case CANCEl:
							if (callback != null) {
								callback.onCancel();
							}

							break;
						case FAILED:
							if (callback != null) {
								callback.onFailed();
							}

							break;
						default:
							break;
						}
					}
				});
	}

	private void cancelRequest() {
		if (payRequest != null) {
			payRequest.cancel();
			payRequest = null;
		}
	}

	/**
	 * @param activity
	 *            上下文对象
	 * @param callback
	 *            支付结果回调
	 */
	public void pay(Activity activity, String subject, String body,
			String outTradeNo, int type, String targetId, PayCallback callback, boolean autoQuery) {
		this.activity = activity;
		this.callback = callback;

		payRequest = new AppAlipayNoRequest(this, outTradeNo, subject, body, type, targetId);
		payRequest.execute(this.activity);
		
		// When autoQuery is true, the progress dialog appears after the request is sent and is
		// dismissed at the top of onResponse.
		if (autoQuery) {
			showProgress();
		}
	}

	@Override
	public void onResponse(HttpResult d_, int taskId) {
		dismissProgress();
		cancelRequest();

		// 1：网络异常，2：超时
		if (taskId == 1 || taskId == 2) {
			if (callback != null) {
				callback.onFailed();
			}
		} else {
			App_alipay_noResult result = (App_alipay_noResult) d_;

			// An empty order string counts as a failure even if the request itself succeeded.
			if (result.requestSuccess() && StringUtils.isNotEmpty(result.app_alipay_no)) {
				startAlipay(result.app_alipay_no);

				// onProcessing fires right after the payment is launched, before the client
				// reports a result, so a caller sees onProcessing and later onSuccess, onCancel or
				// onFailed.
				if (callback != null) {
					callback.onProcessing();
				}
			} else {
				if (callback != null) {
					callback.onFailed();
				}
			}
		}
	}
}
