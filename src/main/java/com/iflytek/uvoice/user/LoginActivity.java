/*
 * Shows the login screen with no layout or views of its own; the work is done by a LoginPresenter
 * view entity, which is also told to exit on title back.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseViewEntity;

public class LoginActivity extends BaseTitleActivity {

	@Override
	protected int getLayoutResId() {
		return 0;
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected BaseViewEntity createViewEntity() {
		return new LoginPresenter(this, getApplication(), this);
	}
	
	@Override
	public void onTitleBackClick() {
		super.onTitleBackClick();
		((LoginPresenter) entity).onExit();
	}

}
