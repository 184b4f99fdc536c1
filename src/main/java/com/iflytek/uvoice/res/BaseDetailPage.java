/*
 * Base for video detail pages. It lazily creates one MusicPlayer and manages the overlay views
 * (cover, play button, loading spinner, retry) around a SurfaceView. setVideoUrl only remembers an
 * address; a play tap or playVideo prepares it, and onPrepared, reached through the inner
 * listener, hides the overlays and starts playback. Both the surface callback and playVideo hand
 * the display to the player, so whichever happens first, the player ends up on the current
 * surface. The player is paused in onPause and released in onDestroy.
 */
package com.iflytek.uvoice.res;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BasePage;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.uvoice.player.MusicPlayer;
import com.iflytek.uvoice.player.PlayerListener;
import com.uvoice.ckvideoshow.R;

/**
 * 视频详情页基类：播放区（视频、封面、播放/重试）和价格、使用次数、分享一行
 */
public abstract class BaseDetailPage extends BasePage implements View.OnClickListener, MediaPlayer.OnPreparedListener {

	protected TextView priceText;
	protected TextView usedTimesText;
	/** 最近一次播放的视频地址 */
	protected String lastPath;

	private View videoFrame;
	private SimpleDraweeView coverView;
	private View playButton;
	private View loadingView;
	private View retryView;
	private View infoLayout;
	private SurfaceHolder surfaceHolder;
	private MusicPlayer player;
	private String videoUrl;
	private boolean remote = true;
	private int frameHeight;

	public BaseDetailPage(Context context, Application application, AnimationActivity activity) {
		super(context, application, activity);
	}

	/**
	 * Must run before playback or click handling, which use the views looked up here. The frame's
	 * layout height is saved so that portrait mode can restore it after landscape.
	 */
	protected View createPlayerView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.video_player_layout, null);
		videoFrame = view.findViewById(R.id.video_frame);
		coverView = (SimpleDraweeView) view.findViewById(R.id.video_cover);
		playButton = view.findViewById(R.id.video_play_btn);
		loadingView = view.findViewById(R.id.video_loading);
		retryView = view.findViewById(R.id.video_retry);
		infoLayout = view.findViewById(R.id.video_info_layout);
		priceText = (TextView) view.findViewById(R.id.video_price);
		usedTimesText = (TextView) view.findViewById(R.id.video_used_times);
		playButton.setOnClickListener(this);
		retryView.setOnClickListener(this);
		view.findViewById(R.id.video_share).setOnClickListener(this);
		frameHeight = videoFrame.getLayoutParams().height;
		SurfaceView surface = (SurfaceView) view.findViewById(R.id.video_surface);
		surface.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceHolder = holder;
				if (player != null) {
					player.setDisplay(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Cleared so that a player created later is not given a destroyed surface.
				surfaceHolder = null;
			}
		});
		return view;
	}

	protected void loadCover(String url) {
		ImageLoader.loadImage(coverView, url);
	}

	/** 记下视频地址，点播放时再加载 */
	protected void setVideoUrl(String url) {
		videoUrl = url;
		// Resets to remote, so a later play tap shows the loading spinner.
		remote = true;
		showIdle();
	}

	protected void playVideo(String url) {
		playVideo(url, true);
	}

	/**
	 * @param remoteUrl true 为网络地址（缓冲时显示加载圈），false 为本地文件
	 */
	protected void playVideo(String path, boolean remoteUrl) {
		videoUrl = path;
		remote = remoteUrl;
		// Only playVideo sets lastPath; setVideoUrl alone leaves it unchanged.
		lastPath = path;
		if (player == null) {
			player = new MusicPlayer();
			player.setListener(new VideoListener());
			player.setDisplay(surfaceHolder);
		} else {
			// An existing player is reset and reused, keeping the listener and display it was
			// given at creation.
			player.reset();
		}
		retryView.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);
		loadingView.setVisibility(remoteUrl ? View.VISIBLE : View.GONE);
		player.prepare(path);
	}

	protected void pausePlayer() {
		if (player != null && player.isPlaying()) {
			player.pause();
			playButton.setVisibility(View.VISIBLE);
		}
	}

	protected void resetPlayer() {
		if (player != null) {
			player.reset();
		}
		showIdle();
	}

	/** 视频时长（毫秒），未准备好时为 0 */
	protected int getVideoDuration() {
		// Duration is only read in the loaded states 3, 4, 5 and 7; while preparing (state 2), for
		// example, this returns 0.
		return hasMedia() ? player.getDuration() : 0;
	}

	/**
	 * 播放器状态：0 无播放器，1 空闲，2 准备中，3 已准备，4 播放中，5 暂停，7 播放完成，8 出错，9 已释放
	 */
	protected int getPlayMode() {
		return player != null ? player.getState() : 0;
	}

	/** 进入编辑：播放区下方的信息行让给编辑界面 */
	protected void enterEditMode() {
		infoLayout.setVisibility(View.GONE);
	}

	private boolean hasMedia() {
		int state = getPlayMode();
		// States 3, 4, 5 and 7 from the getPlayMode table, where media is loaded and onClick can
		// call start() without preparing again.
		return state == 3 || state == 4 || state == 5 || state == 7;
	}

	private void showIdle() {
		coverView.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		retryView.setVisibility(View.GONE);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		loadingView.setVisibility(View.GONE);
		coverView.setVisibility(View.GONE);
		// Starts automatically because preparation is only begun by playVideo, which means
		// playback was asked for.
		player.start();
		onPlayerPrepared(mp);
	}

	public void onPlayerPrepared(MediaPlayer mp) {
	}

	@Override
	public void onClick(View v) {
		if (v == playButton) {
			// The play button checks three cases in order. If playing, it pauses. If media is
			// loaded (paused or completed, state 5 or 7), it starts again without reloading.
			// Otherwise it prepares the remembered URL from scratch. With no URL, the tap does
			// nothing.
			if (player != null && player.isPlaying()) {
				pausePlayer();
			} else if (hasMedia()) {
				playButton.setVisibility(View.GONE);
				coverView.setVisibility(View.GONE);
				player.start();
			} else if (videoUrl != null) {
				playVideo(videoUrl, remote);
			}
		} else if (v == retryView) {
			onRefresh();
		} else if (v.getId() == R.id.video_share) {
			onShare();
		}
	}

	/** 横屏时播放区铺满 */
	public void onConfigurationChanged(Configuration newConfig) {
		boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		ViewGroup.LayoutParams params = videoFrame.getLayoutParams();
		// Landscape fills the parent; portrait restores the height saved in createPlayerView.
		params.height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : frameHeight;
		videoFrame.setLayoutParams(params);
		infoLayout.setVisibility(landscape ? View.GONE : View.VISIBLE);
	}

	/** 重试按钮 */
	public void onRefresh() {
	}

	/** 分享按钮 */
	public void onShare() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only pauses; the player is kept so it can continue, and it is released in onDestroy.
		pausePlayer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
			// Nulled so a later playVideo builds a new player instead of using a released one.
			player = null;
		}
	}

	private class VideoListener implements PlayerListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			BaseDetailPage.this.onPrepared(mp);
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Completion only shows the play button again. State 7 counts as loaded, so the next
			// tap calls start() on the same media.
			playButton.setVisibility(View.VISIBLE);
		}

		@Override
		public void onError(MediaPlayer mp, int what, int extra) {
			loadingView.setVisibility(View.GONE);
			// Errors swap the spinner for the retry view, and tapping it goes to onRefresh.
			retryView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
		}

		@Override
		public void onSeekComplete(MediaPlayer mp) {
		}
	}
}
