/*
 * A title-less dialog on a transparent window background that shows the myprogress_dlg layout. The
 * caller decides whether the user can cancel it.
 */
package com.iflytek.uvoice.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.uvoice.ckvideoshow.R;

/**
 * 简单的加载对话框（进度圈和默认加载文字）
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, boolean cancelable) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.myprogress_dlg);
		setCancelable(cancelable);
	}
}
