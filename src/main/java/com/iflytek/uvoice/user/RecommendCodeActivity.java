/*
 * Submits a recommendation code the user enters. Each submit cancels any pending request before
 * sending a new one. onResponse ignores results of other requests, shows network or server errors,
 * and on success finishes with RESULT_OK. Cancelling the loading dialog or destroying the page
 * cancels the pending request.
 */
package com.iflytek.uvoice.user;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.ActivityPresenter;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseViewEntity;
import com.iflytek.domain.base.BaseResult;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.uvoice.http.works.user.RecommendCodeRequest;
import com.uvoice.ckvideoshow.R;

/**
 * 填写推荐码：提交成功后以 RESULT_OK 返回（声币有变化）
 */
public class RecommendCodeActivity extends BaseTitleActivity {

	@Override
	protected int getLayoutResId() {
		return 0;
	}

	@Override
	protected ActivityPresenter createViewEntity() {
		return new CodePage();
	}

	private class CodePage extends BaseViewEntity implements View.OnClickListener, HttpResponseListener {
		private EditText codeEdit;
		private RecommendCodeRequest request;

		CodePage() {
			super(RecommendCodeActivity.this, RecommendCodeActivity.this.getApplication(), RecommendCodeActivity.this);
		}

		@Override
		protected View createView() {
			View view = LayoutInflater.from(context).inflate(R.layout.recommend_code_layout, null);
			codeEdit = (EditText) view.findViewById(R.id.recommend_code);
			view.findViewById(R.id.recommend_submit).setOnClickListener(this);
			return view;
		}

		@Override
		public CharSequence getTitle() {
			return getString(R.string.minetab_recommendcode);
		}

		@Override
		public void onClick(View v) {
			String code = codeEdit.getText().toString().trim();
			// An empty code after trimming is rejected without a request.
			if (StringUtils.isEmpty(code)) {
				showToast("请输入推荐码");
				return;
			}
			// Keeps a single request in flight, so onResponse's identity check discards one that
			// was replaced.
			cancelRequest();
			request = new RecommendCodeRequest(this, code);
			request.execute(context);
			showLoading(-1, true, 0);
		}

		@Override
		public void onResponse(HttpResult result, int errorCode) {
			if (result.getHttpRequest() != request) {
				return;
			}
			// Cleared first so a later cancelRequest does not touch the finished request.
			request = null;
			dismissLoading();
			// errorCode 1 and 2 are network failures; any other code carries a server result whose
			// success flag decides the outcome.
			if (errorCode == 1) {
				showToast(R.string.network_exception_retry_later);
			} else if (errorCode == 2) {
				showToast(R.string.network_timeout);
			} else if (((BaseResult) result).requestSuccess()) {
				showToast("推荐码已提交");
				setResult(RESULT_OK);
				finish();
			} else {
				showToast(((BaseResult) result).getMessage());
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			cancelRequest();
		}

		@Override
		public void onDestroy() {
			cancelRequest();
			super.onDestroy();
		}

		private void cancelRequest() {
			if (request != null) {
				request.cancel();
				request = null;
			}
		}
	}
}
