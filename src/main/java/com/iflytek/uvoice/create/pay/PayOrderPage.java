/*
 * Runs the order payment screen: it shows the order number, puts a PayOrderPlatformFragment into
 * the activity's container so the user can pick a channel and pay, and reacts to that fragment
 * through OnPayOrderChangeListener. Picking a channel rewrites the amount with the right unit. A
 * finished payment sets the paid flag and sends the user on to their works. The paid flag is the
 * shared state that decides the result intent, what back does in confirmCancel and which event
 * sendFeedback logs. Callbacks can only arrive after createView, because that method creates the
 * fragment and looks up the text views the callbacks update.
 */
package com.iflytek.uvoice.create.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BasePage;
import com.iflytek.commonbizhelper.StatisticsHelper;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.ConfirmDialogWithResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.user.MyWorksActivity;
import com.uvoice.ckvideoshow.R;

/**
 * 支付订单
 */
public class PayOrderPage extends BasePage implements PayOrderPlatformFragment.OnPayOrderChangeListener {
    /**
     * Order data passed in by the caller; its nested payOrder may be null, and then neither the
     * order number nor the amount is shown.
     */
    private Pay_order_genResult payOrder;
    private String workId;
    private View payTipsView;   // 支付提示
    private TextView priceText; // 支付金额
    private TextView orderIdText;   // 订单号
    private TextView paySuccessTipsView; // 支付成功提示

    private FragmentManager fragmentManager;
    private PayOrderPlatformFragment platformFragment;  // 支付平台选择界面
    private PayOrderSuccessFragment successFragment;    // 支付成功提示界面
    /**
     * Set only by onPaymentDone and never reset.
     */
    private boolean paid;   // 是否支付完成

    public PayOrderPage(Context context, Application application, AnimationActivity activity, Pay_order_genResult payOrder, String workId) {
        super(context, application, activity);
        this.payOrder = payOrder;
        this.workId = workId;
        // Logged once for each page instance, as soon as it is constructed.
        StatisticsHelper.logEvent(context, "pay_enter");
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
    }

    @Override
    public void onDialogResult(final ConfirmDialogWithResult dialogWithResult, final int cmdType) {
    }

    @Override
    public void onChannelSelected(PayChannel payChannel) {
        // The amount's unit depends on the channel, so the amount is reformatted on every
        // selection.
        updatePrice(payChannel);
    }

    @Override
    public void onPaymentDone(String worksId) {
        // Set before leaving the page, so anything that reads paid afterwards, such as
        // getResultIntent, treats the order as paid.
        paid = true;
        jumpToMyWorks();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's down action is intercepted; when confirmCancel declines, the press
        // falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (confirmCancel()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected View createView() {
        View pageView = LayoutInflater.from(context).inflate(R.layout.payorder_layout, null);
        payTipsView = pageView.findViewById(R.id.payorder_tips);
        priceText = (TextView) pageView.findViewById(R.id.price);
        orderIdText = (TextView) pageView.findViewById(R.id.orderid);
        paySuccessTipsView = (TextView) pageView.findViewById(R.id.paysuccess_tips);

        // showOrderInfo uses the views looked up above, so the lookups must come first.
        showPlatformFragment();
        showOrderInfo();

        return pageView;
    }

    @Override
    public CharSequence getTitle() {
        return "支付订单";
    }

    @Override
    public Intent getResultIntent() {
        // A non-null, empty intent signals a completed payment; null means there is no result to
        // pass back.
        if (paid) {
            return new Intent();
        } else {
            return null;
        }
    }

    /**
     * 更新支付金额（区分充值支付和现金支付）
     *
     * @param channel 支付渠道
     */
    private void updatePrice(PayChannel channel) {
        // Nothing is shown if the order or its amount is missing. Example: amount "9.90" gives
        // "9.90元" for cash channels and "9.90声币" for the type "1" recharge-balance channel.
        if (payOrder.payOrder != null) {
            String realAmount = payOrder.payOrder.getReal_amount();
            if (StringUtils.isNotEmpty(realAmount)) {
                String price = String.format("%s元", realAmount);
                if (channel != null && "1".equals(channel.type)) {
                    price = String.format("%s声币", realAmount);
                }
                SpannableString priceSpannable = new SpannableString(price);
                // The span runs from the end of the number to the end of the string, so only the
                // unit is drawn at 16dp; for "9.90元" that is characters 4 to 5.
                priceSpannable.setSpan(new AbsoluteSizeSpan(16, true), realAmount.length(), price.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                priceText.setText(priceSpannable);
            }
        }
    }

    /**
     * 显示支付平台选择界面
     */
    private void showPlatformFragment() {
        // The fragment is placed in R.id.container of the hosting activity's layout, through the
        // activity's support fragment manager.
        fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        platformFragment = new PayOrderPlatformFragment();
        platformFragment.setPayOrderListener(this);
        Bundle args = new Bundle();
        // The fragment reads the order and the work id under these keys.
        args.putSerializable("payorder", payOrder);
        args.putString("workid", workId);
        platformFragment.setArguments(args);
        successFragment = new PayOrderSuccessFragment();
        transaction.add(R.id.container, platformFragment);
        // The commit is scheduled rather than run at once, and allowing state loss keeps it from
        // throwing if the activity has already saved its state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 显示订单信息
     */
    private void showOrderInfo() {
        // The price view is made visible here, but it only gets its text when updatePrice runs
        // after a channel is selected.
        priceText.setVisibility(View.VISIBLE);
        paySuccessTipsView.setVisibility(View.GONE);
        if (payOrder.payOrder != null) {
            orderIdText.setText(String.format("订单号：%s", payOrder.payOrder.order_no));
        }
    }

    /**
     * 跳转到我的作品
     */
    private void jumpToMyWorks() {
        // The home screen is started first, with its mine-tab flag, so the works list opened next
        // sits above it; this page's activity then finishes.
        Intent intent = new Intent(activity, HometabActivity.class);
        intent.putExtra("key_switch_tab_mine", true);
        activity.startActivity(intent);

        intent = new Intent(activity, MyWorksActivity.class);
        intent.putExtra("LOC_VIDEO", 0);
        activity.startActivityWithAnim(intent);
        activity.finish();
    }

    /**
     * Returns true when it has taken over the back action. After payment it finishes with
     * RESULT_OK. Before payment, and only while the fragment's confirmPressed is false, it asks
     * whether to cancel the order. Otherwise it returns false and the default handling applies.
     */
    public boolean confirmCancel() {
        boolean handled = false;
        if (paid) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            handled = true;
        } else if (platformFragment != null && !platformFragment.confirmPressed) {
            // The buttons read "continue paying" and "cancel"; continuing does nothing and leaves
            // the page open.
            ConfirmDialog dialog = new ConfirmDialog(context, "", "是否取消支付订单?", "继续支付", "取消", false);
            // Tapping outside the dialog does not close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                    // Only the cancel button leaves the page, and it logs the cancellation first.
                    StatisticsHelper.logEvent(context, "pay_cancel");
                    activity.finish();
                }
            });
            dialog.show();
            handled = true;
        }
        return handled;
    }

    /**
     * Logs which stage the user had reached when sending feedback, based on paid.
     */
    public void sendFeedback() {
        if (paid) {
            StatisticsHelper.logEvent(context, "feedback_paysuccess");
        } else {
            StatisticsHelper.logEvent(context, "feedback_paystart");
        }
    }
}
