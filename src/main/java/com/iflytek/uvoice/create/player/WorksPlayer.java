/*
 * Plays, pauses or resumes a user's work through the shared player service, preferring a
 * downloaded local copy over the network URL.
 */
package com.iflytek.uvoice.create.player;

import android.app.Activity;

import com.iflytek.common.config.AppConfigManager;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.PlayItem;
import com.iflytek.musicplayer.PlaybackStates.PlaybackState;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.MusicServiceHelper;
import com.iflytek.utility.text.UrlUtils;

import java.io.File;

/**
 * 播放我的作品：有已下载的本地文件就放本地文件，否则放网络地址；同一作品再点一次暂停/继续
 */
public class WorksPlayer {

	public WorksPlayer(Activity activity) {
	}

	public void play(String worksName, String audioUrl, int mode) {
		PlayerService service = MusicServiceHelper.getPlayerService();
		if (service == null) {
			return;
		}
		// The local copy is named after the work plus the URL's extension. For example, name
		// "song" and URL ".../a.mp3?x=1" give the works dir + "song.mp3"; an empty file counts as
		// missing.
		String path = AppConfigManager.getInstance().getWorksAudioDir() + worksName + UrlUtils.getFileSuffix(audioUrl);
		File file = new File(path);
		MediaSource source = new MediaSource(file.exists() && file.length() > 0 ? path : audioUrl);
		PlayItem current = service.getCurrentItem();
		PlaybackState state = service.getPlaybackState();
		// The same work when paused resumes, the same work in any other non-idle state pauses, and
		// anything else starts this source.
		if (source.matches(current) && state == PlaybackState.PAUSED) {
			service.resume();
		} else if (source.matches(current) && state != PlaybackState.IDLE) {
			service.pause();
		} else {
			service.play(source);
		}
	}
}
