/*
 * Hosts the audio works list fragment inside a title page and forwards back, title-button, key and
 * activity-result events to it. The fragment is created only by loadWorks, so every forwarder
 * first checks that it exists.
 */
package com.iflytek.uvoice.user;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseViewEntity;
import com.uvoice.ckvideoshow.R;

/**
 * 我的作品：承载音频作品列表 AudioWorksFragment
 */
public class MyWorksViewEntity extends BaseViewEntity {
	private AudioWorksFragment worksFragment;

	/**
	 * @param locVideo 要打开的作品页（-1 默认）；目前只有音频作品一页
	 */
	public MyWorksViewEntity(Context context, Application application, AnimationActivity activity, int locVideo) {
		super(context, application, activity);
	}

	@Override
	protected View createView() {
		return LayoutInflater.from(context).inflate(R.layout.myworks_layout, null);
	}

	@Override
	public CharSequence getTitle() {
		return "我的作品";
	}

	/** 放入作品列表，列表显示后自行加载 */
	public void loadWorks() {
		// Adds the fragment once; later calls leave the existing fragment in place.
		if (worksFragment == null) {
			worksFragment = new AudioWorksFragment();
			activity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.myworks_container, worksFragment).commit();
		}
	}

	/**
	 * @return null 列表未建立；true 已退出选择模式
	 */
	public Boolean handleBack() {
		// Null, distinct from true or false, tells the caller that no list exists to handle back.
		if (worksFragment == null) {
			return null;
		}
		return worksFragment.exitSelectModeIfActive();
	}

	@Override
	public void onTitleRightClick() {
		if (worksFragment != null) {
			worksFragment.toggleSelectMode();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without a fragment the key is reported as not handled.
		return worksFragment != null && worksFragment.onKeyDown(keyCode, event);
	}

	/** 作品详情（请求码 10）由 activity 接收，转给列表 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (worksFragment != null) {
			worksFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
