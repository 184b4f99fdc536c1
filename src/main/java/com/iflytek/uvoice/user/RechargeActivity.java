/*
 * Recharges coins in several asynchronous steps. The page loads recharge templates into a
 * single-choice list, and a pay button creates an order for the checked template with pay type 2
 * (Alipay) or 3 (WeChat). Alipay is then paid through AlipayHelper, while WeChat goes through a
 * prepayment request, an H5 payment page and a confirm dialog. Both paths end in startPolling; its
 * success result credits the coins locally, asks the service for the real balance and finishes
 * with RESULT_OK.
 */
package com.iflytek.uvoice.user;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.base.utils.DeviceUtils;
import com.iflytek.commonactivity.ActivityPresenter;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseViewEntity;
import com.iflytek.domain.base.BaseResult;
import com.iflytek.domain.bean.RechargeOrder;
import com.iflytek.domain.bean.RechargeTemplate;
import com.iflytek.domain.session.UserSession;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.uvoice.create.pay.WeixinPayConfirmDialog;
import com.iflytek.uvoice.helper.pay.AlipayHelper;
import com.iflytek.uvoice.helper.pay.PayBaseHelper;
import com.iflytek.uvoice.helper.pay.PollingHelper;
import com.iflytek.uvoice.helper.pay.PrepaymentHelper;
import com.iflytek.uvoice.helper.pay.RechargeOrderPoller;
import com.iflytek.uvoice.http.result.pay.Pay_order_prepayment_getResult;
import com.iflytek.uvoice.http.result.pay.Recharge_order_detailResult;
import com.iflytek.uvoice.http.result.pay.Recharge_order_genResult;
import com.iflytek.uvoice.http.result.pay.Recharge_template_listResult;
import com.iflytek.uvoice.http.works.pay.RechargeOrderGenRequest;
import com.iflytek.uvoice.http.works.pay.RechargeTemplateListRequest;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.utility.system.BrowserUtils;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;

/**
 * 声币充值：选择充值模板，生成充值订单，支付宝或微信支付，轮询到账后以 RESULT_OK 关闭
 */
public class RechargeActivity extends BaseTitleActivity {

	@Override
	protected int getLayoutResId() {
		return 0;
	}

	@Override
	protected ActivityPresenter createViewEntity() {
		return new RechargePage();
	}

