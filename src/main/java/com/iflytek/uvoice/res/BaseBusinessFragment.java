/*
 * Plays one preview clip through the shared PlayerService and exposes player and lifecycle events
 * as overridable hooks. A repeat request for the same item and position toggles between pause and
 * resume; any other request starts a new MediaSource. The receiver is registered in onResume and
 * removed in onPause, and it reacts to every playback broadcast, not just those about this
 * fragment's item.
 */
package com.iflytek.uvoice.res;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.PlayItem;
import com.iflytek.musicplayer.PlaybackStates.PlaybackState;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.MusicServiceHelper;

/**
 * 带试听的业务碎片：播放一条音频，把播放服务的广播转成 onPlayback* 钩子，
 * 把可见性转成 onShow/onHide，把生命周期转成 on*Data
 */
public abstract class BaseBusinessFragment extends BaseFragment {

	private static final String ACTION_STATE = "com.iflytek.somusicbeta.playstatechanged";
	private static final String ACTION_COMPLETE = "com.iflytek.somusicbeta.playbackcomplete";
	private static final String ACTION_ERROR = "com.iflytek.somusicbeta.playbackerror";

	protected PlayItem playItem;
	/**
	 * List position of the item last started here; -1 means none yet.
	 */
	private int playingPosition = -1;
	private BroadcastReceiver playerReceiver;

	/**
	 * @return -1 无地址或播放服务不可用，0 暂停，1 开始播放
	 */
	protected int playAudio(String url, int position, int type) {
		PlayerService service = MusicServiceHelper.getPlayerService();
		if (TextUtils.isEmpty(url) || service == null) {
			return -1;
		}
		// The toggle needs the same item object still loaded in the service and the same position.
		// For example, playAudio(u, 3, t) while row 3 plays pauses and returns 0, and a second
		// call resumes and returns 1. Any other state falls through and starts a fresh item.
		if (playItem != null && service.getCurrentItem() == playItem && position == playingPosition) {
			PlaybackState state = service.getPlaybackState();
			if (state == PlaybackState.OPENING || state == PlaybackState.PREPARE || state == PlaybackState.PLAYING) {
				service.pause();
				return 0;
			}
			if (state == PlaybackState.PAUSED) {
				service.resume();
				return 1;
			}
		}
		// A new MediaSource each time, so the identity check above only matches the item this
		// fragment last started.
		playItem = new MediaSource(url);
		service.play(playItem);
		playingPosition = position;
		return 1;
	}

	protected void onPlaybackStarted() {
	}

	protected void onPlaybackPaused() {
	}

	protected void onPlaybackStopped() {
	}

	/** 页面可见 */
	protected void onShow() {
	}

	/** 页面不可见 */
	protected void onHide() {
	}

	protected void onResumeData() {
	}

	protected void onPauseData() {
	}

	protected void onStartData() {
	}

	protected void onStopData() {
	}

	protected void onDestroyData() {
	}

	@Override
	protected void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		if (visible) {
			onShow();
		} else {
			onHide();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		onStartData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh receiver on every resume, paired with the unregister in onPause, so only a
		// resumed fragment hears playback broadcasts.
		playerReceiver = new PlayerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_STATE);
		filter.addAction(ACTION_COMPLETE);
		filter.addAction(ACTION_ERROR);
		LocalBroadcastManager.getInstance(activity).registerReceiver(playerReceiver, filter);
		onResumeData();
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(playerReceiver);
		onPauseData();
	}

	@Override
	public void onStop() {
		super.onStop();
		onStopData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		onDestroyData();
	}

	private class PlayerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_STATE.equals(action)) {
				// OPENING, PREPARE and PLAYING all count as started; every other state goes to
				// onPlaybackStopped.
				switch (PlaybackState.valueOf(intent.getStringExtra("playstate"))) {
				case OPENING:
				case PREPARE:
				case PLAYING:
					onPlaybackStarted();
					break;
				case PAUSED:
					onPlaybackPaused();
					break;
				default:
					onPlaybackStopped();
					break;
				}
			} else {
				// Completion and error broadcasts both end as a stop.
				onPlaybackStopped();
			}
		}
	}
}
