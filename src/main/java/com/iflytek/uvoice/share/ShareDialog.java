/*
 * Shares a template as plain text through the system share chooser: the constructor joins title,
 * description and link into one newline-separated string once, and show() sends that string with
 * ACTION_SEND.
 */
package com.iflytek.uvoice.share;

import android.content.Context;
import android.content.Intent;

import com.iflytek.common.util.StringUtils;

/**
 * 分享视频模板：打开系统分享面板，分享标题、描述和视频地址
 */
public class ShareDialog {
	private Context context;
	private String text;

	/**
	 * @param imageUrl   封面（系统分享面板只分享文字，不用）
	 * @param id         模板id（不用）
	 * @param shareType  分享类型（含义未知，不用）
	 * @param source     来源（含义未知，不用）
	 */
	public ShareDialog(Context ctx, String imageUrl, String title, String description, String id, String linkUrl, int shareType, int source) {
		this.context = ctx;
		StringBuilder sb = new StringBuilder();
		append(sb, title);
		append(sb, description);
		append(sb, linkUrl);
		this.text = sb.toString();
	}

	/**
	 * Adds s on its own line, skipping values StringUtils treats as empty so no blank lines
	 * appear; e.g. title "A", empty description and link "u" give "A\nu".
	 */
	private static void append(StringBuilder sb, String s) {
		if (StringUtils.isNotEmpty(s)) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(s);
		}
	}

	public void show() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(send, "分享到"));
	}
}
