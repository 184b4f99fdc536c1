package com.iflytek.uvoice.share;

import android.content.Context;
import android.content.Intent;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.BaseWorks;

/**
 * 分享作品：打开系统分享面板，分享作品名、文字和音频地址
 */
public class WorkShareDialog {
	private Context context;
	private BaseWorks works;

	public WorkShareDialog(Context context, BaseWorks works) {
		this.context = context;
		this.works = works;
	}

	public void show() {
		StringBuilder sb = new StringBuilder();
		for (String s : new String[]{works.getWorksName(), works.getWorksText(), works.getAudioUrl()}) {
			if (StringUtils.isNotEmpty(s)) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(s);
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, sb.toString());
		context.startActivity(Intent.createChooser(send, "分享到"));
	}
}
