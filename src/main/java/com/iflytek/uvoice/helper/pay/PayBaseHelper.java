/*
 * Holds the activity used to build the progress dialog and the callback that receives payment
 * outcomes; subclasses set both before calling showProgress.
 */
package com.iflytek.uvoice.helper.pay;

import android.app.Activity;

import com.iflytek.controlview.dialog.ConfirmDialogWithResult;

/**
 * 支付操作基础类
 */
public class PayBaseHelper {
	protected Activity activity;
	protected PayCallback callback;
	private ConfirmDialogWithResult progressDialog;

	public void showProgress() {
		// Dismissing first keeps at most one progress dialog open across repeated calls.
		dismissProgress();

		progressDialog = new ConfirmDialogWithResult(activity);
		progressDialog.setTimeout(10);
		progressDialog.setCancelable(false);
		progressDialog.setTipsResId(-1);
		progressDialog.show();
	}

	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * onProcessing means payment has started but has not finished.
	 */
	public interface PayCallback {
		public abstract void onSuccess();

		public abstract void onProcessing();

		public abstract void onCancel();

		public abstract void onFailed();
	}
}
