/*
 * Base for a page hosted by BaseTitleActivity. The host builds the page's view through createView,
 * reads its title and result intent, and forwards lifecycle, back, key and activity-result events
 * to it. Each presenter owns a main-thread handler whose messages go to handleMessage, and at most
 * one loading dialog, whose cancel comes back through onCancel. onDestroy clears both, so a
 * subclass that overrides it needs to call super to keep that cleanup.
 */
package com.iflytek.commonactivity;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.iflytek.controlview.dialog.ConfirmDialogWithResult;
import com.uvoice.ckvideoshow.R;

/**
 * BaseTitleActivity所承载页面的根类。宿主页面按生命周期调用这里的各个钩子
 */
public abstract class ActivityPresenter implements DialogInterface.OnCancelListener {

	protected Context context;
	protected Application application;
	protected AnimationActivity activity;
	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts the
	 * message.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			ActivityPresenter.this.handleMessage(msg);
		}
	};

	private ConfirmDialogWithResult loadingDialog;

	public ActivityPresenter(Context context, Application application, AnimationActivity activity) {
		this.context = context;
		this.application = application;
		this.activity = activity;
	}

	/** 页面内容视图，放入标题栏下方 */
	protected abstract View createView();

	public abstract CharSequence getTitle();

	/** 视图加入页面之后调用 */
	protected void onPageCreated() {
	}

	/** 页面初始化完成后加载数据 */
	protected void loadData() {
	}

	protected void handleMessage(Message msg) {
	}

	protected void onResume() {
	}

	/** 页面可见（onResume之后） */
	protected void onShow() {
	}

	/** 页面不可见（onPause之前） */
	protected void onHide() {
	}

	protected void onPause() {
	}

	protected void onStop() {
	}

	public void onDestroy() {
		// A null token removes every pending message and callback, so nothing runs against a
		// destroyed page.
		handler.removeCallbacksAndMessages(null);
		dismissLoading();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * @return true 已处理返回键
	 */
	protected boolean onBackPressed() {
		// Returning false lets the host close the page and hand back the result intent.
		return false;
	}

	/** 关闭页面时交给调用方的结果，null 为无结果 */
	public Intent getResultIntent() {
		return null;
	}

	/** 等待框被取消 */
	@Override
	public void onCancel(DialogInterface dialog) {
	}

	public void onDialogResult(ConfirmDialogWithResult dialog, int result) {
	}

	/** 页面结束后的退出动画 */
	public void onExit() {
		// Uses the same right-push pair that BaseTitleActivity.goBack applies when it closes the
		// page.
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/** 标题栏右侧按钮点击 */
	public void onTitleRightClick() {
	}

	/**
	 * @param tipsResId -1 为默认加载文字
	 */
	protected void showLoading(int tipsResId, boolean cancelable, int dialogId) {
		// Any earlier dialog is closed first, so only one loading dialog is held at a time and no
		// earlier one is left showing.
		dismissLoading();
		loadingDialog = new ConfirmDialogWithResult(activity);
		loadingDialog.setTipsResId(tipsResId);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.setDialogId(dialogId);
		// Cancelling the dialog reaches this presenter's onCancel.
		loadingDialog.setOnCancelListener(this);
		loadingDialog.show();
	}

	protected void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Cleared so a repeated dismiss does nothing and the next showLoading starts fresh.
			loadingDialog = null;
		}
	}

	protected void showToast(int resId) {
		// Uses the context passed at construction, not the host activity.
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
