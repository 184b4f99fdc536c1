/*
 * Shows one speaker's avatar, name and works text, and scrolls the text in step with playback.
 * setWorks fills the views from the works. updateProgress maps the playback position onto the
 * scrollable height, and stop or completion jumps back to the top.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.WorksTextPortion;
import com.uvoice.ckvideoshow.R;

/**
 * 单主播作品：主播头像、名字和作品文本，播放时文本随进度滚动
 */
public class SingleSpeakerPlayView extends FrameLayout implements WorksPlayView {

	private ScrollView scrollView;
	private SimpleDraweeView avatar;
	private TextView nameText;
	private TextView worksText;

	public SingleSpeakerPlayView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.works_play_single_layout, this, true);
		scrollView = (ScrollView) findViewById(R.id.works_text_scroll);
		avatar = (SimpleDraweeView) findViewById(R.id.anchor_header);
		nameText = (TextView) findViewById(R.id.anchor_name);
		worksText = (TextView) findViewById(R.id.text);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setWorks(BaseWorks works) {
		ImageLoader.loadImage(avatar, works.getSpeakerImgUrl());
		nameText.setText(works.getSpeakerName());
		// 去掉[sdN]标记，停顿[ddN]显示为秒
		worksText.setText(WorksTextPortion.replaceDDToSec(WorksTextPortion.filterText(works.getWorksText(), "\\[sd([0-9]+)\\]")));
	}

	@Override
	public void updateProgress(int positionMs, int durationMs) {
		// The scrollable distance is the text's bottom edge minus the visible height. For example,
		// text ending at 1500 px in a 500 px scroll view gives 1000, so 15000 of 60000 ms scrolls
		// to 250 px.
		int range = worksText.getBottom() - scrollView.getHeight();
		// Nothing scrolls while the text fits on screen or before a positive duration is known.
		// The long cast keeps range times position from overflowing.
		if (durationMs > 0 && range > 0) {
			scrollView.smoothScrollTo(0, (int) ((long) range * positionMs / durationMs));
		}
	}

	@Override
	public void onPlayStart() {
	}

	@Override
	public void onPlayStop() {
		// scrollTo jumps to the top without the animation used during playback.
		scrollView.scrollTo(0, 0);
	}

	@Override
	public void onPlayComplete() {
		scrollView.scrollTo(0, 0);
	}
}
