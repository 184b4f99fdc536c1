/*
 * Lets the user choose how to pay for a generated order and drives the chosen flow to the end. The
 * choices are coins (type "1"), Alipay ("2") and WeChat Pay ("3"), and WeChat Pay is listed only
 * when a string resource enables it. Coins need one confirm request. Alipay runs through
 * AlipayHelper and then sends a PayOrderQryMessageRequest; WeChat Pay first gets a prepayment from
 * PrepaymentHelper, opens its web URL, and then either restarts the prepayment or sends that same
 * query. A successful query starts OrderDetailPoller, and both the coins path and the poller path
 * end in OnPayOrderChangeListener.onPaymentDone with the works id. HTTP replies are routed by
 * comparing the request with the stored request fields, and poller callbacks by comparing the
 * helper with queryTask, so replaced or cancelled work is ignored.
 */
package com.iflytek.uvoice.create.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.system.PackageUtils;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.StatisticsHelper;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.ConfirmDialogWithResult;
import com.iflytek.utility.system.BrowserUtils;
import com.iflytek.wxpay.WxPayActions;
import com.iflytek.domain.session.UserSession;
import com.iflytek.domain.bean.PayDiscount;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.base.BaseResult;
import com.iflytek.uvoice.helper.pay.AlipayHelper;
import com.iflytek.uvoice.helper.pay.OrderDetailPoller;
import com.iflytek.uvoice.helper.pay.PayBaseHelper;
import com.iflytek.uvoice.helper.pay.PollingHelper;
import com.iflytek.uvoice.helper.pay.PrepaymentHelper;
import com.iflytek.uvoice.http.works.pay.PayOrderCoinsConfirmRequest;
import com.iflytek.uvoice.http.works.pay.PayOrderQryMessageRequest;
import com.iflytek.uvoice.http.result.pay.Pay_order_coins_confirmResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_detailResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_prepayment_getResult;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.RechargeActivity;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PayOrderPlatformFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, HttpResponseListener,
        PayPlatformAdapter.PayPlatformListener, PollingHelper.PollingListener, PrepaymentHelper.PrepaymentListener {

    private ListView payListView;
    private TextView confirmButton;
    private SimpleDraweeView anchorHeader;
    private TextView anchorName;
    private TextView wordsNumber;

    /**
     * Rows of the channel list in display order; the indices match the adapter positions used by
     * onItemClick and refreshPayChannel.
     */
    private ArrayList<PayChannel> payChannels;
    private PayPlatformAdapter channelAdapter;

    private OnPayOrderChangeListener payOrderListener;
    private Pay_order_genResult payOrderResult;
    /**
     * Channel the confirm button acts on, set by refreshPayChannel and onItemClick. It is null
     * when findChannelByType finds no match, and confirming then only reaches onEvent, which logs
     * nothing.
     */
    private PayChannel selectedChannel;

    /**
     * Public flag raised on each confirm tap and not cleared by this class.
     */
    public boolean confirmPressed = false;
    /**
     * Order-detail poller started after a successful prepay query. onResult, onTimeout and onError
     * act only when their helper is this instance, and cancelQueryTask clears it.
     */
    private OrderDetailPoller queryTask;
    /**
     * Kept so onResponse can recognise this request's reply and onCancel can cancel it; each
     * requestPrepay replaces it.
     */
    private PayOrderQryMessageRequest prepayRequest;
    private PrepaymentHelper orderPoller;
    /**
     * Pay type of the last prepay query (1 after Alipay, 2 for WeChat Pay), kept so the retry in
     * showQueryFailedDialog repeats the same query.
     */
    private int pendingPayType;
    /**
     * Kept for reply matching in onResponse and for cancelCoinsRequest when wait dialog 2 is
     * cancelled.
     */
    private PayOrderCoinsConfirmRequest coinsConfirmRequest;
    private ConfirmDialog confirmDialog;
    /**
     * Non-null exactly while the receiver is registered with LocalBroadcastManager.
     */
    private WxPayResultReceiver wxResultReceiver;

    private void dismissDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    /**
     * Static helper that shows a dialog with install and cancel buttons. Confirming opens the
     * WeChat website through an ACTION_VIEW intent; any exception from starting it, for example
     * when no app can handle the intent, is printed and dropped.
     */
    public static void showWeixinInstallDialog(final Context context,
                                               String message) {
        String cancel = "取消";
        String install = "安装";
        final ConfirmDialog dialog = new ConfirmDialog(context, message, "",
                install, cancel, false);

        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://weixin.qq.com/")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * Receives the WeChat Pay result broadcasts whose action names onResume publishes in
     * WxPayResultReceiver's filter. Success leads to the same prepay query with pay type 2 as the
     * in-app confirm dialog; error and cancel only show a toast.
     */
    private class WxPayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("consume_wxpay0".equals(action)) {
                    dismissDialog();
                    requestPrepay(2);
                } else if ("consume_wxpay-1".equals(action)) {
                    dismissDialog();
                    showToast(R.string.pay_error);
                } else if ("consume_wxpay-2".equals(action)) {
                    dismissDialog();
                    showToast(R.string.pay_cancel);
                }
            }
        }

    }

    public static boolean isWeixinInstalled(Context context) {
        return PackageUtils.isInstalled(context, "com.tencent.mm");
    }

    /**
     * WeChat Pay is offered only when the support_wx_pay string resource is exactly "1"; any other
     * value hides that channel.
     */
    public static boolean isWxPaySupported(Context context) {
        return "1".equals(context.getString(R.string.support_wx_pay));
    }

    /**
     * Linear search of payChannels by type. It returns null when no channel has that type, for
     * example "3" when WeChat Pay is not supported, and type must not be null.
     */
    private PayChannel findChannelByType(String type) {
        for (PayChannel temp : payChannels) {
            if (temp != null && type.equals(temp.type)) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Status 1 is shown as a network error and 2 as a timeout; any other status means a parsed
     * result. Payment counts as done only when the request succeeded and the returned order
     * reports paySuccess. Then pay_success is logged, user info is requested again and the
     * listener gets the works id. Any other outcome shows the server message.
     */
    private void handleCoinsConfirm(HttpResult result, int status) {
        dismissWaitDialog();
        if (status == 1) {
            showToast(R.string.network_exception_retry_later);
        } else if (status == 2) {
            showToast(R.string.network_timeout);
        } else {
            Pay_order_coins_confirmResult coinResult = (Pay_order_coins_confirmResult) result;
            if (coinResult.requestSuccess()) {
                if (coinResult.payOrder != null
                        && coinResult.payOrder.paySuccess()) {
                    onEvent("pay_success");

                    UVoiceService.requestUserInfo(activity);

                    if (payOrderListener != null) {
                        payOrderListener.onPaymentDone(coinResult.payOrder.works_id);
                    }
                } else {
                    showMessage(coinResult.getMessage());
                }
            } else {
                showMessage(coinResult.getMessage());
            }
        }
    }

    /**
     * Sends the query for this order number with the given pay type and a final argument of 2, and
     * records the type for retries. The wait dialog shown here (id 1) stays open until
     * handlePrepayResponse fails or the order-detail poller ends.
     */
    private void requestPrepay(int payType) {
        pendingPayType = payType;
        prepayRequest = new PayOrderQryMessageRequest(this, payOrderResult.payOrder.order_no, payType, 2);
        prepayRequest.execute(activity);
        showWaitDialog(false, -1, 1);
    }

    /**
     * After a transport failure or an unsuccessful result, the wait dialog closes and the retry
     * dialog offers to resend the same query. On success the wait dialog is left open while
     * startQueryPolling takes over.
     */
    private void handlePrepayResponse(HttpResult result, int status) {
        if (status == 1) {
            dismissWaitDialog();
            showQueryFailedDialog(true);
        } else if (status == 2) {
            dismissWaitDialog();
            showQueryFailedDialog(true);
        } else {
            BaseResult baseResult = (BaseResult) result;
            if (baseResult.requestSuccess()) {
                startQueryPolling();
            } else {
                dismissWaitDialog();
                showQueryFailedDialog(true);
            }
        }
    }

    /**
     * gotoPay selects what confirming retries: true resends the prepay query with pendingPayType,
     * and false restarts order-detail polling and reopens wait dialog 1, which the poller
     * callbacks dismiss. Cancelling does nothing further.
     */
    private void showQueryFailedDialog(final boolean gotoPay) {
        ConfirmDialog dialog = new ConfirmDialog(activity, getString(R.string.query_orderstatus_failed_tips), null, false);
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                if (gotoPay) {
                    requestPrepay(pendingPayType);
                } else {
                    startQueryPolling();
                    showWaitDialog(false, -1, 1);
                }
            }
        });
        dialog.show();
    }

    /**
     * Only the first speaker is shown; total_words 350, for example, gives "朗读350字".
     * payOrderResult must be non-null here, which onCreate provides from the arguments.
     */
    private void bindSpeakerInfo() {
        if (payOrderResult.payOrderSpeakers != null &&
                payOrderResult.speakersSize() > 0) {
            PayOrderSpeaker payOrderSpeaker = payOrderResult.getSpeaker(0);
            anchorName.setText(payOrderSpeaker.speaker_name);
            wordsNumber.setText(String.format("朗读%s字", payOrderSpeaker.total_words));
            if (StringUtils.isNotEmpty(payOrderSpeaker.speaker_poster)) {
                ImageLoader.loadImage(anchorHeader,
                        payOrderSpeaker.speaker_poster);
            }
        }
    }

    /**
     * isShengbiEnough is true when the coin price is above the balance. The default is then WeChat
     * Pay when supported, else Alipay, which is list position 1 either way because coins always
     * come first and WeChat Pay second when present; recharge is enabled. Otherwise coins at
     * position 0 are selected and recharge is disabled. Example: a price of 100 coins with a
     * balance of 30 selects position 1, and a balance of 120 selects coins.
     */
    private void refreshPayChannel() {
        if (isShengbiEnough()) {
            if (isWxPaySupported(activity)) {
                selectedChannel = findChannelByType("3");
            } else {
                selectedChannel = findChannelByType("2");
            }
            channelAdapter.setRechargeEnabled(true);
            channelAdapter.setSelectedPosition(1);
        } else {
            selectedChannel = findChannelByType("1");
            channelAdapter.setRechargeEnabled(false);
            channelAdapter.setSelectedPosition(0);
        }
        updateConfirmButton();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.payorder_platform_layout, null);

        payListView = (ListView) layout.findViewById(R.id.payplatform_list);
        confirmButton = (TextView) layout.findViewById(R.id.pay_confirmbtn);
        confirmButton.setOnClickListener(this);
        anchorHeader = (SimpleDraweeView) layout.findViewById(R.id.anchor_header);
        anchorName = (TextView) layout.findViewById(R.id.anchor_name);
        wordsNumber = (TextView) layout.findViewById(R.id.wordsnumber);

        bindSpeakerInfo();
        // Channels are built in a fixed order (coins, WeChat Pay if supported, then Alipay), and
        // refreshPayChannel's positions 0 and 1 depend on it. Each channel carries its discount
        // from the order, or null when there is no order.
        payChannels = new ArrayList<PayChannel>();
        payChannels.add(new PayChannel("1", getString(R.string.pay_shengbi), R.drawable.shengbi_pay,
                payOrderResult != null ? payOrderResult.getShengbiDiscount() : null));

        if (isWxPaySupported(activity)) {
            payChannels.add(new PayChannel("3", getString(R.string.pay_weixin), R.drawable.pay_order_wexin,
                    payOrderResult != null ? payOrderResult.getWxDiscount() : null));
        }

        payChannels.add(new PayChannel("2", getString(R.string.pay_alipay), R.drawable.pay_order_alipay,
                payOrderResult != null ? payOrderResult.getAlipayDiscount() : null));

        channelAdapter = new PayPlatformAdapter(activity, payChannels, this);
        payListView.setAdapter(channelAdapter);
        payListView.setOnItemClickListener(this);
        refreshPayChannel();
        return layout;
    }

    /**
     * Logs an event only when a channel is selected, with a type label for each channel. When the
     * channel has a discount, it also logs an amount made of the pay amount plus a unit: coins for
     * "1", yuan for "2" and "3". Example: Alipay with a pay amount of 9.9 logs amount "9.9元". An
     * unknown type leaves both the label and the unit null.
     */
    private void onEvent(String action) {
        if (selectedChannel != null) {
            HashMap<String, String> params = new HashMap<String, String>();

            String unit = null;
            String type = null;
            switch (selectedChannel.type) {
                case "1":
                    type = "声币支付";
                    unit = "声币";
                    break;
                case "2":
                    type = "支付宝支付";
                    unit = "元";
                    break;
                case "3":
                    type = "微信支付";
                    unit = "元";
                    break;
                default:
                    break;
            }

            params.put("type", type);
            if (selectedChannel.discount != null) {
                params.put("amount", selectedChannel.discount.getPay_amount() + unit);
            }
            StatisticsHelper.logEventWithParams(activity, action, params);
        }
    }

    /**
     * Returns true when the coin price parsed from the coins discount is greater than the user's
     * current coin balance. It returns false when there is no order or no coins discount. Example:
     * pay_amount "50" with 20 coins gives true, and with exactly 50 coins gives false, since an
     * equal amount does not exceed the balance.
     */
    private boolean isShengbiEnough() {
        boolean enough = false;
        if (payOrderResult != null) {
            final int shengbiBalance = UserSession.getInstance().coins;
            PayDiscount discouont = payOrderResult.getShengbiDiscount();
            if (discouont != null) {
                int payAmount = NumberUtils.parseInt(discouont.pay_amount);
                if (payAmount > shengbiBalance) {  // 声币不够
                    enough = true;
                }
            }
        }
        return enough;
    }

    /**
     * The null check makes repeated calls register only one receiver; it lives from onCreate until
     * onDestroy.
     */
    private void registerWxReceiver() {
        if (wxResultReceiver == null) {
            wxResultReceiver = new WxPayResultReceiver();
            IntentFilter wxPayFilter = new IntentFilter();
            wxPayFilter.addAction("consume_wxpay0");
            wxPayFilter.addAction("consume_wxpay-1");
            wxPayFilter.addAction("consume_wxpay-2");
            LocalBroadcastManager.getInstance(activity).registerReceiver(
                    wxResultReceiver, wxPayFilter);
        }
    }

    private void unregisterWxReceiver() {
        if (wxResultReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(
                    wxResultReceiver);
            wxResultReceiver = null;
        }
    }

    /**
     * Dispatches on the selected channel type: coins confirm with the server directly, Alipay
     * starts the payment through AlipayHelper, and WeChat Pay starts prepayment with pay type 2.
     * pay_confirm is logged even when nothing is selected, but onEvent then records nothing.
     */
    private void onConfirmPay() {
        if (selectedChannel != null) {
            switch (selectedChannel.type) {
                case "1":
                    requestCoinsConfirm();
                    break;
                case "2":
                    startThirdPartyPay();
                    break;
                case "3":
                    startOrderPolling(2);
                    break;
                default:
                    break;
            }
        }

        onEvent("pay_confirm");
    }

    /**
     * Confirms by order id rather than order number. The wait dialog uses id 2, so cancelling it
     * in onCancel cancels only this request.
     */
    private void requestCoinsConfirm() {
        if (payOrderResult != null && payOrderResult.payOrder != null) {
            coinsConfirmRequest = new PayOrderCoinsConfirmRequest(this, payOrderResult.payOrder.id);
            coinsConfirmRequest.execute(activity);
            showWaitDialog(false, -1, 2);
        }
    }

    /**
     * Each call creates a new PrepaymentHelper with this fragment as listener. Its onPrepaid or
     * onFailed(String) closes wait dialog 1 shown here.
     */
    private void startOrderPolling(int payType) {
        if (payOrderResult != null && payOrderResult.payOrder != null) {
            orderPoller = new PrepaymentHelper();
            orderPoller.start(activity, payOrderResult.payOrder.id, payType, 2, this);
            showWaitDialog(false, -1, 1);
        }
    }

    /**
     * Opens the recharge screen with request code 0, which onActivityResult matches so the channel
     * choice is refreshed after a successful recharge.
     */
    @Override
    public void onRechargeClick() {
        Intent intent = new Intent(activity, RechargeActivity.class);
        intent.putExtra("forconsumption", true);
        startActivityForResultWithAnim(intent, 0, R.anim.push_left_in, R.anim.push_right_out);

        StatisticsHelper.logEvent(activity, "pay_recharge");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                refreshPayChannel();
            }
        }
    }

    /**
     * Runs when a wait dialog is cancelled. The id read back matches the third argument given to
     * showWaitDialog: 1 covers the prepay query and both pollers, so all three are cancelled, and
     * 2 covers the coins confirm. The cast requires every cancelled dialog to be a
     * ConfirmDialogWithResult.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        ConfirmDialogWithResult confirmDialog = (ConfirmDialogWithResult) dialog;
        int reqNo = confirmDialog.getDialogId();
        switch (reqNo) {
            case 1:
                cancelOrderPolling();
                cancelQueryTask();
                cancelPrepayRequest();
                break;
            case 2:
                cancelCoinsRequest();
                break;

            default:
                break;
        }
    }

    private void cancelCoinsRequest() {
        if (coinsConfirmRequest != null) {
            coinsConfirmRequest.cancel();
            coinsConfirmRequest = null;
        }
    }

    private void cancelPrepayRequest() {
        if (prepayRequest != null) {
            prepayRequest.cancel();
            prepayRequest = null;
        }
    }

    private void cancelOrderPolling() {
        if (orderPoller != null) {
            orderPoller.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            confirmPressed = true;
            onConfirmPay();
        }
    }

    /**
     * Reads the order before createView, which needs it, and registers the WeChat Pay receiver for
     * the fragment's whole life.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            payOrderResult = (Pay_order_genResult) bundle.getSerializable("payorder");
        }
        registerWxReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterWxReceiver();
        // The pollers and the prepay request would otherwise call back into this fragment after it
        // is gone.
        cancelOrderPolling();
        cancelQueryTask();
        cancelPrepayRequest();
    }

    /**
     * The position is bounds-checked because list rows and payChannels share indices. The coins
     * row cannot be chosen while isShengbiEnough is true; any other row becomes the selection and
     * updates the button and the listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (payChannels != null && position >= 0 && position < payChannels.size()) {
            PayChannel payChannel = payChannels.get(position);
            if ("1".equals(payChannel.type)
                    && isShengbiEnough()) {
                // 声币不够，不支持点击
            } else {
                selectedChannel = payChannel;
                channelAdapter.setSelectedPosition(position);
                updateConfirmButton();
            }
        }
    }

    /**
     * The label includes the price when the channel has a discount: a pay amount of 9.9 gives
     * "确认支付9.9元", or "确认支付9.9声币" for coins; without a discount the label stays "确认支付". The
     * listener hears each selection, and nothing happens when no channel is selected.
     */
    private void updateConfirmButton() {
        if (selectedChannel != null) {
            String text = "确认支付";
            if (selectedChannel.discount != null) {
                text = String.format("确认支付%s元", selectedChannel.discount.getPay_amount());
                if ("1".equals(selectedChannel.type)) {
                    text = String.format("确认支付%s声币", selectedChannel.discount.getPay_amount());
                }
            }
            confirmButton.setText(text);

            if (payOrderListener != null) {
                payOrderListener.onChannelSelected(selectedChannel);
            }
        }
    }

    /**
     * Calls Alipay with the order name passed twice, the order number, a fixed 2 and the order id.
     * On success, runOnUiThread moves the prepay query with pay type 1 onto the UI thread.
     * Processing is ignored, and failure or cancel only shows a toast.
     */
    private void startThirdPartyPay() {
        new AlipayHelper().pay(
                activity,
                payOrderResult.payOrder.order_name,
                payOrderResult.payOrder.order_name,
                payOrderResult.payOrder.order_no, 2,
                payOrderResult.payOrder.id,
                new PayBaseHelper.PayCallback() {

                    @Override
                    public void onSuccess() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestPrepay(1);
                            }
                        });
                    }

                    @Override
                    public void onProcessing() {

                    }

                    @Override
                    public void onFailed() {
                        showToast(R.string.pay_error);
                    }

                    @Override
                    public void onCancel() {
                        showToast(R.string.pay_cancel);
                    }
                }, true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sets the shared static WxPayActions names on every resume, so they match the actions
     * WxPayResultReceiver filters on. Any other assignment to these statics holds until this
     * fragment resumes again.
     */
    @Override
    public void onResume() {
        super.onResume();

        WxPayActions.successAction = "consume_wxpay0";
        WxPayActions.errorAction = "consume_wxpay-1";
        WxPayActions.cancelAction = "consume_wxpay-2";
    }

    /**
     * Cancels any earlier poller first, so only one query runs and stale callbacks fail the helper
     * == queryTask checks. payOrder must be non-null.
     */
    private void startQueryPolling() {
        if (payOrderResult != null) {
            cancelQueryTask();
            queryTask = new OrderDetailPoller();
            queryTask.orderId = payOrderResult.payOrder.id;
            queryTask.start(activity, this);
        }
    }

    private void cancelQueryTask() {
        if (queryTask != null) {
            queryTask.cancel();
            queryTask = null;
        }
    }


    @Override
    public void onStatusChanged(int newStatus, int extra, PollingHelper helper) {

    }

    @Override
    public void onIntervalChanged(int status, long interval, PollingHelper helper) {

    }

    /**
     * A reply whose request matches neither stored field is dropped, for example one replaced by a
     * newer requestPrepay.
     */
    @Override
    public void onResponse(HttpResult httpResult, int status) {
        if (httpResult.getHttpRequest() == coinsConfirmRequest) {
            handleCoinsConfirm(httpResult, status);
        } else if (httpResult.getHttpRequest() == prepayRequest) {
            handlePrepayResponse(httpResult, status);
        }
    }

    /**
     * The poller is cancelled and cleared before the listener is notified, so later ticks are
     * ignored. The result is cast to Pay_order_detailResult to read the works id.
     */
    @Override
    public void onResult(BaseResult baseResult, PollingHelper helper) {
        if(helper == queryTask) {
            dismissWaitDialog();
            cancelQueryTask();
            onEvent("pay_success");

            if (payOrderListener != null) {
                payOrderListener.onPaymentDone(((Pay_order_detailResult)baseResult).payOrder.works_id);
            }

        }
    }

    /**
     * Timeout and error both end polling and offer to retry the polling itself (gotoPay false),
     * not a new prepay query.
     */
    @Override
    public void onTimeout(PollingHelper helper) {
        if(helper == queryTask) {
            dismissWaitDialog();
            cancelQueryTask();
            showQueryFailedDialog(false);
        }
    }

    @Override
    public void onError(PollingHelper helper) {
        if(helper == queryTask) {
            dismissWaitDialog();
            cancelQueryTask();
            showQueryFailedDialog(false);
        }
    }

    /**
     * The prepayment has arrived, so the helper is stopped, mweb_url is opened in the browser, and
     * a dialog asks how to continue. onCancelPay restarts prepayment with pay type 2, and
     * onConfirmPay sends the prepay query that leads to order-detail polling.
     */
    @Override
    public void onPrepaid(Pay_order_prepayment_getResult result) {
        dismissWaitDialog();
        cancelOrderPolling();
        BrowserUtils.openUrl(activity, result.mweb_url);
        new WeixinPayConfirmDialog(activity, 1, new WeixinPayConfirmDialog.PayConfirmListener() {
            @Override
            public void onCancelPay() {
                startOrderPolling(2);
            }

            @Override
            public void onConfirmPay() {
                requestPrepay(2);
            }
        }).show();
    }

    /**
     * The prepayment error text is shown unchanged after the wait dialog closes.
     */
    @Override
    public void onFailed(String error) {
        dismissWaitDialog();
        showMessage(error);
    }

    /**
     * Callbacks to the host: onPaymentDone gets the works id of the paid order, and
     * onChannelSelected gets each channel chosen through updateConfirmButton.
     */
    public interface OnPayOrderChangeListener {

        void onPaymentDone(String worksId);

        void onChannelSelected(PayChannel payChannel);
    }

    public void setPayOrderListener(OnPayOrderChangeListener listener) {
        this.payOrderListener = listener;
    }

}
