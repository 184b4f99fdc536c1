/*
 * Dialog with a seek bar that snaps to three rates: 0 for SynthInfo.RATE__500, 50 for rate 0 and
 * 100 for SynthInfo.RATE_500. onCreate places the thumb from the current rate. A user drag reports
 * the rate of the band it lands in to the listener and schedules dismissal 500 ms later through
 * the handler.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;

import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.domain.bean.SynthInfo;
import com.uvoice.ckvideoshow.R;

/**
 * 选择语速的对话框
 * 
 */
public class SpeedAdjustDialog extends BaseDialog implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	/** 表示当前的语速 */
	private int rate;
	/** 取消菜单项 */
	private View cancelButton;
	/** 进度条 */
	private SeekBar seekBar;
	/** 语速变化的监听器 */
	private SpeedChangeListener listener;

	public SpeedAdjustDialog(Context context, int rate,
			SpeedChangeListener listener) {
		super(context);
		this.listener = listener;
		this.rate = rate;
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_speedadjust);
		cancelButton = findViewById(R.id.txt_cancle);
		cancelButton.setOnClickListener(this);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		// A rate other than these three values leaves the seek bar at its layout default.
		if (rate == SynthInfo.RATE__500) {
			seekBar.setProgress(0);
		} else if (rate == 0) {
			seekBar.setProgress(50);
		} else if (rate == SynthInfo.RATE_500) {
			seekBar.setProgress(100);
		}
	}

	/**
	 * 自动关闭对话框
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				dismiss();
				break;
			}
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Integer division splits the range into thirds. Below 33 snaps to 0, above 66 snaps to
		// 100, and 33 to 66 snaps to 50; for example, 70 becomes 100 and reports RATE_500. Each
		// snap calls setProgress, which comes back here with fromUser false, so the snap itself
		// reports nothing.
		if (progress < 100 / 3) {
			seekBar.setProgress(0);
			if (fromUser) {
				if (listener != null) {
					listener.onRateChanged(SynthInfo.RATE__500);
				}

				// 500毫秒后自动关闭菜单
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 500);
			}
		} else if (progress > 200 / 3) {
			seekBar.setProgress(100);
			if (fromUser) {
				if (listener != null) {
					listener.onRateChanged(SynthInfo.RATE_500);
				}
				// 500毫秒后自动关闭菜单
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 500);
			}
		} else {
			seekBar.setProgress(50);
			if (fromUser) {
				if (listener != null) {
					listener.onRateChanged(0);
				}
				// 500毫秒后自动关闭菜单
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 500);
			}
		}
	}

	public interface SpeedChangeListener {
		/**
		 * 语速变化通知
		 * @param rate 语速
		 */
		public void onRateChanged(int rate);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
