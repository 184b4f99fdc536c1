/*
 * Drives one payment along one of three paths chosen by startPay's payType: "1" confirms a coin
 * payment directly, "2" runs AlipayHelper, and "3" asks PrepaymentHelper for a WeChat prepayment,
 * then opens its web page. After Alipay succeeds or WeChat reports success, requestOrder sends
 * PayOrderQryMessageRequest. If the server accepts it, startOrderPoll runs an OrderDetailPoller
 * until the order is paid, which ends in PayListener.onPaid. orderResult and payType, set by
 * startPay, are read by every later step. HTTP responses are routed by comparing the response's
 * request with the confirmRequest and genOrderRequest fields.
 */
package com.iflytek.uvoice.helper.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.utility.system.BrowserUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.domain.base.BaseResult;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.uvoice.create.pay.WeixinPayConfirmDialog;
import com.iflytek.uvoice.helper.BaseHelper;
import com.iflytek.uvoice.http.result.pay.Pay_order_coins_confirmResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_prepayment_getResult;
import com.iflytek.uvoice.http.works.pay.PayOrderCoinsConfirmRequest;
import com.iflytek.uvoice.http.works.pay.PayOrderQryMessageRequest;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.wxpay.WxPayActions;
import com.uvoice.ckvideoshow.R;

/**
 * 支付管理函数
 */
