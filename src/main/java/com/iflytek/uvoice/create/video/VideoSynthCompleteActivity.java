/*
 * Plays a locally synthesized video and lets the user share the template or go on to
 * VideoCreateActivity to buy it. The result Intent starts with the upload extras handed in by the
 * caller and collects whatever the create screen returns. It becomes this activity's result only
 * after the create screen reports back. When the create screen returns a paid order, this activity
 * finishes too.
 */
package com.iflytek.uvoice.create.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.iflytek.uvoice.share.ShareDialog;
import com.uvoice.ckvideoshow.R;

/**
 * 视频合成完成：播放本地生成的视频，可分享或去制作（选价格、下单）
 */
public class VideoSynthCompleteActivity extends AnimationActivity implements View.OnClickListener {
	private VideoTemplate template;
	private String genVideoPath;
	private Video_price_listResult priceResult;
	/** 上传的视频路径、地址和作品 id：详情页带来的，制作页交回的；再去制作时带上，并交回详情页 */
	private Intent result;
	private VideoView videoView;
	private TextView shareBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play_layout);
		Intent intent = getIntent();
		template = (VideoTemplate) intent.getSerializableExtra("name_videotemplate");
		genVideoPath = intent.getStringExtra("name_genvideo_path");
		priceResult = (Video_price_listResult) intent.getSerializableExtra("name_video_price_result");
		// Seeded with the caller's upload extras, so any later result carries them together with
		// what the create screen adds.
		result = new Intent().putExtra("name_upload_video_path", intent.getStringExtra("name_upload_video_path"))
				.putExtra("name_upload_video_url", intent.getStringExtra("name_upload_video_url"))
				.putExtra("name_upload_works_id", intent.getStringExtra("name_upload_works_id"));

		((TextView) findViewById(R.id.title)).setText("视频合成完成");
		((TextView) findViewById(R.id.video_name)).setText(template.name);
		shareBtn = (TextView) findViewById(R.id.right_tv);
		shareBtn.setText("分享");
		shareBtn.setVisibility(View.VISIBLE);
		shareBtn.setOnClickListener(this);
		findViewById(R.id.go_back).setOnClickListener(this);
		findViewById(R.id.create_btn).setOnClickListener(this);
		findViewById(R.id.cover).setVisibility(View.GONE);

		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(genVideoPath);
		videoView.start();
	}

	@Override
	public void onClick(View v) {
		if (v == shareBtn) {
			// Shares the template's own metadata and video URL, not the locally generated file.
			new ShareDialog(this, template.thumb_url, template.name, template.description, template.id, template.video_url, 6, 6).show();
		} else if (v.getId() == R.id.create_btn) {
			// 去选择价格并下单
			Intent intent = new Intent(this, VideoCreateActivity.class);
			intent.putExtra("videotemplate", template);
			intent.putExtra("priceresult", priceResult);
			intent.putExtra("genvideo_path", genVideoPath);
			// Passes the known work id so the create page orders for it instead of uploading the
			// video again.
			intent.putExtra("name_upload_works_id", result.getStringExtra("name_upload_works_id"));
			// The request code is 1; onActivityResult does not check it.
			startActivityForResultWithAnim(intent, 1, R.anim.push_left_in, R.anim.push_right_out);
		} else {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 制作页上传了视频或支付了订单；支付后回到详情页
		if (resultCode == RESULT_OK) {
			// putExtras overwrites stored keys with the returned ones, so a newer work id or video
			// URL replaces the old one.
			setResult(RESULT_OK, result.putExtras(data));
			// A paid order ends this screen as well, handing the merged result to the caller.
			if (data.hasExtra("payorder")) {
				finish();
			}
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
