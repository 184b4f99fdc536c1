/*
 * Hosts the background-music picker, passing its "prog" and "category" intent extras to a
 * BgMusicSelectViewEntity, which builds the whole screen.
 */
package com.iflytek.uvoice.create;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseViewEntity;
import com.iflytek.domain.bean.Category;
import com.iflytek.domain.bean.Prog;

public class BgMusicSelectActivity extends BaseTitleActivity {

	@Override
	protected int getLayoutResId() {
		return 0;
	}

	@Override
	protected BaseViewEntity createViewEntity() {
		return new BgMusicSelectViewEntity(this, getApplication(), this,
				(Prog) getIntent().getSerializableExtra("prog"),
				(Category) getIntent().getSerializableExtra("category"));
	}

	@Override
	protected void initData() {
	}
}
