/*
 * Base for pages that play one preview clip through the shared PlayerService and report only that
 * clip's progress through onPlay* hooks. A repeat request for the same item and position toggles
 * pause and resume; any other request starts a new MediaSource. stopPlay and seekTo act only while
 * the service still holds this page's item. The receiver is registered once on resume and removed
 * on pause or destroy, and each broadcast is checked against the service's current item before a
 * hook runs.
 */
package com.iflytek.uvoice.res;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BasePage;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.PlayItem;
import com.iflytek.musicplayer.PlaybackStates.PlaybackState;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.MusicServiceHelper;

/**
 * 带试听的页面：播放一条音频，并把播放服务对这条音频的广播转成 onPlay* 钩子
 */
public abstract class BaseSpeakerPage extends BasePage {

	private static final String ACTION_STATE = "com.iflytek.somusicbeta.playstatechanged";
	private static final String ACTION_COMPLETE = "com.iflytek.somusicbeta.playbackcomplete";
	private static final String ACTION_ERROR = "com.iflytek.somusicbeta.playbackerror";

	protected PlayItem playItem;
	protected int currentPlayMode;
	protected int currentCreateMode;
	/**
	 * -1 after construction and after closePage; playItem is null then too, so the next playAudio
	 * starts a new item.
	 */
	private int playingPosition = -1;
	private BroadcastReceiver playerReceiver;

	public BaseSpeakerPage(Context context, Application application, AnimationActivity activity) {
		super(context, application, activity);
	}

	/**
	 * @return -1 无地址或播放服务不可用，0 暂停，1 开始播放
	 */
	protected int playAudio(String url, int position, int mode) {
		PlayerService service = MusicServiceHelper.getPlayerService();
		if (TextUtils.isEmpty(url) || service == null) {
			return -1;
		}
		// The toggle needs the same item object still loaded and the same position. For example,
		// playAudio(u, 2, m) while row 2 plays pauses and returns 0, and a second call resumes and
		// returns 1. Other states start over with a fresh item.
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
		playItem = new MediaSource(url);
		service.play(playItem);
		playingPosition = position;
		return 1;
	}

	/** 停止本页的播放 */
	protected void stopPlay() {
		PlayerService service = MusicServiceHelper.getPlayerService();
		// The identity check keeps this page from stopping audio that another screen has started
		// since.
		if (service != null && playItem != null && service.getCurrentItem() == playItem) {
			service.stop();
		}
	}

	protected void seekTo(int ms) {
		PlayerService service = MusicServiceHelper.getPlayerService();
		if (service != null && playItem != null && service.getCurrentItem() == playItem) {
			service.seekTo(ms);
		}
	}

	/** 离开试听：停止播放并清除播放状态（不关闭页面） */
	protected void closePage() {
		stopPlay();
		// Clearing playItem makes the receiver ignore later broadcasts and makes the next
		// playAudio start fresh.
		playItem = null;
		playingPosition = -1;
	}

	protected void onPlayPrepare() {
	}

	protected void onPlayStart() {
	}

	protected void onPlayStop() {
	}

	protected void onPlayComplete() {
	}

	protected void onPlayError() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Guarded so a second resume without a pause does not register a second receiver.
		if (playerReceiver == null) {
			playerReceiver = new PlayerReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_STATE);
			filter.addAction(ACTION_COMPLETE);
			filter.addAction(ACTION_ERROR);
			LocalBroadcastManager.getInstance(context).registerReceiver(playerReceiver, filter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterPlayerReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterPlayerReceiver();
	}

	private void unregisterPlayerReceiver() {
		if (playerReceiver != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(playerReceiver);
			// Nulled so the next onResume registers again and a later unregister call does
			// nothing.
			playerReceiver = null;
		}
	}

	private class PlayerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			PlayerService service = MusicServiceHelper.getPlayerService();
			// With nothing played yet, or no service, broadcasts are ignored.
			if (playItem == null || service == null) {
				return;
			}
			boolean mine = service.getCurrentItem() == playItem;
			String action = intent.getAction();
			if (ACTION_STATE.equals(action)) {
				if (!mine) {
					// 本页的音频被停止或被别的音频替换
					onPlayStop();
					return;
				}
				// OPENING and PREPARE map to onPlayPrepare and PLAYING to onPlayStart; paused and
				// every other state fall to onPlayStop.
				switch (PlaybackState.valueOf(intent.getStringExtra("playstate"))) {
				case OPENING:
				case PREPARE:
					onPlayPrepare();
					break;
				case PLAYING:
					onPlayStart();
					break;
				default:
					onPlayStop();
					break;
				}
			} else if (mine && ACTION_COMPLETE.equals(action)) {
				onPlayComplete();
			} else if (mine) {
				onPlayError();
			}
		}
	}
}
