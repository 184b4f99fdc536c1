/*
 * Logs the user in with phone number and code, and offers static helpers that add app and user
 * query parameters to H5 page URLs. A click cancels any pending login and sends a new one.
 * onResponse accepts only that latest request's result, stores the user in UserSession, saves it
 * and finishes the host activity with RESULT_OK. Cancelling the loading dialog, exiting or
 * destroying the page all cancel the pending request.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.iflytek.common.util.AppInfoUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseViewEntity;
import com.iflytek.common.config.AppConfigManager;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.session.UserSession;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.uvoice.http.result.user.User_info_qryResult;
import com.iflytek.uvoice.http.works.user.UserLoginRequest;
import com.uvoice.ckvideoshow.R;

/**
 * 登录页：手机号+验证码登录，成功后以 RESULT_OK 关闭
 */
public class LoginPresenter extends BaseViewEntity implements View.OnClickListener, HttpResponseListener {
	private EditText phoneEdit;
	private EditText codeEdit;
	private UserLoginRequest loginRequest;

	public LoginPresenter(Context context, Application application, AnimationActivity activity) {
		super(context, application, activity);
	}

	/**
	 * H5 页面地址加上应用版本、渠道和当前用户信息
	 */
	public static String buildUrl(String url, Context ctx) {
		// Uri.Builder encodes each value, so version and channel strings with spaces or symbols
		// stay valid query parameters.
		String withApp = Uri.parse(url).buildUpon()
				.appendQueryParameter("app_version", AppInfoUtil.getVersionName(ctx, ctx.getPackageName()))
				.appendQueryParameter("channel", AppConfigManager.getInstance().getChannel())
				.build().toString();
		return appendUserInfo(withApp, ctx);
	}

	/**
	 * 已登录时在地址后加上用户 id、昵称和手机号；未登录原样返回
	 */
	public static String appendUserInfo(String url, Context ctx) {
		UserSession session = UserSession.getInstance();
		UserInfo user = session.userInfo;
		if (!session.isLogin() || user == null) {
			return url;
		}
		// user_id is always added for a logged-in user; nickname and phone are added only when not
		// empty, so a missing value leaves no empty parameter.
		Uri.Builder builder = Uri.parse(url).buildUpon().appendQueryParameter("user_id", session.getUserId());
		if (StringUtils.isNotEmpty(user.nickname)) {
			builder.appendQueryParameter("nickname", user.nickname);
		}
		if (StringUtils.isNotEmpty(user.phone)) {
			builder.appendQueryParameter("phone", user.phone);
		}
		return builder.build().toString();
	}

	@Override
	protected View createView() {
		View view = LayoutInflater.from(context).inflate(R.layout.login_layout, null);
		phoneEdit = (EditText) view.findViewById(R.id.login_phone);
		codeEdit = (EditText) view.findViewById(R.id.login_code);
		view.findViewById(R.id.login_btn).setOnClickListener(this);
		return view;
	}

	@Override
	public CharSequence getTitle() {
		return "登录";
	}

	@Override
	public void onClick(View v) {
		String phone = phoneEdit.getText().toString().trim();
		// Only the phone is checked here; the code is sent as typed, after trimming.
		if (StringUtils.isEmpty(phone)) {
			showToast("请输入手机号");
			return;
		}
		// Cancelling first means a late response from an earlier attempt fails the identity check
		// in onResponse and is ignored.
		cancelLogin();
		loginRequest = new UserLoginRequest(this, phone, codeEdit.getText().toString().trim());
		loginRequest.execute(context);
		showLoading(-1, true, 0);
	}

	@Override
	public void onResponse(HttpResult result, int errorCode) {
		if (result.getHttpRequest() != loginRequest) {
			return;
		}
		// Cleared before handling so a later cancelLogin from onExit or onDestroy does not cancel
		// a finished request.
		loginRequest = null;
		dismissLoading();
		if (errorCode == 1) {
			showToast(R.string.network_exception_retry_later);
		} else if (errorCode == 2) {
			showToast(R.string.network_timeout);
		} else {
			User_info_qryResult r = (User_info_qryResult) result;
			// A success without user_info is handled as a failure and shows the server message.
			if (r.requestSuccess() && r.user_info != null) {
				UserSession session = UserSession.getInstance();
				session.setUserInfo(r.user_info);
				session.setCoins(r.coins);
				// User info and coins are stored and the session saved before the activity closes
				// with RESULT_OK.
				session.save(context);
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			} else {
				showToast(r.getMessage());
			}
		}
	}

	/** 等待框被取消即放弃本次登录 */
	@Override
	public void onCancel(DialogInterface dialog) {
		cancelLogin();
	}

	@Override
	public void onExit() {
		cancelLogin();
		super.onExit();
	}

	@Override
	public void onDestroy() {
		cancelLogin();
		super.onDestroy();
	}

	/**
	 * Nulling the field makes a second call do nothing, so every exit path can call this.
	 */
	private void cancelLogin() {
		if (loginRequest != null) {
			loginRequest.cancel();
			loginRequest = null;
		}
	}
}
