/*
 * Shows a paid video work passed in the intent. The cover image stays visible until the local
 * video file is prepared, then hides so the video can be seen. The layout is shared with the
 * synthesis screen, so its create button is hidden and only share and back react to clicks.
 */
package com.iflytek.uvoice.create.video;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.uvoice.share.ShareDialog;
import com.uvoice.ckvideoshow.R;

/**
 * 已支付的视频作品：显示封面，播放本地视频，可分享
 */
public class VideoWorksDetailActivity extends AnimationActivity implements View.OnClickListener {
	private VideoWorks works;
	private VideoView videoView;
	private SimpleDraweeView cover;
	private TextView shareBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play_layout);
		// The sender must put the work under this exact key.
		works = (VideoWorks) getIntent().getSerializableExtra("vodeo_works_detail");

		((TextView) findViewById(R.id.title)).setText(works.name);
		((TextView) findViewById(R.id.video_name)).setText(works.name);
		shareBtn = (TextView) findViewById(R.id.right_tv);
		shareBtn.setText("分享");
		shareBtn.setVisibility(View.VISIBLE);
		shareBtn.setOnClickListener(this);
		findViewById(R.id.go_back).setOnClickListener(this);
		findViewById(R.id.create_btn).setVisibility(View.GONE);
		cover = (SimpleDraweeView) findViewById(R.id.cover);
		ImageLoader.loadImage(cover, works.thumb_url);

		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		// 视频准备好后去掉封面
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Runs on prepare, so a file that cannot be prepared leaves the cover showing.
				cover.setVisibility(View.GONE);
			}
		});
		// Plays the local file path, not a network URL, so the file must exist on the device.
		videoView.setVideoPath(works.mLocalPath);
		videoView.start();
	}

	@Override
	public void onClick(View v) {
		if (v == shareBtn) {
			// Shares only the cover, name and id, with no description or video URL.
			new ShareDialog(this, works.thumb_url, works.name, null, works.id, null, 6, 6).show();
		} else {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void onPause() {
		// Pauses the video while the screen is not in front.
		videoView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the video player when the screen goes away.
		videoView.stopPlayback();
		super.onDestroy();
	}
}
