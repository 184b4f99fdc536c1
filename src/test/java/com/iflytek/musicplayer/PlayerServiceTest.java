package com.iflytek.musicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.musicplayer.PlaybackStates.PlaybackState;
import com.iflytek.uvoice.helper.LyricsParser;
import com.iflytek.uvoice.helper.MusicServiceHelper;
import com.iflytek.uvoice.helper.SynthParamBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** PlayerService, bound as UVoiceApplication binds it (HostApplication): a work's audio and a streamed TTS text, with the broadcasts the screens read. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
	private static final String P = "com.iflytek.somusicbeta.";
	private final List<String> events = new ArrayList<>();
	private final List<Integer> indexPositions = new ArrayList<>();
	private PlayerService service;
	private PlayItem itemAtComplete;

	@Before
	public void setUp() throws Exception {
		// host's part: each file plays for as long as its WAV data lasts
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(wavMs(ds), 10));
		for (int i = 0; i < 50 && (service = MusicServiceHelper.getPlayerService()) == null; i++) {
			advance(20);
		}
		assertNotNull(service);
		IntentFilter filter = new IntentFilter();
		for (String a : new String[] {"playstatechanged", "playbackprepare", "playbackcomplete", "playbackerror",
				"forcemusiccomplete", "streamdata_end", "streamdata_playingindex"}) {
			filter.addAction(P + a);
		}
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				String a = i.getAction().substring(P.length());
				if (i.hasExtra("playstate")) {
					a = PlaybackState.valueOf(i.getStringExtra("playstate")).name();
				} else if (a.equals("streamdata_playingindex")) {
					a = "index" + i.getIntExtra("playing_index", -1);
					indexPositions.add(service.getCurrentPosition());
				} else if (a.equals("playbackcomplete")) {
					itemAtComplete = service.getCurrentItem();
				}
				events.add(a);
			}
		}, filter);
	}

	@Test
	public void playsWorkAudioWithPauseSeekAndError() throws Exception {
		MediaSource work = new MediaSource("http://m.voiceapp.example/files/audio/works/s001.wav");
		service.play(work);
		waitFor(PlaybackState.PLAYING);
		assertSame(work, service.getCurrentItem());
		int duration = service.getDuration();
		assertTrue("duration " + duration, duration > 1000);
		assertTrue(service.getBufferedLength() > 0);

		advance(500);
		service.pause();
		advance(500);
		assertEquals(PlaybackState.PAUSED, service.getPlaybackState());
		int pos = service.getCurrentPosition();
		assertTrue("pos " + pos, pos >= 450 && pos <= 550);
		service.resume();
		service.seekToPercent(50);
		advance(100);
		assertEquals(50, service.getPlayProgress(), 3);

		advance(duration);
		assertSame(work, itemAtComplete);
		assertEquals(PlaybackState.IDLE, service.getPlaybackState());
		assertEquals("[OPENING, playbackprepare, PREPARE, PLAYING, PAUSED, PLAYING, forcemusiccomplete, playbackcomplete, IDLE]",
				events.toString());

		// a work the server does not have: error broadcast, the item stays for the screens to compare
		events.clear();
		MediaSource missing = new MediaSource("http://m.voiceapp.example/files/audio/works/none.wav");
		service.play(missing);
		for (int i = 0; i < 500 && !events.contains("playbackerror"); i++) {
			Thread.sleep(20);
			advance(20);
		}
		assertEquals("[OPENING, IDLE, playbackerror]", events.toString());
		assertSame(missing, service.getCurrentItem());
	}

	@Test
	public void playsTtsTextWithLyricIndex() throws Exception {
		SynthInfo info = new SynthInfo();
		info.speaker_no = "v01";
		info.speaking_rate = "0";
		info.speaking_volumn = "0";
		info.speaking_text = "春天来了小草从地里钻出来花儿也都开放了真美。夏天到了荷花在池塘里静静开放小蜻蜓飞来飞去。秋天来了树叶变黄飘落下来农民伯伯都忙着收割。";
		ArrayList<LrcLine> lines = LyricsParser.parseLyrics(info.speaking_text);
		assertEquals(3, lines.size());
		TtsPlaySource tts = ttsSource(info, lines);
		File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "synth.tmp");
		tts.setOutputPath(out.getPath());
		assertTrue(tts.matches(ttsSource(info, lines)));
		assertFalse(tts.matches(ttsSource(info, lines.subList(0, 2))));

		service.play(tts);
		waitFor(PlaybackState.PLAYING);
		assertEquals(wavMs(DataSource.toDataSource(out.getPath())), service.getDuration());
		int d = service.getDuration();
		advance(d + 100);
		assertEquals("[OPENING, streamdata_end, playbackprepare, PREPARE, PLAYING, index0, index1, index2, "
				+ "forcemusiccomplete, playbackcomplete, IDLE]", events.toString());
		// three equally long segments: each index is reported within one tick of its segment's start
		for (int i = 0; i < 3; i++) {
			int start = d * i / 3;
			assertTrue("index " + i + " at " + indexPositions, indexPositions.get(i) >= start - 5 && indexPositions.get(i) <= start + 100);
		}
		assertSame(tts, itemAtComplete);

		service.play(tts);
		waitFor(PlaybackState.PLAYING);
		service.stop();
		advance(0);
		assertNull(service.getCurrentItem());
		assertEquals("IDLE", events.get(events.size() - 1));
	}

	private TtsPlaySource ttsSource(SynthInfo info, List<LrcLine> lines) {
		TtsPlaySource tts = new TtsPlaySource("http://tts.voiceapp.example/tts", null);
		tts.setSegments(lines);
		SynthParamBuilder builder = new SynthParamBuilder(RuntimeEnvironment.getApplication());
		builder.setSynthInfo(info);
		builder.setSegmentCount(lines.size());
		tts.setParamBuilder(builder);
		return tts;
	}

	private void waitFor(PlaybackState state) throws InterruptedException {
		for (int i = 0; i < 500 && service.getPlaybackState() != state; i++) {
			Thread.sleep(20);
			advance(20);
		}
		assertEquals(state, service.getPlaybackState());
	}

	private static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Length of the WAV file in the cache that the data source names, from its header's byte rate. */
	private static int wavMs(DataSource ds) {
		for (File f : RuntimeEnvironment.getApplication().getCacheDir().listFiles()) {
			if (DataSource.toDataSource(f.getPath()).equals(ds)) {
				try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
					byte[] h = new byte[4];
					r.seek(28);
					r.readFully(h);
					int byteRate = (h[0] & 0xff) | (h[1] & 0xff) << 8 | (h[2] & 0xff) << 16 | (h[3] & 0xff) << 24;
					return (int) ((f.length() - 44) * 1000 / byteRate);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		}
		throw new AssertionError("no media info for " + ds);
	}
}
