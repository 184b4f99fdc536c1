/*
 * A two-button confirmation dialog built lazily from a layout. The constructor only stores the
 * texts. The first show calls prepare, which inflates the layout, binds the texts and hooks up the
 * buttons. onClick dismisses the dialog and forwards the pressed button to ConfirmDialogListener.
 */
package com.iflytek.controlview.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.uvoice.ckvideoshow.R;

/**
 * 确认对话框：标题、消息、确定和取消按钮。空的标题、消息或取消文字隐藏对应部分
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

	private String title;
	private String message;
	private String okText;
	private String cancelText;
	private TextView okButton;
	private TextView cancelButton;
	private boolean prepared;
	private ConfirmDialogListener listener;

	public ConfirmDialog(Context context, String title, String message, boolean cancelable) {
		// Uses default labels for both buttons.
		this(context, title, message, "确定", "取消", cancelable);
	}

	public ConfirmDialog(Context context, String title, String message, String okText, String cancelText,
			boolean cancelable) {
		super(context);
		this.title = title;
		this.message = message;
		this.okText = okText;
		this.cancelText = cancelText;
		setCancelable(cancelable);
	}

	public void setListener(ConfirmDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * 显示前建立视图，可重复调用
	 */
	public void prepare() {
		// The flag lets show call this on every showing while the views are built and bound only
		// once.
		if (prepared) {
			return;
		}
		prepared = true;
		setContentView(R.layout.ask_dlg);
		TextView titleView = (TextView) findViewById(R.id.dialog_title);
		TextView messageView = (TextView) findViewById(R.id.dialog_message);
		okButton = (TextView) findViewById(R.id.dlg_ok);
		cancelButton = (TextView) findViewById(R.id.dlg_cancel);
		bindText(titleView, title);
		bindText(messageView, message);
		okButton.setText(okText);
		if (TextUtils.isEmpty(cancelText)) {
			cancelButton.setVisibility(View.GONE);
			// The separator between the buttons is hidden with the cancel button, leaving a single
			// confirm button.
			findViewById(R.id.sep).setVisibility(View.GONE);
		} else {
			cancelButton.setText(cancelText);
		}
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	private static void bindText(TextView view, String text) {
		if (TextUtils.isEmpty(text)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
		}
	}

	@Override
	public void show() {
		prepare();
		super.show();
	}

	@Override
	public void onClick(View v) {
		// Either button closes the dialog first, even when no listener is set.
		dismiss();
		if (listener == null) {
			return;
		}
		if (v == okButton) {
			listener.onConfirm();
		} else if (v == cancelButton) {
			listener.onCancel();
		}
	}

	/**
	 * Empty default methods let a caller override only the callback it needs.
	 */
	public static abstract class ConfirmDialogListener {
		public void onConfirm() {
		}

		public void onCancel() {
		}
	}
}
