/*
 * A progress dialog carrying an integer id to tell requests apart, which closes itself when a
 * timeout is set. The timer is posted in onStart and removed in onStop, so it runs only while the
 * dialog is showing and starts again on each show.
 */
package com.iflytek.controlview.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.uvoice.ckvideoshow.R;

/**
 * 等待对话框，带一个区分请求的id；设置了超时则到时自动关闭
 */
public class ConfirmDialogWithResult extends BaseDialog {

	private int dialogId;
	private int timeoutSeconds;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public ConfirmDialogWithResult(Context context) {
		super(context);
		setContentView(R.layout.myprogress_dlg);
	}

	/**
	 * In seconds; zero or less means no timeout. It is read at each start, so it must be set
	 * before show.
	 */
	public void setTimeout(int seconds) {
		timeoutSeconds = seconds;
	}

	/**
	 * -1 保留布局里默认的加载文字
	 */
	public void setTipsResId(int resId) {
		if (resId != -1) {
			((TextView) findViewById(R.id.dialog_message)).setText(resId);
		}
	}

	public void setDialogId(int id) {
		dialogId = id;
	}

	public int getDialogId() {
		return dialogId;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (timeoutSeconds > 0) {
			// Multiplying by 1000L does the millisecond conversion in long arithmetic.
			handler.postDelayed(timeoutTask, timeoutSeconds * 1000L);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removing the pending task stops an earlier timer from closing a later showing.
		handler.removeCallbacks(timeoutTask);
	}
}
