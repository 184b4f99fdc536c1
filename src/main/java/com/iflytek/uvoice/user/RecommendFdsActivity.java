/*
 * Shows the user's recommendation code, which is their user id, and shares an invite text
 * containing it through the system chooser.
 */
package com.iflytek.uvoice.user;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.commonactivity.ActivityPresenter;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseViewEntity;
import com.iflytek.domain.session.UserSession;
import com.uvoice.ckvideoshow.R;

/**
 * 推荐好友赚声币：把带推荐码（用户 id）的邀请分享出去；分享后声币可能变化，以 RESULT_OK 返回
 */
public class RecommendFdsActivity extends BaseTitleActivity {

	@Override
	protected int getLayoutResId() {
		return 0;
	}

	@Override
	protected ActivityPresenter createViewEntity() {
		return new RecommendPage();
	}

	private class RecommendPage extends BaseViewEntity implements View.OnClickListener {
		private String inviteText;

		RecommendPage() {
			super(RecommendFdsActivity.this, RecommendFdsActivity.this.getApplication(), RecommendFdsActivity.this);
		}

		@Override
		protected View createView() {
			View view = LayoutInflater.from(context).inflate(R.layout.recommend_fds_layout, null);
			String code = UserSession.getInstance().getUserId();
			// Built once when the view is created, so it holds the user id of that moment.
			inviteText = "我在用" + getString(R.string.app_name) + "做配音，注册时填写我的推荐码 " + code
					+ " 即可获得声币：" + getString(R.string.website);
			((TextView) view.findViewById(R.id.recommend_tips)).setText(
					"邀请好友注册并填写你的推荐码，双方都可获得声币。\n你的推荐码：" + code);
			view.findViewById(R.id.recommend_share).setOnClickListener(this);
			return view;
		}

		@Override
		public CharSequence getTitle() {
			return getString(R.string.minetab_recommendfds);
		}

		@Override
		public void onClick(View v) {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, inviteText);
			startActivity(Intent.createChooser(send, "邀请好友"));
			// Set as soon as the chooser opens, without knowing whether anything was shared; the
			// page stays open, and the result reaches the caller when the user leaves.
			setResult(RESULT_OK);
		}
	}
}
