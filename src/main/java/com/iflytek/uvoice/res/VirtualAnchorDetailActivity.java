/*
 * Shows details for one speaker chosen from a list passed in the intent, with playback of speaker
 * samples and works through a nested page. The page tracks the currently shown speaker, which the
 * adapter callbacks update when another speaker is picked or played. The title bar's right button
 * either returns that speaker as the activity result or opens CreateWorkActivity with it. Each
 * playback callback only redraws the adapter so its play state follows the player.
 */
package com.iflytek.uvoice.res;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.iflytek.commonactivity.ActivityPresenter;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.res.adapter.VirtualAnchorDetailAdatper;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;

/**
 * 主播详情：extras "speakers"（ArrayList&lt;Speaker&gt;）、"index"，可选 "forselectanchor"。
 * 选择模式下标题栏右侧"选择"返回 RESULT_OK 与 "speakers"=所选主播；否则"用TA配音"进入制作页
 */
public class VirtualAnchorDetailActivity extends BaseTitleActivity {

	private DetailPage page;
	private boolean forSelect;

	@Override
	protected int getLayoutResId() {
		// Always 2, the same value CommonH5Activity uses when it has right-side text; initTitleBar
		// here always sets that text.
		return 2;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected ActivityPresenter createViewEntity() {
		ArrayList<Speaker> speakers = (ArrayList<Speaker>) getIntent().getSerializableExtra("speakers");
		int index = getIntent().getIntExtra("index", 0);
		// A missing "forselectanchor" defaults to false, which makes the right button open the
		// create page.
		forSelect = getIntent().getBooleanExtra("forselectanchor", false);
		page = new DetailPage(this, getApplication(), this, speakers, index);
		return page;
	}

	@Override
	protected void initTitleBar() {
		rightTitleText.setText(forSelect ? "选择" : "用TA配音");
	}

	@Override
	protected void onRightClick() {
		// Both branches use page.speaker, which reflects the last speaker chosen through the
		// adapter and not necessarily the one at the starting index.
		page.closePage();
		if (forSelect) {
			Intent data = new Intent();
			data.putExtra("speakers", page.speaker);
			setResult(RESULT_OK, data);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else {
			Intent intent = new Intent(this, CreateWorkActivity.class);
			intent.putExtra("anchor", page.speaker);
			intent.putExtra("fromtype", 4);
			startActivityWithAnim(intent);
		}
	}

	private static class DetailPage extends BaseSpeakerPage implements VirtualAnchorDetailAdatper.ItemActionListener {

		private ArrayList<Speaker> speakers;
		private int index;
		/** 当前展示的主播 */
		Speaker speaker;
		private VirtualAnchorDetailAdatper adapter;

		DetailPage(Context context, Application application, AnimationActivity activity, ArrayList<Speaker> speakers, int index) {
			super(context, application, activity);
			this.speakers = speakers;
			this.index = index;
			// speakers must be non-null and index within its bounds, because get is called here
			// directly.
			speaker = speakers.get(index);
		}

		@Override
		protected View createView() {
			RecyclerView recyclerView = new RecyclerView(context);
			recyclerView.setLayoutManager(new LinearLayoutManager(context));
			// 没有按主播查询作品的接口，作品区为空
			adapter = new VirtualAnchorDetailAdatper(context, speakers, null, index, speaker, this);
			recyclerView.setAdapter(adapter);
			return recyclerView;
		}

		@Override
		public CharSequence getTitle() {
			return "主播详情";
		}

		private void play(String url, int position) {
			// Only a return of 1 from playAudio records the position and player item; the adapter
			// is redrawn in every case.
			if (playAudio(url, position, 0) == 1) {
				adapter.setPlayingPosition(position);
				adapter.setPlayingItem(playItem);
			}
			adapter.notifyDataSetChanged();
		}

		// 画廊选中新主播后试听（头部一行的播放按钮）
		@Override
		public void onSpeakerPlay(Speaker speaker, int position) {
			this.speaker = speaker;
			// Any current playback is stopped before the new sample starts. Position 0 is passed
			// whatever position the gallery reports.
			stopPlay();
			play(speaker.audio_url, 0);
		}

		@Override
		public void onSpeakerClick(Speaker speaker, int position) {
			// Unlike onSpeakerPlay, this does not stop playback first, and it passes the clicked
			// position.
			this.speaker = speaker;
			play(speaker.audio_url, position);
		}

		@Override
		public void onWorksPlay(Works works, int position) {
			play(works.audio_url, position);
		}

		@Override
		public void onWorksClick(Works works, int position) {
			// The page is closed before the works page opens, and no program is passed, unlike in
			// SampleFragment.
			closePage();
			Intent intent = new Intent(activity, WorksPlayActivity.class);
			intent.putExtra("works", works);
			activity.startActivityWithAnim(intent);
		}

		@Override
		protected void onPlayStart() {
			super.onPlayStart();
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPlayPrepare() {
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPlayStop() {
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPlayComplete() {
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPlayError() {
			adapter.notifyDataSetChanged();
		}
	}
}
