/*
 * Asks the user to confirm a WeChat payment, with wording chosen by payType: 1 points to the works
 * page, 2 to the coin balance on the mine page. Cancel and OK each report to PayConfirmListener
 * before closing. The close icon closes without any callback.
 */
package com.iflytek.uvoice.create.pay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.controlview.dialog.BaseDialog;
import com.uvoice.ckvideoshow.R;

public class WeixinPayConfirmDialog extends BaseDialog implements View.OnClickListener {
    private int payType;
    private View closeBtn;
    private TextView contentText;
    private View cancelBtn;
    private View okBtn;

    private PayConfirmListener listener;

    public WeixinPayConfirmDialog(Context context, int payType, PayConfirmListener listener) {
        super(context);
        this.payType = payType;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelBtn) {
            if (listener != null) {
                listener.onCancelPay();
            }
            dismiss();
        } else if (v == okBtn) {
            if (listener != null) {
                listener.onConfirmPay();
            }
            dismiss();
        } else if (v == closeBtn) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_weixinh5_pay_confirm);
        // Back presses do not cancel the dialog, so its buttons are the only way out.
        setCancelable(false);

        contentText = (TextView) findViewById(R.id.content);
        // Any other payType leaves the layout's own text in place.
        if (payType == 1) {
            contentText.setText("您正在通过微信进行支付，支付完成可在“我的作品”页查看已配音内容。");
        } else if (payType == 2) {
            contentText.setText("您正在通过微信进行支付，支付完成可在“我的”页查看声币数。");
        }

        cancelBtn = findViewById(R.id.dlg_cancel);
        okBtn = findViewById(R.id.dlg_ok);
        closeBtn = findViewById(R.id.iv_close);

        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    public interface PayConfirmListener {
        void onCancelPay();
        void onConfirmPay();
    }
}
