/*
 * Fragment base that tracks whether the page is really visible to the user. Visibility combines
 * the resumed state, the user-visible hint that pagers set, and the hidden flag that show and hide
 * set. Every event that can change one of these re-evaluates visibility. A change calls
 * onVisibilityChanged, the first visible moment calls onLoadData once, and a resume while visible
 * calls onRefreshView. The class also keeps the host activity, a main-thread handler, one wait
 * dialog and animated starts, and reports attach and detach to an optional listener.
 */
package com.iflytek.commonactivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.iflytek.controlview.dialog.ConfirmDialogWithResult;
import com.iflytek.sunflower.FlowerCollector;
import com.uvoice.ckvideoshow.R;

/**
 * 页面碎片基类。可见 = 已resume、用户可见且未隐藏；可见性变化时回调 onVisibilityChanged，
 * 第一次可见时回调 onLoadData（懒加载）
 */
public class BaseFragment extends Fragment implements DialogInterface.OnCancelListener {

	/**
	 * Set in onAttach; the host must be an AnimationActivity or the cast throws.
	 */
	protected AnimationActivity activity;
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			BaseFragment.this.handleMessage(msg);
		}
	};

	/**
	 * Must be set before the fragment attaches for attachHost to be called.
	 */
	private FragmentListener fragmentListener;
	private ConfirmDialogWithResult waitDialog;
	/**
	 * Last visibility reported, so the callbacks fire only when it changes.
	 */
	private boolean visible;
	/**
	 * Set at the first visible moment and never reset, so onLoadData runs once per instance.
	 */
	private boolean loaded;

	public interface FragmentListener {
		void attachHost(BaseFragment f);

		void detachHost(BaseFragment f);
	}

	public void setFragmentListener(FragmentListener l) {
		fragmentListener = l;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (AnimationActivity) context;
		if (fragmentListener != null) {
			fragmentListener.attachHost(this);
		}
	}

	@Override
	public void onDetach() {
		if (fragmentListener != null) {
			fragmentListener.detachHost(this);
		}
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createView(inflater, container, savedInstanceState);
	}

	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	protected void handleMessage(Message msg) {
	}

	protected void onVisibilityChanged(boolean visible) {
	}

	/** 第一次可见时加载数据 */
	protected void onLoadData() {
	}

	/** 加载过之后再次回到前台时刷新显示 */
	protected void onRefreshView() {
	}

	/** 页面统计开始 */
	protected void onFragmentShown() {
		FlowerCollector.onResume(activity);
	}

	/** 页面统计结束 */
	protected void onFragmentHidden() {
		FlowerCollector.onPause(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Super runs first so that getUserVisibleHint in updateVisibility already returns the new
		// value.
		super.setUserVisibleHint(isVisibleToUser);
		updateVisibility();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Same order: isHidden must already reflect the new state.
		updateVisibility();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs before the refresh check, so on the first visible resume onLoadData runs and then
		// onRefreshView too; later visible resumes run onRefreshView only.
		updateVisibility();
		if (visible && loaded) {
			onRefreshView();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Lets the pause lower visibility through the same check.
		updateVisibility();
	}

	@Override
	public void onDestroy() {
		// Pending handler work and the dialog are cleared before super, so nothing fires on a
		// destroyed fragment.
		handler.removeCallbacksAndMessages(null);
		dismissWaitDialog();
		super.onDestroy();
	}

	private void updateVisibility() {
		// Example: an off-screen pager page is resumed but its hint is false, so it stays
		// invisible and does not load until it is swiped to.
		boolean v = isResumed() && getUserVisibleHint() && !isHidden();
		if (v == visible) {
			return;
		}
		visible = v;
		onVisibilityChanged(v);
		// loaded is set before onLoadData, so a visibility change triggered inside that call
		// cannot load a second time.
		if (v && !loaded) {
			loaded = true;
			onLoadData();
		}
	}

	/**
	 * @param tipsResId -1 为默认加载文字
	 */
	protected void showWaitDialog(boolean cancelable, int tipsResId, int dialogId) {
		dismissWaitDialog();
		waitDialog = new ConfirmDialogWithResult(activity);
		waitDialog.setTipsResId(tipsResId);
		waitDialog.setCancelable(cancelable);
		waitDialog.setDialogId(dialogId);
		// Cancelling the dialog reaches this fragment's onCancel.
		waitDialog.setOnCancelListener(this);
		waitDialog.show();
	}

	protected void dismissWaitDialog() {
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	protected void showToast(int resId) {
		Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
	}

	protected void showMessage(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	/** 等待框被取消 */
	@Override
	public void onCancel(DialogInterface dialog) {
	}

	public void onDialogClicked(ConfirmDialogWithResult dialog, int result) {
	}

	/** 宿主转来的按键，true 为已处理 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	protected void startActivityWithAnim(Intent intent) {
		startActivityWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
	}

	protected void startActivityWithAnim(Intent intent, int enterAnim, int exitAnim) {
		startActivity(intent);
		// The transition goes through the host activity, because a fragment has no
		// overridePendingTransition.
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	/** 结果回到本碎片的 onActivityResult */
	protected void startActivityForResultWithAnim(Intent intent, int requestCode, int enterAnim, int exitAnim) {
		startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(enterAnim, exitAnim);
	}
}
