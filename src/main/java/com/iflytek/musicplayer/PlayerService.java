/*
 * Plays one PlayItem at a time and reports progress through local broadcasts. play releases the
 * previous playback, bumps generation and hands fetching or synthesis to a worker thread. The
 * worker's result is posted back to the main looper and dropped if generation has moved on.
 * openPlayer prepares the voice asynchronously while a looping background player runs beside it,
 * and a 50 ms ticker adjusts the background volume and the TTS segment index. When the voice ends
 * the background fades out, then onComplete releases everything.
 */
package com.iflytek.musicplayer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.musicplayer.PlaybackStates.PlaybackState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 全局音频播放服务。状态变化通过 LocalBroadcast（com.iflytek.somusicbeta.*）通知界面。
 * 网络音频先用 HttpURLConnection 下载到缓存文件再播放；TTS 整段合成成 WAV 后播放。
 */
public class PlayerService extends Service {
	private static final String ACTION_PREFIX = "com.iflytek.somusicbeta.";
	private static final int TICK_MS = 50;

	private final IBinder binder = new PlayerBinder();
	/**
	 * The ticker, the buffering timer and the worker's results all run on the main looper.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private PlayItem currentItem;
	private PlaybackState state = PlaybackState.IDLE;
	/** 每次 play/stop 加一，用来丢弃过期的异步结果 */
	private int generation;

	private MediaPlayer player;
	private MediaPlayer bgPlayer;
	private boolean prepared;
	private int duration;
	/**
	 * Size in bytes of the local voice file. The audio is fully fetched before playback, so this
	 * is the whole file; it is 0 after release.
	 */
	private int bufferedLength;
	/** TTS 各段开始时间，其他音源为 null */
	private List<Integer> segmentStarts;
	/** 当前 TTS 的播放文件，释放时删除 */
	private File ttsFile;
	/**
	 * The segment index last broadcast.
	 */
	private int playingIndex;
	/** 人声结束后背景音乐淡出的开始时间，0 表示人声未结束 */
	private long fadeOutStart;
	/**
	 * The background volume (0 to 1) at the moment the voice ended, where the linear fade-out
	 * starts.
	 */
	private float fadeOutFrom;

