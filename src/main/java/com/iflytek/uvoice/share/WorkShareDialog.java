/*
 * Shares a work as plain text through the system share chooser. show() rebuilds the text on every
 * call: the filtered script, or for multi-speaker works each portion's display text. It then joins
 * the work name, that text and the audio URL with newlines, dropping empty parts.
 */
package com.iflytek.uvoice.share;

import android.content.Context;
import android.content.Intent;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.WorksTextPortion;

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
		// 文字与详情页所示相同：停顿标记显示为秒数，多主播作品为各段文字
		String text = WorksTextPortion.replaceDDToSec(WorksTextPortion.filterText(works.getWorksText(), "\\[sd([0-9]+)\\]"));
		// For multi-speaker works the filtered script is thrown away and replaced by the portions'
		// display texts, one per line.
		if (works.hasMultiSpeaker()) {
			StringBuilder portions = new StringBuilder();
			for (WorksTextPortion p : works.getTextPortions()) {
				portions.append(portions.length() > 0 ? "\n" : "").append(p.getDisplayText_content());
			}
			text = portions.toString();
		}
		StringBuilder sb = new StringBuilder();
		// Same join as ShareDialog: no separator is added before the first part or for an empty
		// part.
		for (String s : new String[]{works.getWorksName(), text, works.getAudioUrl()}) {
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
