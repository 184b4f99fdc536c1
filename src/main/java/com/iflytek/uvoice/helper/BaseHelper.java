/*
 * Gives subclasses a context, a single waiting dialog and short toasts shown on that context.
 * Showing the dialog first dismisses any earlier one, so at most one is held.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.widget.Toast;

import com.iflytek.controlview.dialog.ConfirmDialogWithResult;

/**
 * Base of helpers that show a waiting dialog and toasts on the page that owns them.
 */
public class BaseHelper {

	protected Context baseContext;
	private ConfirmDialogWithResult waitingDialog;

	public BaseHelper(Context context) {
		this.baseContext = context;
	}

	public void showWaitingDialog() {
		// Dropping the previous dialog first keeps it from staying on screen, unreferenced, when
		// show is called twice.
		dismissWaitingDialog();
		waitingDialog = new ConfirmDialogWithResult(baseContext);
		waitingDialog.setTimeout(10);
		waitingDialog.setCancelable(false);
		waitingDialog.setTipsResId(-1);
		waitingDialog.show();
	}

	public void dismissWaitingDialog() {
		if (waitingDialog != null) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
	}

	public void showToast(int resId) {
		Toast.makeText(baseContext, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String msg) {
		Toast.makeText(baseContext, msg, Toast.LENGTH_SHORT).show();
	}
}
