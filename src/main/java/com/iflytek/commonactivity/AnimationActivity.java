/*
 * Base activity for all pages: a main-thread handler that forwards to handleMessage, toast
 * helpers, a single waiting dialog, page starts with a transition animation, and FlowerCollector
 * page tracking. The tracking is not run automatically; subclasses call trackResume and trackPause
 * from their own lifecycle methods.
 */
package com.iflytek.commonactivity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.iflytek.controlview.dialog.ConfirmDialogWithResult;
import com.iflytek.sunflower.FlowerCollector;
import com.uvoice.ckvideoshow.R;

/**
 * 所有页面的基类：主线程handler、提示、等待框和带动画的页面跳转
 */
public class AnimationActivity extends FragmentActivity {

	/**
	 * Bound to the main looper, so messages posted from any thread reach handleMessage on the UI
	 * thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			AnimationActivity.this.handleMessage(msg);
		}
	};

	private ConfirmDialogWithResult waitingDialog;

	protected void handleMessage(Message msg) {
	}

	/**
	 * 返回键交给页面标题栏的返回按钮（go_back）的点击处理；没有返回按钮时按默认关闭
	 */
	@Override
	public void onBackPressed() {
		// The back view is looked up by id on each press, so this works with any layout that has
		// go_back; in BaseTitleActivity that click leads to goBack.
		View back = findViewById(R.id.go_back);
		if (back != null && back.hasOnClickListeners()) {
			back.performClick();
		} else {
			super.onBackPressed();
		}
	}

	public void startActivityWithAnim(Intent intent) {
		startActivityWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
	}

	public void startActivityWithAnim(Intent intent, int enterAnim, int exitAnim) {
		startActivity(intent);
		// overridePendingTransition is called right after startActivity so it applies to that
		// transition.
		overridePendingTransition(enterAnim, exitAnim);
	}

	public void startActivityForResultWithAnim(Intent intent, int requestCode, int enterAnim, int exitAnim) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(enterAnim, exitAnim);
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param tipsResId -1 为默认加载文字
	 */
	protected void showWaitingDialog(int tipsResId, boolean cancelable, int dialogId) {
		// The previous dialog is closed first, so at most one waiting dialog is held.
		dismissWaitingDialog();
		waitingDialog = new ConfirmDialogWithResult(this);
		waitingDialog.setTipsResId(tipsResId);
		waitingDialog.setCancelable(cancelable);
		waitingDialog.setDialogId(dialogId);
		waitingDialog.show();
	}

	protected void dismissWaitingDialog() {
		if (waitingDialog != null) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
	}

	/** 页面统计开始 */
	protected void trackResume() {
		// Each call here needs a matching trackPause when the page leaves the foreground.
		FlowerCollector.onResume(this);
	}

	/** 页面统计结束 */
	protected void trackPause() {
		FlowerCollector.onPause(this);
	}
}