	public class PlayerBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	public void play(PlayItem item) {
		release();
		// 时长留到下一次 play：结束广播处理时仍可读
		duration = 0;
		// Both callbacks below capture this value. Any later play, stop, completion or error
		// increments generation and turns them into no-ops.
		final int gen = ++generation;
		currentItem = item;
		setState(PlaybackState.OPENING);
		// If the item is still opening after 3 s, the UI gets one buffering broadcast.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (gen == generation && state == PlaybackState.OPENING) {
					send("buffering");
				}
			}
		}, 3000);
		final PlayItem target = item;
		new Thread(new Runnable() {
			@Override
			public void run() {
				File audio = null;
				File bg = null;
				List<Integer> starts = null;
				try {
					if (target instanceof TtsPlaySource) {
						TtsPlaySource tts = (TtsPlaySource) target;
						// The file is named by generation, so an older synthesis still writing
						// uses a different file.
						audio = new File(getCacheDir(), "tts_" + gen + ".wav");
						starts = tts.synthesize(audio);
						if (tts.outputPath != null) {
							// The caller's copy is kept, while the cache file is deleted when
							// playback is released.
							copy(audio, new File(tts.outputPath));
						}
					} else {
						audio = resolve(target.getPath());
					}
				} catch (IOException | RuntimeException e) {
					// Only a TTS file is deleted here; resolve returns the caller's local file or
					// the shared download cache, which must stay.
					if (target instanceof TtsPlaySource && audio != null) {
						audio.delete();
					}
					// A null audio file makes the main-thread step report an error.
					audio = null;
				}
				try {
					if (target.getBgMusicPath() != null) {
						bg = resolve(target.getBgMusicPath());
					}
				} catch (IOException e) {
					// 背景音乐取不到时只播人声
				}
				final File audioFile = audio;
				final File bgFile = bg;
				final List<Integer> segStarts = starts;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A newer play or a stop happened meanwhile. ttsFile is not set in that
						// case, so the synthesized file is deleted here or it would never be.
						if (gen != generation) {
							if (target instanceof TtsPlaySource && audioFile != null) {
								audioFile.delete();
							}
							return;
						}
						if (target instanceof TtsPlaySource) {
							// Recorded so that release deletes the file when this playback ends.
							ttsFile = audioFile;
						}
						if (audioFile == null) {
							onError();
						} else {
							if (target instanceof TtsPlaySource) {
								// Synthesis is finished by now, so the stream is reported as ended
								// before the player opens.
								send("streamdata_end");
							}
							openPlayer(audioFile, bgFile, segStarts);
						}
					}
				});
			}
		}).start();
	}

	private void openPlayer(File audio, File bg, List<Integer> starts) {
		bufferedLength = (int) audio.length();
		segmentStarts = starts;
		send("playbackprepare");
		// A pause made during OPENING is kept, and onPrepared then waits for resume instead of
		// starting.
		if (state != PlaybackState.PAUSED) {
			setState(PlaybackState.PREPARE);
		}
		try {
			player = new MediaPlayer();
			player.setDataSource(audio.getAbsolutePath());
		} catch (IOException | RuntimeException e) {
			onError();
			return;
		}
		// The background player is prepared synchronously and loops, so it is ready when the voice
		// starts and keeps playing through the fade-out.
		if (bg != null) {
			try {
				bgPlayer = new MediaPlayer();
				bgPlayer.setDataSource(bg.getAbsolutePath());
				bgPlayer.setLooping(true);
				bgPlayer.prepare();
			} catch (IOException | RuntimeException e) {
				// 背景音乐放不了时只播人声
				bgPlayer.release();
				bgPlayer = null;
			}
		}
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				duration = mp.getDuration();
				if (state != PlaybackState.PAUSED) {
					startPlayback();
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				onVoiceComplete();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				PlayerService.this.onError();
				return true;
			}
		});
		// Preparation finishes later through onPrepared. Until then prepared stays false, and
		// seeks and position queries are ignored.
		player.prepareAsync();
	}

	private void startPlayback() {
		// A nonzero fadeOutStart means the voice already finished, so resuming during the fade
		// restarts only the background.
		if (fadeOutStart == 0) {
			player.start();
		}
		if (bgPlayer != null) {
			bgPlayer.start();
		}
		setState(PlaybackState.PLAYING);
		// Removing the ticker first keeps a single ticker chain when playback restarts after a
		// pause.
		handler.removeCallbacks(ticker);
		handler.post(ticker);
	}

	/** 刷新 TTS 段落序号和背景音乐音量 */
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			// Ends the chain while paused or after release; startPlayback posts it again.
			if (state != PlaybackState.PLAYING || player == null) {
				return;
			}
			if (fadeOutStart == 0) {
				int pos = player.getCurrentPosition();
				updatePlayingIndex(pos);
				if (bgPlayer != null) {
					float dest = bgDestPercent() / 100f;
					int head = currentSource() != null ? currentSource().headFadeDownMs : 0;
					// The volume falls linearly from full to dest over headFadeDownMs. With dest
					// 0.3, head 1000 ms and pos 500 ms, it is 1 - 0.7 * 500 / 1000 = 0.65; after
					// that it stays at dest.
					float volume = head > 0 && pos < head ? 1f - (1f - dest) * pos / head : dest;
					bgPlayer.setVolume(volume, volume);
				}
			} else {
				int end = currentSource() != null ? currentSource().endFadeDownMs : 0;
				// Uptime is used because the voice player has completed and no longer reports a
				// position.
				long elapsed = SystemClock.uptimeMillis() - fadeOutStart;
				// With no background player, or once endFadeDownMs has passed, playback ends now.
				if (bgPlayer == null || elapsed >= end) {
					onComplete();
					return;
				}
				// For example, fadeOutFrom 0.3, end 2000 ms and elapsed 500 ms give 0.3 * 0.75 =
				// 0.225.
				float volume = fadeOutFrom * (1f - (float) elapsed / end);
				bgPlayer.setVolume(volume, volume);
			}
			handler.postDelayed(this, TICK_MS);
		}
	};

	private void updatePlayingIndex(int pos) {
		if (segmentStarts == null) {
			return;
		}
		// Picks the last segment whose start is at or before pos, so starts [0, 2000, 4500] with
		// pos 3000 give 1. The starts ascend as synthesize builds them.
		int index = 0;
		for (int i = 0; i < segmentStarts.size(); i++) {
			if (segmentStarts.get(i) <= pos) {
				index = i;
			}
		}
		// Broadcasts only on a change, so the 50 ms ticks do not repeat the same index.
		if (index != playingIndex) {
			playingIndex = index;
			Intent intent = new Intent(ACTION_PREFIX + "streamdata_playingindex");
			intent.putExtra("playing_index", index);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}

	private PlaySource currentSource() {
		return currentItem instanceof PlaySource ? (PlaySource) currentItem : null;
	}

	private int bgDestPercent() {
		return currentSource() != null ? currentSource().bgDestPercent : 100;
	}

	/** 人声结束：此时时长已知；有背景音乐时先淡出再结束 */
	private void onVoiceComplete() {
		// Sent as soon as the voice ends, even when a background fade-out still comes before
		// playbackcomplete.
		send("forcemusiccomplete");
		// Setting fadeOutStart switches the ticker from ducking to fade-out, and from then on
		// pause, seek and position treat the voice as done.
		if (bgPlayer != null && currentSource() != null && currentSource().endFadeDownMs > 0) {
			fadeOutStart = SystemClock.uptimeMillis();
			fadeOutFrom = bgDestPercent() / 100f;
			handler.removeCallbacks(ticker);
			handler.post(ticker);
		} else {
			onComplete();
		}
	}

	private void onComplete() {
		send("playbackcomplete");
		// Bumping generation discards a pending buffering timer. currentItem and duration remain
		// for the completion handlers.
		release();
		generation++;
		setState(PlaybackState.IDLE);
	}

	private void onError() {
		release();
		generation++;
		setState(PlaybackState.IDLE);
		// Sent after the state change, so listeners already see IDLE.
		send("playbackerror");
	}

	public void pause() {
		// During OPENING or PREPARE nothing plays yet; the PAUSED state alone keeps openPlayer and
		// onPrepared from starting.
		if (state == PlaybackState.OPENING || state == PlaybackState.PREPARE || state == PlaybackState.PLAYING) {
			if (state == PlaybackState.PLAYING) {
				// After the voice has completed, only the background is still running.
				if (fadeOutStart == 0) {
					player.pause();
				}
				if (bgPlayer != null) {
					bgPlayer.pause();
				}
			}
			setState(PlaybackState.PAUSED);
		}
	}

	public void resume() {
		if (state == PlaybackState.PAUSED) {
			if (prepared) {
				startPlayback();
			} else {
				// Not prepared yet, so the state goes back to the stage in progress: a created
				// player means preparing, none means the worker is still fetching. onPrepared then
				// starts playback.
				setState(player != null ? PlaybackState.PREPARE : PlaybackState.OPENING);
			}
		}
	}

	public void stop() {
		release();
		generation++;
		// Unlike onComplete, this also forgets the item; sendState broadcasts the IDLE change.
		state = PlaybackState.IDLE;
		currentItem = null;
		sendState();
	}

	public PlayItem getCurrentItem() {
		return currentItem;
	}

	public PlaybackState getPlaybackState() {
		return state;
	}

	public int getDuration() {
		return duration;
	}

	public int getCurrentPosition() {
		if (player == null || !prepared) {
			return 0;
		}
		// During fade-out the voice is over, so the full duration is reported.
		return fadeOutStart != 0 ? duration : player.getCurrentPosition();
	}

	public int getPlayProgress() {
		// Long arithmetic keeps pos * 100 from overflowing; pos 30000 of 120000 ms gives 25.
		return duration > 0 ? (int) (getCurrentPosition() * 100L / duration) : 0;
	}

	public int getBufferedLength() {
		return bufferedLength;
	}

	public void seekTo(int ms) {
		// Ignored before preparation and during fade-out, when the voice player has completed.
		if (player != null && prepared && fadeOutStart == 0) {
			player.seekTo(ms);
		}
	}

	/** TTS 合成完才播放，时长已知，因此所有音源都按时长换算 */
	public void seekToPercent(int percent) {
		// For example, duration 200000 ms and 50 give 100000 ms. Before onPrepared the duration is
		// 0, and seekTo ignores the call anyway.
		seekTo((int) ((long) duration * percent / 100));
	}

	private void release() {
		// Clears only per-playback resources; state, generation, currentItem and duration are left
		// to the callers.
		handler.removeCallbacks(ticker);
		if (player != null) {
			player.release();
			player = null;
		}
		if (bgPlayer != null) {
			bgPlayer.release();
			bgPlayer = null;
		}
		if (ttsFile != null) {
			ttsFile.delete();
			ttsFile = null;
		}
		prepared = false;
		bufferedLength = 0;
		segmentStarts = null;
		// -1 matches no segment, so the next playback's first tick always broadcasts its index.
		playingIndex = -1;
		fadeOutStart = 0;
	}

	private void setState(PlaybackState newState) {
		state = newState;
		sendState();
	}

	private void sendState() {
		Intent intent = new Intent(ACTION_PREFIX + "playstatechanged");
		intent.putExtra("playstate", state.name());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void send(String action) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_PREFIX + action));
	}

	/** 本地路径原样返回；http(s) 地址下载到缓存目录 */
	private File resolve(String path) throws IOException {
		if (path == null) {
			throw new IOException("no source");
		}
		// A non-http path must name an existing regular file, which is returned as is and not
		// copied.
		if (!path.startsWith("http://") && !path.startsWith("https://")) {
			File file = new File(path);
			if (!file.isFile()) {
				throw new IOException("missing " + path);
			}
			return file;
		}
		// The cache name comes from the URL's hashCode, so the same URL reuses one file across
		// plays.
		File file = new File(getCacheDir(), "media_" + Integer.toHexString(path.hashCode()));
		// A non-empty cached file counts as a finished download.
		if (file.length() > 0) {
			return file;
		}
		// Downloading into a .part file and renaming it afterwards keeps an interrupted download
		// from passing the length check above.
		File part = new File(file.getPath() + ".part");
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		// 带 Range 请求整个文件：服务器对大文件的普通 GET 回 413
		conn.setRequestProperty("Range", "bytes=0-");
		try {
			int code = conn.getResponseCode();
			// 206 is accepted because of the Range header.
			if (code != 200 && code != 206) {
				throw new IOException("http " + code);
			}
			InputStream in = conn.getInputStream();
			try {
				write(in, part);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		if (!part.renameTo(file)) {
			throw new IOException("rename failed");
		}
		return file;
	}

	private static void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			write(in, dst);
		} finally {
			in.close();
		}
	}

	private static void write(InputStream in, File dst) throws IOException {
		OutputStream out = new FileOutputStream(dst);
		try {
			byte[] buf = new byte[8192];
			int n;
			// Copies until read reports the end of the stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