public class PayController extends BaseHelper
		implements HttpResponseListener, PollingHelper.PollingListener, PrepaymentHelper.PrepaymentListener {
	/**
	 * Channel of the last requestOrder call, reused when the user retries from the query-failed
	 * dialog.
	 */
	private int payChannel;
	private PayResultReceiver receiver;
	/**
	 * When true, a waiting dialog is shown while the coin confirm or prepayment request is in
	 * flight.
	 */
	private boolean autoQuery;
	private Activity activity;
	private ConfirmDialog queryDialog;
	private PayOrderCoinsConfirmRequest confirmRequest;
	private Pay_order_genResult orderResult;
	private WeixinPayConfirmDialog payDialog;
	private PrepaymentHelper prepaymentHelper;
	private PayOrderQryMessageRequest genOrderRequest;
	private Context context;
	private OrderDetailPoller orderDetailPoller;
	private String payType;
	private PayListener listener;

	public PayController(Context context, Activity activity,
			PayListener listener) {
		super(context);

		this.context = context;
		this.activity = activity;
		this.listener = listener;
	}

	private void showPayDialog(final int payChannel) {
		// Shown after the WeChat web page opens: confirming queries the order on the given
		// channel, while cancelling starts a new prepayment on channel 2.
		payDialog = new WeixinPayConfirmDialog(baseContext,
				1, new WeixinPayConfirmDialog.PayConfirmListener() {
					@Override
					public void onCancelPay() {
						startPrepayment(2);
					}

					@Override
					public void onConfirmPay() {
						requestOrder(payChannel);
					}
				});
		payDialog.show();
	}

	private void showQueryFailedDialog(final boolean retry) {
		ConfirmDialog dialog = new ConfirmDialog(baseContext,
				baseContext.getString(R.string.query_orderstatus_failed_tips),
				null, false);
		dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onCancel() {
				
			}
			
			@Override
			public void onConfirm() {
				// retry true resends the order query after the query request itself failed; false
				// restarts polling after polling errored or timed out.
				if (retry) {
					requestOrder(payChannel);
				} else {
					startOrderPoll();
					showWaitingDialog();
				}
			}
		});

		dialog.show();
	}

	private void handleConfirmResult(HttpResult d_, int taskId) {
		cancelConfirm();
		dismissWaitingDialog();

		// taskId 1 is a network error and 2 a timeout; both end in onPayFailed with a matching
		// toast.
		if (taskId == 1) {
			if (listener != null) {
				listener.onPayFailed();
			}

			showToast(R.string.network_exception_retry_later);
		} else if (taskId == 2) {
			if (listener != null) {
				listener.onPayFailed();
			}

			showToast(R.string.network_timeout);
		} else {
			final Pay_order_coins_confirmResult result = (Pay_order_coins_confirmResult) d_;

			if (result.requestSuccess() && result.payOrder != null
					&& result.payOrder.paySuccess()) {
				// On a paid coin order, UVoiceService.requestUserInfo is called and onPaid reports
				// "1", the coin payType.
				UVoiceService.requestUserInfo(baseContext);

				if (listener != null) {
					listener.onPaid("1");
				}
			} else {
				if (listener != null) {
					listener.onPayFailed();
				}

				showToast(result.getMessage());
			}
		}
	}

	private void openMweb(Pay_order_prepayment_getResult result) {
		// Without a non-empty mweb_url nothing happens: no browser and no confirm dialog.
		if (result != null && StringUtils.isNotEmpty(result.mweb_url)) {
			BrowserUtils.openUrl(activity, result.mweb_url);
			showPayDialog(2);
		}
	}

	private void startPrepayment(int payChannel) {
		// Does nothing unless startPay supplied an order with a payOrder; the helper is kept so
		// onPrepaid can cancel it.
		if (orderResult != null && orderResult.payOrder != null) {
			prepaymentHelper = new PrepaymentHelper();
			prepaymentHelper.start(baseContext, orderResult.payOrder.id,
					payChannel, 2, this);
			
			if (autoQuery) {
				showWaitingDialog();
			}
		}
	}

	private void handleGenResult(HttpResult d_, int taskId) {
		// Any failure of the query request (network, timeout or rejection) ends in the retrying
		// dialog; only an accepted query moves on to polling, and the waiting dialog stays up
		// while it polls.
		if (taskId == 1) {
			dismissWaitingDialog();
			showQueryFailedDialog(true);
		} else if (taskId == 2) {
			dismissWaitingDialog();
			showQueryFailedDialog(true);
		} else {
			BaseResult result = (BaseResult) d_;

			if (result.requestSuccess()) {
				startOrderPoll();
			} else {
				dismissWaitingDialog();
				showQueryFailedDialog(true);
			}
		}
	}

	/**
	 * Requires orderResult.payOrder from startPay. The channel is stored first so the retry dialog
	 * can reuse it; for example, Alipay success calls requestOrder(1) and WeChat success calls
	 * requestOrder(2).
	 */
	private void requestOrder(int payChannel) {
		this.payChannel = payChannel;

		genOrderRequest = new PayOrderQryMessageRequest(this,
				orderResult.payOrder.order_no, payChannel, 2);
		genOrderRequest.execute(baseContext);
		
		showWaitingDialog();
	}

	private void requestConfirm() {
		if (orderResult != null && orderResult.payOrder != null) {
			// Cancelling an earlier confirm request first means onResponse matches only the newest
			// one.
			cancelConfirm();

			confirmRequest = new PayOrderCoinsConfirmRequest(this,
					orderResult.payOrder.id);
			confirmRequest.execute(baseContext);
			
			if (autoQuery) {
				showWaitingDialog();
			}
		}
	}

	private void cancelConfirm() {
		if (confirmRequest != null) {
			confirmRequest.cancel();
			confirmRequest = null;
		}
	}

	private void cancelPrepayment() {
		if (prepaymentHelper != null) {
			prepaymentHelper.cancel();
		}
	}

	private void startAlipayPay() {
		AlipayHelper helper = new AlipayHelper();
		// baseContext is cast to Activity, so this path needs the controller built with an
		// Activity as its context. Subject and body are both the order name, and the type argument
		// is fixed at 2.
		helper.pay((Activity) baseContext,
				orderResult.payOrder.order_name,
				orderResult.payOrder.order_name, orderResult.payOrder.order_no,
				2, orderResult.payOrder.id, new PayBaseHelper.PayCallback() {
					@Override
					public void onSuccess() {
						((Activity) baseContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								requestOrder(1);
							}
						});
					}

					@Override
					public void onProcessing() {
						if (listener != null) {
							listener.onPayProcessing();
						}
					}

					@Override
					public void onFailed() {
						if (listener != null) {
							listener.onPayFailed();
						}
						
						showToast(R.string.pay_error);
					}

					@Override
					public void onCancel() {
						showToast(R.string.pay_cancel);
					}
				}, autoQuery);
	}

	private void dismissQueryDialog() {
		if (queryDialog != null) {
			queryDialog.dismiss();
			queryDialog = null;
		}
	}

	private void startOrderPoll() {
		// 拉取订单结果
		if (orderResult != null) {
			// Any earlier poller is cancelled first so a stale one cannot report; the new one
			// polls the payOrder id.
			stopOrderPoll();

			orderDetailPoller = new OrderDetailPoller();
			orderDetailPoller.orderId = orderResult.payOrder.id;
			orderDetailPoller.start(baseContext, PayController.this);
		}
	}

	private void stopOrderPoll() {
		if (orderDetailPoller != null) {
			orderDetailPoller.cancel();
			orderDetailPoller = null;
		}
	}

	/**
	 * Registers only once; a second call while registered does nothing, and unregisterReceiver2
	 * releases it.
	 */
	public void registerReceiver2() {
		if (receiver == null) {
			receiver = new PayResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("consume_wxpay0");
			filter.addAction("consume_wxpay-1");
			filter.addAction("consume_wxpay-2");
			LocalBroadcastManager.getInstance(baseContext).registerReceiver(receiver,
					filter);
		}
	}

	public interface PayListener {
		void onPayProcessing();

		void onPayFailed();

		void onPaid(String payType);
		
		void onPrepaymentDone();
	}

	@Override
	public void onStatusChanged(int newStatus, int curCycle, PollingHelper poller) {

	}

	@Override
	public void onIntervalChanged(int newInterval, long curInterval,
			PollingHelper poller) {

	}

	@Override
	public void onResponse(HttpResult d_, int taskId) {
		// A response whose request matches neither field, such as one from a replaced or cancelled
		// request, is ignored.
		if (d_.getHttpRequest() == confirmRequest) { // 金币支付
			handleConfirmResult(d_, taskId);
		} else if (d_.getHttpRequest() == genOrderRequest) { // 支付信息拉取
			handleGenResult(d_, taskId);
		}
	}

	@Override
	public void onResult(BaseResult result, PollingHelper poller) {
		// Results are checked against the current poller, so a replaced one cannot trigger onPaid;
		// onPaid reports the payType given to startPay.
		if (poller == orderDetailPoller) {
			dismissWaitingDialog();
			stopOrderPoll();

			if (listener != null) {
				listener.onPaid(payType);
			}
		}
	}

	@Override
	public void onError(PollingHelper poller) {
		if (poller == orderDetailPoller) {
			dismissWaitingDialog();
			stopOrderPoll();
			
			showQueryFailedDialog(false);
		}
	}

	@Override
	public void onTimeout(PollingHelper poller) {
		if (poller == orderDetailPoller) {
			dismissWaitingDialog();
			stopOrderPoll();
			
			showQueryFailedDialog(false);
		}
	}

	@Override
	public void onPrepaid(Pay_order_prepayment_getResult result) {
		dismissWaitingDialog();
		// The prepayment helper is cancelled once its result arrives, and then the browser opens
		// with the web URL.
		cancelPrepayment();

		openMweb(result);

		if (listener != null) {
			listener.onPrepaymentDone();
		}
	}

	public void startPay(String payType, Pay_order_genResult result, boolean autoQueryAtFirstFailed) {
		this.payType = payType;
		this.orderResult = result;
		this.autoQuery = autoQueryAtFirstFailed;
		
		// Any payType other than "1", "2" or "3" only stores the fields and does nothing else.
		if ("1".equals(this.payType)) { // 金币兑换
			requestConfirm();
		} else if ("2".equals(this.payType)) { // 支付宝支付
			startAlipayPay();
		} else if ("3".equals(this.payType)) { // 微信支付
			startPrepayment(2);
		}
	}

	@Override
	public void onFailed(String message) {
		dismissWaitingDialog();
		showToast(message);

		if (listener != null) {
			listener.onPayFailed();
		}
	}

	public void unregisterReceiver2() {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(baseContext).unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public void initReceiverActions() {
		// These strings must match the filter in registerReceiver2 and the checks in
		// PayResultReceiver, or WeChat results are never received.
		WxPayActions.successAction = "consume_wxpay0";
		WxPayActions.errorAction = "consume_wxpay-1";
		WxPayActions.cancelAction = "consume_wxpay-2";
	}

	private class PayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();

				// Only success goes on to the order query on channel 2; error and cancel just
				// close the query dialog and show a toast.
				if ("consume_wxpay0".equals(action)) {
					dismissQueryDialog();
					requestOrder(2);
				} else if ("consume_wxpay-1".equals(action)) {
					dismissQueryDialog();
					showToast(R.string.pay_error);
				} else if ("consume_wxpay-2".equals(action)) {
					dismissQueryDialog();
					showToast(R.string.pay_cancel);
				}
			}
		}
	}
}
