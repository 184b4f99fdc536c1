/*
 * Shows a small dialog for one synthesized work and plays its audio through the shared player
 * service. play() opens the dialog at once. It then either starts the given URL or first queries
 * the work by id, and onResponse starts the audio once the URL arrives. While audio is set, a
 * main-thread runnable polls the service every 500 ms to redraw the play button, and toggle()
 * switches between play, pause and resume. release() cancels the query, stops polling, stops the
 * service only if it is still on this source, and closes the dialog; dismissing the dialog also
 * calls release().
 */
package com.iflytek.uvoice.create.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.PlaybackStates.PlaybackState;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.MusicServiceHelper;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.http.request.user.UserWorksQrySingleRequest;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.uvoice.ckvideoshow.R;

/**
 * 播放一个已合成作品的小窗口：标题、主播名和头像，点按钮暂停/继续
 */
public class SpeakerAudioPlayer implements HttpResponseListener {
	public String worksName;
	public String speakerName;
	/** 主播头像 URL */
	public String speakerUrl;

	private final Activity activity;
	private WorksTaskListener listener;
	private Dialog dialog;
	private PlayButton playButton;
	private MediaSource source;
	private UserWorksQrySingleRequest request;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Reschedules itself every 500 ms after redrawing the button, until release() removes it with
	 * removeCallbacks.
	 */
	private final Runnable refresher = new Runnable() {
		@Override
		public void run() {
			refresh();
			handler.postDelayed(this, 500);
		}
	};

	public SpeakerAudioPlayer(Activity activity, int mode) {
		this.activity = activity;
	}

	public void setListener(WorksTaskListener listener) {
		this.listener = listener;
	}

	/**
	 * audioUrl 为空时先按 worksId 查询作品取得音频地址
	 */
	public void play(String audioUrl, String worksId) {
		showDialog();
		// A null or empty URL falls through to the query by work id; if both are missing, the
		// dialog shows with nothing to play.
		if (audioUrl != null && audioUrl.length() > 0) {
			startAudio(audioUrl);
		} else if (worksId != null) {
			request = new UserWorksQrySingleRequest(this, worksId);
			request.execute(activity);
		}
	}

	/**
	 * Each step checks its field first, so calling this again, for example from the dismiss
	 * listener, does nothing extra.
	 */
	public void release() {
		if (request != null) {
			request.cancel();
			request = null;
		}
		handler.removeCallbacks(refresher);
		PlayerService service = MusicServiceHelper.getPlayerService();
		// Playback is stopped only if the service is still on this player's own source object, so
		// audio started elsewhere keeps running.
		if (service != null && source != null && service.getCurrentItem() == source) {
			service.stop();
		}
		source = null;
		if (dialog != null) {
			// Clearing the dismiss listener first keeps dismiss() from calling release() again
			// through that listener.
			dialog.setOnDismissListener(null);
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onResponse(HttpResult result, int errorCode) {
		// The request has finished, so release() must not cancel it.
		request = null;
		if (errorCode == 0 && result instanceof User_works_qry_singleResult) {
			User_works_qry_singleResult worksResult = (User_works_qry_singleResult) result;
			// Any failure leaves the dialog open with nothing playing: a non-zero error code, the
			// wrong result type, an unsuccessful request, no work or an empty URL.
			if (worksResult.requestSuccess() && worksResult.user_works != null) {
				String url = worksResult.user_works.getAudioUrl();
				if (url != null && url.length() > 0) {
					if (listener != null) {
						// The resolved URL goes to the caller before playback starts.
						listener.onAudioUrlReady(url);
					}
					startAudio(url);
				}
			}
		}
	}

	private void startAudio(String url) {
		PlayerService service = MusicServiceHelper.getPlayerService();
		// Without a player service nothing plays and source stays null, so toggle() then returns
		// early.
		if (service != null) {
			source = new MediaSource(url);
			service.play(source);
			handler.post(refresher);
		}
	}

	private void showDialog() {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		// 16 dp in pixels; the avatar is 4 times this and the button 3 times. For example, density
		// 2.0 gives pad 32 px, avatar 128 px and button 96 px.
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);

		SimpleDraweeView avatar = new SimpleDraweeView(activity);
		layout.addView(avatar, new LinearLayout.LayoutParams(pad * 4, pad * 4));
		ImageLoader.loadImage(avatar, speakerUrl);

		TextView title = new TextView(activity);
		title.setText(worksName);
		layout.addView(title);
		TextView speaker = new TextView(activity);
		speaker.setText(speakerName);
		layout.addView(speaker);

		playButton = new PlayButton(activity);
		playButton.setContentSize(pad * 3);
		playButton.setPauseBgImg(R.drawable.list_play_pause);
		playButton.setPlayStatusIcon(R.drawable.list_play_start);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		layout.addView(playButton, new LinearLayout.LayoutParams(pad * 3, pad * 3));

		dialog = new Dialog(activity);
		dialog.setContentView(layout);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Nulled before release() so that release() does not dismiss the dialog that is
				// already closing.
				dialog = null;
				release();
			}
		});
		dialog.show();
	}

	private void toggle() {
		PlayerService service = MusicServiceHelper.getPlayerService();
		if (service == null || source == null) {
			return;
		}
		// Another item has taken over the service, so this source is played again from the start.
		if (service.getCurrentItem() != source) {
			service.play(source);
		} else if (service.getPlaybackState() == PlaybackState.PAUSED) {
			service.resume();
		} else if (service.getPlaybackState() == PlaybackState.IDLE) {
			service.play(source);
		} else {
			service.pause();
		}
		refresh();
	}

	private void refresh() {
		PlayerService service = MusicServiceHelper.getPlayerService();
		if (playButton == null) {
			return;
		}
		// The button shows IDLE unless the service's current item is this exact source object.
		PlaybackState state = service != null && source != null && service.getCurrentItem() == source
				? service.getPlaybackState() : PlaybackState.IDLE;
		if (state == PlaybackState.PLAYING) {
			// service cannot be null here: state is PLAYING only when the check above passed.
			playButton.showPlaying(service.getPlayProgress());
		} else if (state == PlaybackState.OPENING || state == PlaybackState.PREPARE) {
			playButton.showLoading();
		} else {
			playButton.setPlayStatusIcon(R.drawable.list_play_start);
		}
	}

	public interface WorksTaskListener {
		void onAudioUrlReady(String audioUrl);
	}
}
