/*
 * Implemented by SingleSpeakerPlayView and MultiSpeakerPlayView, which fill themselves from a
 * works and follow playback position and duration in milliseconds.
 */
package com.iflytek.uvoice.res;

import android.view.View;

import com.iflytek.domain.bean.BaseWorks;

/**
 * 作品详情页中显示作品文本的视图，随播放进度更新
 */
public interface WorksPlayView {

	View getView();

	void setWorks(BaseWorks works);

	void updateProgress(int positionMs, int durationMs);

	void onPlayStart();

	void onPlayStop();

	void onPlayComplete();
}
