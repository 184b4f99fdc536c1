/*
 * Shows the logged-in user's avatar, phone and nickname from UserSession, and offers logout behind
 * a confirm dialog. Confirming logs out, saves the session and leaves the page.
 */
package com.iflytek.uvoice.user;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonactivity.ActivityPresenter;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseViewEntity;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.session.UserSession;
import com.uvoice.ckvideoshow.R;

/**
 * 账号信息：头像、昵称、手机号，退出登录
 */
public class UserAccountEditActivity extends BaseTitleActivity {

	@Override
	protected int getLayoutResId() {
		return 0;
	}

	@Override
	protected ActivityPresenter createViewEntity() {
		return new AccountPage();
	}

	private class AccountPage extends BaseViewEntity implements View.OnClickListener {

		AccountPage() {
			super(UserAccountEditActivity.this, UserAccountEditActivity.this.getApplication(),
					UserAccountEditActivity.this);
		}

		@Override
		protected View createView() {
			View view = LayoutInflater.from(context).inflate(R.layout.useraccount_layout, null);
			UserSession session = UserSession.getInstance();
			UserInfo user = session.userInfo;
			// Avatar and phone need userInfo and are left as laid out when it is missing; the
			// nickname comes from getCallerName either way.
			if (user != null) {
				ImageLoader.loadImage((SimpleDraweeView) view.findViewById(R.id.account_avatar), user.poster);
				((TextView) view.findViewById(R.id.account_phone)).setText(user.phone);
			}
			((TextView) view.findViewById(R.id.account_nickname)).setText(session.getCallerName());
			view.findViewById(R.id.account_logout).setOnClickListener(this);
			return view;
		}

		@Override
		public CharSequence getTitle() {
			return "账号信息";
		}

		@Override
		public void onClick(View v) {
			// A new dialog is made on each tap; nothing changes unless the user confirms.
			ConfirmDialog dialog = new ConfirmDialog(UserAccountEditActivity.this, "确定退出登录？", null, true);
			dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
				@Override
				public void onConfirm() {
					UserSession.getInstance().logout();
					// Saved right after logout so the stored session matches before going back.
					UserSession.getInstance().save(context);
					goBack();
				}
			});
			dialog.show();
		}
	}
}