	private class RechargePage extends BaseViewEntity implements View.OnClickListener, HttpResponseListener,
			PollingHelper.PollingListener, PrepaymentHelper.PrepaymentListener {
		private ListView templateList;
		/**
		 * Replaced by the server list in showTemplates; its positions match the rows of
		 * templateList, which onClick and onResponse index into.
		 */
		private ArrayList<RechargeTemplate> templates = new ArrayList<RechargeTemplate>();
		private RechargeTemplateListRequest templateRequest;
		private RechargeOrderGenRequest orderRequest;
		private RechargeOrder order;
		private PrepaymentHelper prepaymentHelper;
		private RechargeOrderPoller poller;

		RechargePage() {
			super(RechargeActivity.this, RechargeActivity.this.getApplication(), RechargeActivity.this);
		}

		@Override
		protected View createView() {
			View view = LayoutInflater.from(context).inflate(R.layout.recharge_layout, null);
			TextView coinsText = (TextView) view.findViewById(R.id.recharge_coins);
			UserSession session = UserSession.getInstance();
			// The balance is shown only when coins is not -1; onResult also counts -1 as zero.
			if (session.coins != -1) {
				coinsText.setText(String.format(getString(R.string.my_shengbi), session.getCoinCount()));
			}
			templateList = (ListView) view.findViewById(R.id.recharge_list);
			view.findViewById(R.id.recharge_alipay).setOnClickListener(this);
			view.findViewById(R.id.recharge_weixin).setOnClickListener(this);
			return view;
		}

		@Override
		public CharSequence getTitle() {
			return getString(R.string.minetab_recharge);
		}

		@Override
		protected void loadData() {
			// First page of up to 20 templates; no later page is requested.
			templateRequest = new RechargeTemplateListRequest(this, 0, 20);
			templateRequest.execute(context);
			showLoading(-1, true, 0);
		}

		/** 支付宝 "2"，微信 "3" */
		@Override
		public void onClick(View v) {
			int pos = templateList.getCheckedItemPosition();
			// Rejects no selection (getCheckedItemPosition gives -1) and an empty template list.
			if (pos < 0 || pos >= templates.size()) {
				showToast("请选择充值金额");
				return;
			}
			int payType = v.getId() == R.id.recharge_alipay ? 2 : 3;
			// The device serial is sent with the template id and the chosen pay type.
			orderRequest = new RechargeOrderGenRequest(this, templates.get(pos).id, DeviceUtils.getDeviceSn(), payType);
			orderRequest.execute(context);
			showLoading(-1, true, 1);
		}

		@Override
		public void onResponse(HttpResult result, int errorCode) {
			// Accepts responses of either current request; anything else is ignored.
			if (result.getHttpRequest() != templateRequest && result.getHttpRequest() != orderRequest) {
				return;
			}
			dismissLoading();
			if (errorCode == 1) {
				showToast(R.string.network_exception_retry_later);
				return;
			} else if (errorCode == 2) {
				showToast(R.string.network_timeout);
				return;
			}
			// Both result types are read as BaseResult for the shared success check, and the
			// request identity then picks the concrete type.
			if (!((BaseResult) result).requestSuccess()) {
				showToast(((BaseResult) result).getMessage());
			} else if (result.getHttpRequest() == templateRequest) {
				showTemplates((Recharge_template_listResult) result);
			} else if (((Recharge_order_genResult) result).rechargeOrder != null) {
				order = ((Recharge_order_genResult) result).rechargeOrder;
				// The pay type comes from the order request, and the template from the list's
				// current check.
				pay(orderRequest.payType, templates.get(templateList.getCheckedItemPosition()));
			}
		}

		private void showTemplates(Recharge_template_listResult result) {
			templates = result.rechargeTemplates;
			ArrayList<String> rows = new ArrayList<String>();
			for (RechargeTemplate t : templates) {
				rows.add(t.name + "    ¥" + t.real_amount);
			}
			templateList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, rows));
			if (!rows.isEmpty()) {
				// Pre-checks the first template so a pay tap works without the user choosing.
				templateList.setItemChecked(0, true);
			}
		}

		private void pay(int payType, RechargeTemplate template) {
			if (payType == 2) {
				// 订单类型 1：充值订单
				new AlipayHelper().pay(RechargeActivity.this, template.name, template.name, order.order_no, 1, order.id,
						new PayBaseHelper.PayCallback() {
							@Override
							public void onSuccess() {
								startPolling();
							}

							@Override
							public void onProcessing() {
							}

							@Override
							public void onCancel() {
								showToast(R.string.pay_cancel);
							}

							@Override
							public void onFailed() {
								showToast(R.string.pay_error);
							}
						}, true);
			} else {
				prepaymentHelper = new PrepaymentHelper();
				// The loading dialog stays up until onPrepaid or onFailed dismisses it.
				prepaymentHelper.start(context, order.id, 2, 2, this);
				showLoading(-1, true, 2);
			}
		}

		/** 微信 H5 支付页打开后，用户确认已支付再查询到账 */
		@Override
		public void onPrepaid(Pay_order_prepayment_getResult result) {
			dismissLoading();
			// The user pays in the browser and the app cannot see the outcome, so a dialog asks
			// them to confirm before polling starts.
			BrowserUtils.openUrl(context, result.mweb_url);
			new WeixinPayConfirmDialog(context, 2, new WeixinPayConfirmDialog.PayConfirmListener() {
				@Override
				public void onCancelPay() {
					showToast(R.string.pay_cancel);
				}

				@Override
				public void onConfirmPay() {
					startPolling();
				}
			}).show();
		}

		@Override
		public void onFailed(String message) {
			dismissLoading();
			showToast(message);
		}

		private void startPolling() {
			// A fresh poller for each payment attempt, bound to the current order id.
			poller = new RechargeOrderPoller();
			poller.orderId = order.id;
			poller.start(context, this);
			showLoading(-1, false, 3);
		}

		@Override
		public void onResult(BaseResult result, PollingHelper helper) {
			// Stops the poller at the first result so the success path runs once.
			helper.cancel();
			dismissLoading();
			showToast("充值成功");
			// 付款页收到 RESULT_OK 即按余额重选渠道，先记上到账的声币；服务随后取回准确余额
			UserSession session = UserSession.getInstance();
			// Adds the recharged coins to the known balance, counting -1 as 0: balance 50 plus 100
			// gives 150, and balance -1 plus 100 gives 100.
			session.setCoins(Math.max(session.coins, 0) + ((Recharge_order_detailResult) result).rechargeOrder.coins);
			UVoiceService.requestCoins(context);
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onError(PollingHelper helper) {
			dismissLoading();
			showToast(R.string.network_exception_retry_later);
		}

		@Override
		public void onTimeout(PollingHelper helper) {
			dismissLoading();
			showToast("未查询到充值结果，请稍后在“我的”页查看声币数");
		}

		@Override
		public void onStatusChanged(int status, int taskId, PollingHelper helper) {
		}

		@Override
		public void onIntervalChanged(int newInterval, long millis, PollingHelper helper) {
		}

		/** 等待框被取消：放弃对应的请求 */
		@Override
		public void onCancel(DialogInterface dialog) {
			cancelAll();
		}

		@Override
		public void onDestroy() {
			cancelAll();
			super.onDestroy();
		}

		/**
		 * Covers all four asynchronous steps, since the cancelled loading dialog may belong to any
		 * of them.
		 */
		private void cancelAll() {
			if (templateRequest != null) {
				templateRequest.cancel();
			}
			if (orderRequest != null) {
				orderRequest.cancel();
			}
			if (prepaymentHelper != null) {
				prepaymentHelper.cancel();
			}
			if (poller != null) {
				poller.cancel();
			}
		}
	}
}
