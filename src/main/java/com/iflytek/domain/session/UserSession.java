/*
 * Keeps the signed-in user's info and coin balance in one process-wide instance and mirrors them
 * to a private SharedPreferences file. init loads the stored values. setUserInfo, setCoins and
 * logout change only memory, so save must follow for a change to outlast the process. The user id
 * alone decides login state.
 */
package com.iflytek.domain.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.iflytek.domain.bean.UserInfo;

/**
 * The signed-in user: info and coin balance, kept in SharedPreferences between launches.
 */
public class UserSession {

	private static final String PREFS = "user_session";

	private static UserSession instance;

	/** may be null */
	public UserInfo userInfo;
	/** coin balance; -1 = not known yet */
	public int coins = -1;

	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized UserSession getInstance() {
		if (instance == null) {
			instance = new UserSession();
		}
		return instance;
	}

	/** loads the persisted login state */
	public void init(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String userId = sp.getString("user_id", null);
		// No stored id means logged out, and the other keys are not read.
		if (TextUtils.isEmpty(userId)) {
			userInfo = null;
			coins = -1;
			return;
		}
		UserInfo info = new UserInfo();
		info.user_id = userId;
		info.nickname = sp.getString("nickname", null);
		info.phone = sp.getString("phone", null);
		info.poster = sp.getString("poster", null);
		userInfo = info;
		// Stays -1 when the coin key is absent.
		coins = sp.getInt("coins", -1);
	}

	public void save(Context context) {
		// clear() drops every old key first, so saving while logged out leaves the file empty and
		// a later init reads a logged-out state; apply writes asynchronously.
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
		if (userInfo != null) {
			editor.putString("user_id", userInfo.user_id)
					.putString("nickname", userInfo.nickname)
					.putString("phone", userInfo.phone)
					.putString("poster", userInfo.poster)
					.putInt("coins", coins);
		}
		editor.apply();
	}

	public boolean isLogin() {
		// An empty id counts as logged out, the same as null.
		return !TextUtils.isEmpty(getUserId());
	}

	public String getUserId() {
		// The field is read once into a local, so a logout in between cannot make it null after
		// the check; getCallerName does the same.
		UserInfo info = userInfo;
		return info == null ? null : info.user_id;
	}

	/** the display name, else the phone number */
	public String getCallerName() {
		UserInfo info = userInfo;
		if (info == null) {
			return null;
		}
		// Falls back to the phone number, which may itself be null.
		return TextUtils.isEmpty(info.nickname) ? info.phone : info.nickname;
	}

	public int getCoinCount() {
		return coins;
	}

	public void setUserInfo(UserInfo info) {
		userInfo = info;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public void logout() {
		userInfo = null;
		coins = -1;
	}
}
