/*
 * Lists a multi-speaker works' text portions and highlights the portion estimated to be playing.
 * setWorks hands portions and speakers to the adapter and keeps the portions for updateProgress.
 * updateProgress maps elapsed time onto cumulative character counts. Stopping or completing clears
 * the highlight by selecting -1.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.WorksTextPortion;
import com.iflytek.uvoice.res.adapter.MultiAnchorPlayAdapter;

import java.util.List;

/**
 * 多主播作品：每段文本一行，播放时高亮当前段
 */
public class MultiSpeakerPlayView extends RecyclerView implements WorksPlayView {

	private MultiAnchorPlayAdapter adapter;
	private List<WorksTextPortion> portions;

	public MultiSpeakerPlayView(Context context) {
		super(context);
		setLayoutManager(new LinearLayoutManager(context));
		adapter = new MultiAnchorPlayAdapter(context, null, null);
		setAdapter(adapter);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setWorks(BaseWorks works) {
		portions = works.getTextPortions();
		adapter.setData(portions, works.getSpeakers());
	}

	/**
	 * 按文字数估算当前段：进度占总时长的比例对应到各段累计字数
	 */
	@Override
	public void updateProgress(int positionMs, int durationMs) {
		// With no portions or no known duration, the current highlight is left unchanged.
		if (portions == null || portions.isEmpty() || durationMs <= 0) {
			return;
		}
		int total = 0;
		for (WorksTextPortion p : portions) {
			total += length(p);
		}
		// The long arithmetic avoids int overflow. For example, portions of 10, 20 and 30
		// characters (total 60) at 30000 of 60000 ms give a target of 30.
		long target = (long) total * positionMs / durationMs;
		int index = 0;
		int sum = 0;
		// The loop stops at the first portion whose running sum exceeds the target and never goes
		// past the last index. With the numbers above, sums 10 and 30 do not exceed 30, so index
		// ends at 2.
		for (; index < portions.size() - 1; index++) {
			sum += length(portions.get(index));
			if (sum > target) {
				break;
			}
		}
		adapter.setSelectedPosition(index);
		smoothScrollToPosition(index);
	}

	private static int length(WorksTextPortion p) {
		// A null portion or null text counts as zero characters.
		String text = p == null ? null : p.getDisplayText_content();
		return text == null ? 0 : text.length();
	}

	@Override
	public void onPlayStart() {
	}

	@Override
	public void onPlayStop() {
		adapter.setSelectedPosition(-1);
	}

	@Override
	public void onPlayComplete() {
		adapter.setSelectedPosition(-1);
	}
}
