/*
 * Activity shell that puts a shared title bar over one hosted ActivityPresenter. onCreate builds
 * the bar, asks the subclass for the presenter, inserts the presenter's view and then runs the
 * init hooks in a fixed order that ends with loadData. Lifecycle, activity results, key events and
 * title clicks are forwarded to the presenter. goBack lets the presenter consume the back action
 * or supply a result before the activity finishes with the right-push animation.
 */
package com.iflytek.commonactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uvoice.ckvideoshow.R;

/**
 * 带标题栏的页面：标题栏下方承载 createViewEntity() 返回的页面，并把生命周期转给它
 */
public abstract class BaseTitleActivity extends AnimationActivity {

	protected ActivityPresenter entity;
	/** 标题栏右侧文字（right_tv） */
	protected TextView rightTitleText;
	private TextView titleView;
	private View backView;
	private View rightIcon;

	/**
	 * 标题栏样式：0 返回+标题，1 右侧图标，2 右侧文字
	 */
	protected abstract int getLayoutResId();

	/** 承载的页面；返回 null 时关闭 */
	protected abstract ActivityPresenter createViewEntity();

	protected void initTitleBar() {
	}

	protected void initViews() {
	}

	protected void initData() {
	}

	protected void onPageInit() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared layout must contain title, go_back, right_tv, right_nav_icon and
		// fragment_container; the listener calls below throw if any of them is missing.
		setContentView(R.layout.common_activity_fragment_title_activity);
		titleView = (TextView) findViewById(R.id.title);
		backView = findViewById(R.id.go_back);
		rightTitleText = (TextView) findViewById(R.id.right_tv);
		rightIcon = findViewById(R.id.right_nav_icon);
		backView.setOnClickListener(titleClick);
		rightTitleText.setOnClickListener(titleClick);
		rightIcon.setOnClickListener(titleClick);
		// The returned value selects the bar mode: 1 shows the right icon, 2 shows the right text,
		// and any other value hides both.
		int mode = getLayoutResId();
		rightIcon.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		rightTitleText.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);

		entity = createViewEntity();
		// With no presenter the activity closes at once; entity stays null, which is why every
		// forwarding method checks for null.
		if (entity == null) {
			finish();
			return;
		}
		titleView.setText(entity.getTitle());
		View content = entity.createView();
		if (content != null) {
			((ViewGroup) findViewById(R.id.fragment_container)).addView(content,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// The presenter is notified after its view is in place, then the subclass hooks run, and
		// loadData runs last so data loading sees a fully built page.
		entity.onPageCreated();
		initTitleBar();
		initViews();
		initData();
		onPageInit();
		entity.loadData();
	}

	private final View.OnClickListener titleClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves all three title views; any view other than back counts as the
			// right-side action.
			if (v == backView) {
				onTitleBackClick();
			} else {
				onRightClick();
			}
		}
	};

	public void onTitleBackClick() {
		goBack();
	}

	protected void onRightClick() {
		if (entity != null) {
			entity.onTitleRightClick();
		}
	}

	/**
	 * 页面不处理返回时带上它的结果关闭
	 */
	public void goBack() {
		if (entity != null) {
			// A presenter that returns true keeps the page open.
			if (entity.onBackPressed()) {
				return;
			}
			Intent result = entity.getResultIntent();
			if (result != null) {
				// Only a non-null intent sets RESULT_OK; otherwise the caller gets the default
				// RESULT_CANCELED.
				setResult(RESULT_OK, result);
			}
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void refreshTitle() {
		if (entity != null) {
			titleView.setText(entity.getTitle());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (entity != null) {
			// onResume comes before onShow, mirrored on pause by onHide before onPause, so the
			// presenter sees show and hide nested inside resume and pause.
			entity.onResume();
			entity.onShow();
		}
	}

	@Override
	protected void onPause() {
		if (entity != null) {
			entity.onHide();
			entity.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (entity != null) {
			entity.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (entity != null) {
			// The presenter is destroyed before super, so its handler and loading dialog are
			// cleared while the activity still exists.
			entity.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (entity != null) {
			entity.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The presenter gets keys first. An unhandled back key goes through goBack instead of the
		// default close, so the result and the animation still apply.
		if (entity != null && entity.onKeyDown(keyCode, event)) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
