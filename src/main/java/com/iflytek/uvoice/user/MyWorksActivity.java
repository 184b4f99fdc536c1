/*
 * Hosts the works list through MyWorksViewEntity, passing the LOC_VIDEO intent extra (-1 when
 * absent), and keeps the right title text in step with select mode: "删除" while selecting, "编辑"
 * otherwise.
 */
package com.iflytek.uvoice.user;

import android.os.Bundle;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseViewEntity;

public class MyWorksActivity extends BaseTitleActivity {

	private MyWorksViewEntity viewEntity;
	private boolean selectMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSelectMode(false);
	}
	
	@Override
	public void onTitleBackClick() {
		Boolean ret = viewEntity.handleBack();
		// A null result from handleBack counts as not handled.
		if(ret == null) {
			ret = false;
		}
		// The activity finishes only when select mode is off and the view entity did not handle
		// Back.
		if(!selectMode && !ret) {
			finish();
		}
	}

	@Override
	protected BaseViewEntity createViewEntity() {
		viewEntity = new MyWorksViewEntity(this, this.getApplication(), this,
				getIntent().getIntExtra("LOC_VIDEO", -1));
		return viewEntity;
	}

	@Override
	protected int getLayoutResId() {
		return 2;
	}

	@Override
	protected void initViews() {
		if (viewEntity != null) {
			viewEntity.loadWorks();
		}
	}

	public void setSelectMode(boolean on) {
		selectMode = on;
		if (selectMode) {
			rightTitleText.setText("删除");
		} else {
			rightTitleText.setText("编辑");
		}
	}
}
