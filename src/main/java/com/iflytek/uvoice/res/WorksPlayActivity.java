/*
 * Hosts a WorksPlayFragment built from the "works" and optional "prog" extras, and labels the
 * title bar's right button as share, which the fragment handles.
 */
package com.iflytek.uvoice.res;

import com.iflytek.commonactivity.ActivityPresenter;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.Prog;

/**
 * 作品详情（试听）：extras "works"（BaseWorks），可选 "prog"；标题栏右侧分享
 */
public class WorksPlayActivity extends BaseTitleActivity {

	@Override
	protected int getLayoutResId() {
		return 2;
	}

	@Override
	protected ActivityPresenter createViewEntity() {
		BaseWorks works = (BaseWorks) getIntent().getSerializableExtra("works");
		Prog prog = (Prog) getIntent().getSerializableExtra("prog");
		return new WorksPlayFragment(this, getApplication(), this, works, prog);
	}

	@Override
	protected void initTitleBar() {
		rightTitleText.setText("分享");
	}

	/**
	 * The cast assumes the base's entity is the WorksPlayFragment returned by createViewEntity.
	 */
	@Override
	protected void onRightClick() {
		((WorksPlayFragment) entity).share();
	}
}
