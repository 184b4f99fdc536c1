/*
 * Playback events that a MusicPlayer delivers to its listener, each carrying the MediaPlayer
 * involved.
 */
package com.iflytek.uvoice.player;

import android.media.MediaPlayer;

/**
 * MusicPlayer 的回调
 */
public interface PlayerListener {
	void onBufferingUpdate(MediaPlayer mp, int percent);

	void onCompletion(MediaPlayer mp);

	void onSeekComplete(MediaPlayer mp);

	void onError(MediaPlayer mp, int what, int extra);

	void onPrepared(MediaPlayer mp);
}
