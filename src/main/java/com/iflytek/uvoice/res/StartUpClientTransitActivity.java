/*
 * Routes an incoming link. Data whose host is "create", or whose text contains "speakerid=", opens
 * CreateWorkActivity with the same data. Anything else, including no data, returns to
 * HometabActivity, and this activity finishes at once.
 */
package com.iflytek.uvoice.res;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.iflytek.uvoice.create.CreateWorkActivity;

/**
 * 非网页链接的中转：制作链接（如 uvoice://create?speakerid=..&text=..）进入制作页，其余回到首页
 */
public class StartUpClientTransitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		Intent intent;
		if (uri != null && ("create".equals(uri.getHost()) || uri.toString().contains("speakerid="))) {
			intent = new Intent(this, CreateWorkActivity.class);
			intent.setData(uri);
		} else {
			intent = new Intent(this, HometabActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing home activity and closes those above
			// it, instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		startActivity(intent);
		finish();
	}
}
