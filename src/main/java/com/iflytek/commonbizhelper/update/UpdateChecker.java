/*
 * Asks the server for the latest app version and offers an update when it is newer than the
 * installed one. check shows the loading dialog and sends the upgrade request. onResponse
 * dismisses that dialog, caches the result, and then either completes or shows a confirm dialog.
 * After a matching response the flow ends in onComplete or, when a forced update is declined, in
 * onExit. init must be called before check, since both the request and the version lookup use its
 * context.
 */
package com.iflytek.commonbizhelper.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.iflytek.common.util.AppInfoUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;
import com.iflytek.uvoice.http.works.config.AppUpgradeRequest;
import com.iflytek.utility.system.BrowserUtils;

/**
 * 启动时检查新版本（app_upgrade），有新版本时提示下载
 */
public class UpdateChecker implements HttpResponseListener {
	private String appName;
	private Context appContext;
	private Activity host;
	private Dialog loadingDialog;
	private UpdateListener listener;
	private AppUpgradeRequest request;

	/**
	 * @param channel 发布渠道；升级请求不带渠道
	 */
	public UpdateChecker(String appName, String channel) {
		this.appName = appName;
	}

	public void init(Context appContext) {
		this.appContext = appContext;
	}

	public void check(Activity host, Dialog loadingDialog, UpdateListener l) {
		this.host = host;
		this.loadingDialog = loadingDialog;
		this.listener = l;
		loadingDialog.show();
		request = new AppUpgradeRequest(this);
		request.execute(appContext);
	}

	@Override
	public void onResponse(HttpResult result, int errorCode) {
		// Responses for any request other than the latest one sent are ignored; clearing the field
		// below makes a repeated response for it ignored too.
		if (result.getHttpRequest() != request) {
			return;
		}
		request = null;
		loadingDialog.dismiss();
		App_upgradeResult r = (App_upgradeResult) result;
		if (errorCode != 0 || !r.requestSuccess()) {
			listener.onComplete();
			return;
		}
		// The result is cached even when no dialog follows.
		UVoiceApplication.getInstance().getAppCache().updateInfo = r;
		String current = AppInfoUtil.getVersionName(appContext, appContext.getPackageName());
		// A finishing host cannot show a dialog, so the flow just completes; otherwise the server
		// version must be strictly higher, e.g. "2.1.0" against "2.0.9" gives 1 - 0 = 1.
		if (host.isFinishing() || StringUtils.isEmpty(r.download_url) || compareVersion(r.version, current) <= 0) {
			listener.onComplete();
		} else {
			showUpdateDialog(r);
		}
	}

	private void showUpdateDialog(final App_upgradeResult r) {
		// With force_update equal to 1 the second button reads as exit and calls onExit instead of
		// onComplete.
		final boolean force = r.force_update == 1;
		ConfirmDialog dialog = new ConfirmDialog(host, appName + " 发现新版本 " + r.version, r.update_desc,
				"立即更新", force ? "退出" : "以后再说", false);
		dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				BrowserUtils.openUrl(host, r.download_url);
				listener.onComplete();
			}

			@Override
			public void onCancel() {
				if (force) {
					listener.onExit();
				} else {
					listener.onComplete();
				}
			}
		});
		dialog.show();
	}

	/** 按点分的数字逐段比较版本号，空版本最小 */
	private static int compareVersion(String a, String b) {
		// A null version becomes an empty array, so all of its parts read as 0 and it sorts
		// lowest.
		String[] pa = a == null ? new String[0] : a.split("\\.");
		String[] pb = b == null ? new String[0] : b.split("\\.");
		// Missing trailing parts count as 0, so "1.2" equals "1.2.0", and "1.10" beats "1.9"
		// because 10 - 9 = 1.
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int d = part(pa, i) - part(pb, i);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		if (i >= parts.length) {
			return 0;
		}
		try {
			// Non-digits are stripped first, so "3beta" reads as 3; a part with no digits, or too
			// many to fit an int, fails to parse and counts as 0.
			return Integer.parseInt(parts[i].replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public interface UpdateListener {
		void onComplete();

		void onExit();
	}
}
