/*
 * Hosts the pay-order screen. It reads the generated order (extra "payorder") and an optional work
 * id from the launching intent and hands both to a PayOrderPage, which supplies the content. The
 * title bar's right button opens a contact page in CommonH5Activity and then tells the page to
 * send feedback. Back presses go to the page first, so it can keep the user on the screen.
 */
package com.iflytek.uvoice.create.pay;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.BasePage;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.uvoice.helper.SpeakerCache;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.user.LoginPresenter;
import com.uvoice.ckvideoshow.R;

public class PayOrderActivity extends BaseTitleActivity {

    private PayOrderPage payHandler;

    @Override
    protected int getLayoutResId() {
        return 2;
    }

    @Override
    protected BasePage createViewEntity() {
        BasePage handler = null;
        // When the intent has no order, or the order has no payOrder, no page is built and null is
        // returned. payHandler then stays null for the activity's whole life, which is why
        // onRightClick and goBack check it.
        Pay_order_genResult payResult = (Pay_order_genResult) getIntent().getSerializableExtra("payorder");
        if (payResult != null && payResult.payOrder != null) {
            String worksId = getIntent().getStringExtra("workid");
            payHandler = new PayOrderPage(PayOrderActivity.this, getApplication(), PayOrderActivity.this, payResult, worksId);
            handler = payHandler;
        }
        return handler;
    }

    @Override
    protected void onRightClick() {
        AppBaseConfigResult config = SpeakerCache.getAppBaseConfig();
        String contactUrl = getString(R.string.contactsus_url);
        // The configured contact_url is used only when the app config is cached and the URL is
        // non-empty; otherwise the string resource default stays.
        if (config != null && StringUtils.isNotEmpty(config.contact_url)) {
            contactUrl = config.contact_url;
        }

        Intent intent = new Intent(this, CommonH5Activity.class);
        intent.putExtra("link_url",
                LoginPresenter.appendUserInfo(contactUrl, PayOrderActivity.this));
        intent.putExtra("title", getString(R.string.settings_contactsus));
        final int ACTIONTYPE_CONTACTSUS = 3;
        intent.putExtra("right_action", ACTIONTYPE_CONTACTSUS);
        intent.putExtra("righttv_text", "留言");

        // The contact page is launched before the page is told to send feedback; without a page,
        // only the contact page opens.
        startActivityWithAnim(intent);

        if (payHandler != null) {
            payHandler.sendFeedback();
        }
    }

    @Override
    public void goBack() {
        // Back is swallowed when confirmCancel returns true. payHandler is null-checked here, as in
        // onRightClick.
        if (payHandler == null || !payHandler.confirmCancel()) {
            super.goBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rightTitleText.setText("反馈");
    }
}
