/*
 * Base dialog with no title bar and a transparent window background, so the content layout draws
 * its own frame.
 */
package com.iflytek.controlview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * 应用对话框基类：无标题，窗口背景透明，内容由子类的布局决定
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context);
		// requestWindowFeature has to come before any setContentView, which subclasses call after
		// this constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
