/*
 * Shows a customer-service dialog with service hours. Its confirm button opens the contact web
 * page in CommonH5Activity with a message action on the right.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.uvoice.helper.SpeakerCache;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.user.LoginPresenter;
import com.uvoice.ckvideoshow.R;

/**
 * 客服：服务时间说明，"在线留言" 打开联系我们网页
 */
public class CustomerServiceDialog extends BaseDialog implements View.OnClickListener {

	private TextView okButton;

	public CustomerServiceDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_dlg);
		((TextView) findViewById(R.id.dialog_title)).setText("联系客服");
		((TextView) findViewById(R.id.dialog_message)).setText("客服在线时间：工作日 9:00-18:00\n视频制作有疑问可在线给我们留言");
		okButton = (TextView) findViewById(R.id.dlg_ok);
		okButton.setText("在线留言");
		okButton.setOnClickListener(this);
		findViewById(R.id.dlg_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissing before the check means both the confirm and the cancel button close the
		// dialog.
		dismiss();
		if (v == okButton) {
			Context context = getContext();
			AppBaseConfigResult config = SpeakerCache.getAppBaseConfig();
			String url = context.getString(R.string.contactsus_url);
			// A non-empty contact_url from the cached app config overrides the bundled resource
			// URL. With no cached config, the resource is used.
			if (config != null && StringUtils.isNotEmpty(config.contact_url)) {
				url = config.contact_url;
			}
			Intent intent = new Intent(context, CommonH5Activity.class);
			// LoginPresenter appends user info to the link before it is handed to the web page.
			intent.putExtra("link_url", LoginPresenter.appendUserInfo(url, context));
			intent.putExtra("title", context.getString(R.string.settings_contactsus));
			// Action 3 makes CommonH5Activity's right button reload this link with action=message.
			intent.putExtra("right_action", 3);
			intent.putExtra("righttv_text", "留言");
			context.startActivity(intent);
		}
	}
}
