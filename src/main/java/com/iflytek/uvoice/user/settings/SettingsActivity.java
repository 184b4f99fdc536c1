package com.iflytek.uvoice.user.settings;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.iflytek.common.config.AppConfigManager;
import com.iflytek.common.util.AppInfoUtil;
import com.iflytek.common.util.FileUtils;
import com.iflytek.commonactivity.ActivityPresenter;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseViewEntity;
import com.iflytek.commonbizhelper.update.UpdateChecker;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.domain.session.UserSession;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.LoadingDialog;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.user.LoginPresenter;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;

/**
 * 设置：联系我们、检查更新、清除缓存、关于、退出登录（已登录时）
 */
public class SettingsActivity extends BaseTitleActivity {

	@Override
	protected int getLayoutResId() {
		return 0;
	}

	@Override
	protected ActivityPresenter createViewEntity() {
		return new SettingsPage();
	}

	private class SettingsPage extends BaseViewEntity implements AdapterView.OnItemClickListener {
		private static final String CONTACT = "联系我们";
		private static final String UPDATE = "检查更新";
		private static final String CLEAR = "清除缓存";
		private static final String ABOUT = "关于";
		private static final String LOGOUT = "退出登录";
		private final ArrayList<String> items = new ArrayList<String>();
		private ArrayAdapter<String> adapter;

		SettingsPage() {
			super(SettingsActivity.this, SettingsActivity.this.getApplication(), SettingsActivity.this);
		}

		@Override
		protected View createView() {
			items.add(CONTACT);
			items.add(UPDATE);
			items.add(CLEAR);
			items.add(ABOUT);
			if (UserSession.getInstance().isLogin()) {
				items.add(LOGOUT);
			}
			ListView list = (ListView) LayoutInflater.from(context).inflate(R.layout.settings_layout, null);
			adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items);
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
			return list;
		}

		@Override
		public CharSequence getTitle() {
			return getString(R.string.minetab_settings);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String item = items.get(position);
			if (CONTACT.equals(item)) {
				Intent intent = new Intent(context, CommonH5Activity.class);
				intent.putExtra("link_url", LoginPresenter.appendUserInfo(getString(R.string.contactsus_url), context));
				intent.putExtra("title", getString(R.string.settings_contactsus));
				intent.putExtra("right_action", 3);
				intent.putExtra("righttv_text", "留言");
				startActivityWithAnim(intent);
			} else if (UPDATE.equals(item)) {
				checkUpdate();
			} else if (CLEAR.equals(item)) {
				AppConfigManager config = AppConfigManager.getInstance();
				FileUtils.deleteDirectory(config.getCacheDir());
				FileUtils.deleteDirectory(config.getImageCacheDir());
				FileUtils.deleteDirectory(config.getTempDir());
				showToast("缓存已清除");
			} else if (ABOUT.equals(item)) {
				new ConfirmDialog(SettingsActivity.this, getString(R.string.app_name),
						"版本 " + AppInfoUtil.getVersionName(context, getPackageName()), "确定", null, true).show();
			} else if (LOGOUT.equals(item)) {
				confirmLogout();
			}
		}

		private void checkUpdate() {
			UpdateChecker checker = new UpdateChecker(getString(R.string.app_name), AppConfigManager.getInstance().getChannel());
			checker.init(getApplicationContext());
			checker.check(SettingsActivity.this, new LoadingDialog(SettingsActivity.this, true),
					new UpdateChecker.UpdateListener() {
						@Override
						public void onComplete() {
							UVoiceApplication.getInstance().getAppCache().updateInfo = null;
						}

						@Override
						public void onExit() {
							finish();
						}
					});
		}

		private void confirmLogout() {
			ConfirmDialog dialog = new ConfirmDialog(SettingsActivity.this, "确定退出登录？", null, true);
			dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
				@Override
				public void onConfirm() {
					UserSession.getInstance().logout();
					UserSession.getInstance().save(context);
					items.remove(LOGOUT);
					adapter.notifyDataSetChanged();
				}
			});
			dialog.show();
		}
	}
}
