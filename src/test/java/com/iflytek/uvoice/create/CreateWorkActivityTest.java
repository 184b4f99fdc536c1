/*
 * Exercises the create screen under Robolectric, and supplies the static helpers until, speaker,
 * open, make and text that the other create tests import. Tests type into the edit text, click
 * views, then poll with until while the main looper runs, reading results from the PlayerService
 * behind MusicServiceHelper, from ShadowDialog's latest dialog and from ShadowToast. Flows that
 * span screens take the next started intent and feed a result back through receiveResult, as with
 * login, the anchor picker and payment. Some tests rely on server state reached through
 * ServerSteps and on lists cached in SpeakerCache.
 */
package com.iflytek.uvoice.create;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.common.config.AppConfigManager;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.musicplayer.LocalPlaySource;
import com.iflytek.musicplayer.PlayItem;
import com.iflytek.musicplayer.PlaybackStates.PlaybackState;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.TtsPlaySource;
import com.iflytek.uvoice.helper.MusicServiceHelper;
import com.iflytek.uvoice.helper.ProgramLoader;
import com.iflytek.uvoice.helper.SpeakerCache;
import com.iflytek.uvoice.create.pay.PayOrderActivity;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.ServerSteps;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.res.StartUpClientTransitActivity;
import com.iflytek.uvoice.user.LoginActivity;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The create screen: preview as speech, speed, naming and ordering, draft, deep link. */
@RunWith(RobolectricTestRunner.class)
public class CreateWorkActivityTest {
	/**
	 * Two sentences of 22 characters each, 44 in all; the preview test expects them as two lyric
	 * lines, and eight copies (352 characters) exceed the 300-character preview limit.
	 */
	static final String TEXT = "春天来了小草从地里钻出来花儿也都开放了真美。夏天到了荷花在池塘里静静开放小蜻蜓飞来飞去。";

	/** Runs the main looper (clock advancing with real time) until done is true or 15 s passed. */
	static void until(Callable<Boolean> done) throws Exception {
		// The deadline is in wall time; each round sleeps 20 ms but advances the looper clock 40
		// ms, so the simulated clock runs about twice as fast as real time.
		long end = System.currentTimeMillis() + 15000;
		while (!done.call() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		}
		// Checking once more after the loop lets a condition that turned true in the last round
		// pass, while a real timeout fails with the message.
		assertTrue("timed out", done.call());
	}

	/**
	 * Only the number and the display name are set; every other Speaker field keeps its default.
	 */
	static Speaker speaker(String no, String name) {
		Speaker s = new Speaker();
		s.speaker_no = no;
		s.speaker_name = name;
		return s;
	}

	/**
	 * setup takes the activity through create, start and resume, so its views are ready when this
	 * returns.
	 */
	static CreateWorkActivity open(Intent intent) {
		return Robolectric.buildActivity(CreateWorkActivity.class, intent).setup().get();
	}

	static Intent make(Speaker s, BgMusic m) {
		// Passes null and 0 for the remaining newIntent arguments, so only the anchor and the
		// music vary between tests.
		return CreateWorkActivity.newIntent(RuntimeEnvironment.getApplication(), null, s, m, 0, null, null);
	}

	/**
	 * Works for the edit text too, since EditText is a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void previewReadsTextOverDownloadedMusicAndHighlightsLyrics() throws Exception {
		// Only id, name and URL are set; the cache file checked later is named from the name and
		// the URL.
		BgMusic m = new BgMusic();
		m.music_id = "m01";
		m.music_name = "欢快曲1";
		m.audio_url = "http://m.voiceapp.example/files/audio/bgmusic/m01.wav";
		// host's part: the synthesized text plays for 10 s, long enough for both segments' starts
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 10));
		// The media info provider must be in place before opening, so every data source the player
		// prepares reports 10000 ms.
		final CreateWorkActivity a = open(make(speaker("v01", "小燕"), m));
		((EditText) a.findViewById(R.id.edittext)).setText(TEXT);
		// The counter shows 44 characters for TEXT.
		assertEquals(TEXT.length() + "字", text(a, R.id.text_counter));
		a.findViewById(R.id.play_btn).performClick();

		final ListView lyrics = (ListView) a.findViewById(R.id.lyricesplayer);
		// Polls until the lyric list is visible, has an adapter and highlights the second line,
		// which means both the music and the speech are playing.
		until(() -> lyrics.getVisibility() == View.VISIBLE && lyrics.getAdapter() != null
				&& ((LrcLineAdapter) lyrics.getAdapter()).getSelected() == 1);
		assertEquals(2, lyrics.getAdapter().getCount());
		// A non-empty file at the cache path plus the built name proves the music was downloaded
		// before playing.
		File music = new File(AppConfigManager.getInstance().getCachePath() + BgMusicFragment.buildCacheFileName(m.music_name, m.audio_url));
		assertTrue(music.length() > 0);
		final SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar);
		assertEquals(50, bar.getProgress());
		// no loading while it plays
		assertEquals(View.GONE, a.findViewById(R.id.loadingbar).getVisibility());

		// play on the loaded item pauses it, and again resumes it
		final PlayerService service = MusicServiceHelper.getPlayerService();
		// The current item is kept to check by identity that pause and resume keep it instead of
		// loading a new one.
		final PlayItem item = service.getCurrentItem();
		a.findViewById(R.id.play_btn).performClick();
		assertEquals(PlaybackState.PAUSED, service.getPlaybackState());
		a.findViewById(R.id.play_btn).performClick();
		assertEquals(PlaybackState.PLAYING, service.getPlaybackState());
		assertSame(item, service.getCurrentItem());

		// a new speed while playing restarts the reading at that speed
		a.findViewById(R.id.speed).performClick();
		// The speed dialog's listener is called directly with fromUser true, as a drag to 90
		// would.
		SeekBar speed = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbar);
		shadowOf(speed).getOnSeekBarChangeListener().onProgressChanged(speed, 90, true);
		// Polls for a different item in the PLAYING state, meaning the reading restarted at the
		// new speed.
		until(() -> service.getCurrentItem() != null && service.getCurrentItem() != item
				&& service.getPlaybackState() == PlaybackState.PLAYING);
		// on completion the highlight and the bar are reset
		until(() -> ((LrcLineAdapter) lyrics.getAdapter()).getSelected() == -1 && bar.getProgress() == 0);
	}

	/** Without music the text read to its end is saved: playing it again reads the saved file, its lyric highlighted from the start. */
	@Test
	public void replayWithoutMusicUsesSavedFile() throws Exception {
		// No music is passed, so the read text alone is what can be saved.
		final CreateWorkActivity a = open(make(speaker("v03", "晓琳"), null));
		((EditText) a.findViewById(R.id.edittext)).setText("你好世界");
		a.findViewById(R.id.play_btn).performClick();
		final PlayerService service = MusicServiceHelper.getPlayerService();
		until(() -> service.getPlaybackState() == PlaybackState.PLAYING);
		// The first play streams speech; after it reaches IDLE, the second play must come from a
		// local file.
		assertTrue(service.getCurrentItem() instanceof TtsPlaySource);
		until(() -> service.getPlaybackState() == PlaybackState.IDLE);
		a.findViewById(R.id.play_btn).performClick();
		until(() -> service.getPlaybackState() == PlaybackState.PLAYING);
		assertTrue(service.getCurrentItem() instanceof LocalPlaySource);
		final ListView lyrics = (ListView) a.findViewById(R.id.lyricesplayer);
		until(() -> ((LrcLineAdapter) lyrics.getAdapter()).getSelected() == 0);
	}

	/** The base config fetched at the app's start bounds the preview: a longer text is read up to its length, with a tip. */
	@Test
	public void previewReadsUpToStartupConfigLength() throws Exception {
		// Starting the home screen and running its started services fetches the base config into
		// SpeakerCache.
		Robolectric.buildActivity(HometabActivity.class).setup();
		ServerSteps.runStartedServices();
		until(() -> SpeakerCache.getAppBaseConfig() != null);
		assertEquals("http://m.voiceapp.example/", SpeakerCache.getAppBaseConfig().website);
		final CreateWorkActivity a = open(make(speaker("v01", "小燕"), null));
		((EditText) a.findViewById(R.id.edittext)).setText(TEXT + TEXT + TEXT + TEXT + TEXT + TEXT + TEXT + TEXT);
		a.findViewById(R.id.play_btn).performClick();
		// The tip arrives in a ConfirmDialog whose message names the 300-character limit.
		until(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
		assertEquals("试听最多支持300字，超出部分未播放", tip.getText().toString());
	}

	@Test
	public void playNeedsTextAndAnAnchor() throws Exception {
		// A plain intent carries no anchor: play without text shows a toast first, and create with
		// text still refuses for the missing anchor.
		CreateWorkActivity a = open(new Intent(RuntimeEnvironment.getApplication(), CreateWorkActivity.class));
		a.findViewById(R.id.play_btn).performClick();
		assertEquals("请输入文本", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edittext)).setText("你好");
		a.findViewById(R.id.right_tv).performClick();
		assertEquals("您还没有选择播报主播哟！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pauseTagsAreInsertedAndDeletedWhole() throws Exception {
		CreateWorkActivity a = open(make(speaker("v01", "小燕"), null));
		EditText edit = (EditText) a.findViewById(R.id.edittext);
		edit.setText("你好");
		// Cursor at 2, after both characters, so the tag is inserted at the end.
		edit.setSelection(2);
		// The half-second button inserts its tag at the cursor; the counter stays at 2 because
		// tags are not counted.
		a.findViewById(R.id.half_secd).performClick();
		assertEquals("你好[0.5秒]", edit.getText().toString());
		assertEquals("2字", text(a, R.id.text_counter));
		// a backspace into the tag takes the whole tag
		edit.setSelection(edit.length());
		// Removing just the closing bracket takes the whole tag, leaving the original two
		// characters.
		edit.getText().delete(edit.length() - 1, edit.length());
		assertEquals("你好", edit.getText().toString());
	}

	@Test
	public void speedDialogSnapsToThreeRates() throws Exception {
		// The label starts at normal speed and the dialog's bar at 50.
		CreateWorkActivity a = open(make(speaker("v01", "小燕"), null));
		assertEquals("正常语速", text(a, R.id.speed));
		a.findViewById(R.id.speed).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof SpeedAdjustDialog);
		SeekBar bar = (SeekBar) d.findViewById(R.id.seekbar);
		assertEquals(50, bar.getProgress());
		// The bar snaps to one of three stops, 0, 50 and 100: 80 goes to 100 and sets the fast
		// label, and 20 later goes to 0 for slow.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 80, true);
		assertEquals(100, bar.getProgress());
		assertEquals("快速", text(a, R.id.speed));
		// The dialog closes by itself after a change; waiting for that makes sure the next latest
		// dialog is a new one.
		until(() -> !d.isShowing());
		a.findViewById(R.id.speed).performClick();
		Dialog d2 = ShadowDialog.getLatestDialog();
		SeekBar bar2 = (SeekBar) d2.findViewById(R.id.seekbar);
		// The reopened dialog starts from the stored rate, 100.
		assertEquals(100, bar2.getProgress());
		shadowOf(bar2).getOnSeekBarChangeListener().onProgressChanged(bar2, 20, true);
		assertEquals(0, bar2.getProgress());
		assertEquals("慢速", text(a, R.id.speed));
	}

	@Test
	public void createLogsInNamesSubmitsAndOpensPayOrder() throws Exception {
		BgMusic m = new BgMusic();
		m.music_id = "m02";
		m.music_name = "欢快曲2";
		// "zz9" is not a known anchor, and no user is signed in, so create first opens
		// LoginActivity.
		final CreateWorkActivity a = open(make(speaker("zz9", "无此主播"), m));
		((EditText) a.findViewById(R.id.edittext)).setText("欢迎光临[1秒]本店今天全场八折，abc!");
		a.findViewById(R.id.right_tv).performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		final LoginActivity la = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) la.findViewById(R.id.login_phone)).setText("13800000001");
		((EditText) la.findViewById(R.id.login_code)).setText("1234");
		la.findViewById(R.id.login_btn).performClick();
		until(() -> la.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(la).getResultCode());

		// A RESULT_OK from login resumes the submit, which asks for a name.
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof EditNameDialog);
		EditText name = (EditText) d.findViewById(R.id.name_edit);
		// The proposed name is the first ten characters of the text with the pause tag removed.
		assertEquals("欢迎光临本店今天全场", name.getText().toString());
		// An empty name is refused with a toast and the dialog is not accepted.
		name.setText("");
		d.findViewById(R.id.dlg_ok).performClick();
		assertEquals("需要取个名字哦~", ShadowToast.getTextOfLatestToast());

		// the server refuses an unknown anchor: its message is shown and nothing opens
		nameAndSubmit(a, "开业广告");
		until(() -> "发音人不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());

		// Tapping the anchor opens the picker; answering with speaker v01 replaces the unknown
		// anchor.
		a.findViewById(R.id.anchor).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("speaker", speaker("v01", "小燕")));
		nameAndSubmit(a, "开业广告");
		// peek leaves the intent in place so it can then be taken with getNextStartedActivity.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
		Pay_order_genResult order = (Pay_order_genResult) pay.getSerializableExtra("payorder");
		assertEquals("开业广告", order.payOrder.order_name);
		// The workid extra and the order both refer to the same work.
		assertEquals(pay.getStringExtra("workid"), order.payOrder.works_id);
		// the music used goes to the top of the recent list, after "no music"
		assertEquals("m02", SpeakerCache.getBgMusics("-1").bgmusics.get(1).music_id);

		// unchanged draft: the order is reused without a new request
		a.findViewById(R.id.right_tv).performClick();
		// With the draft unchanged, create goes straight to payment with the same order id.
		Intent again = shadowOf(a).getNextStartedActivity();
		assertEquals(PayOrderActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(order.payOrder.id, ((Pay_order_genResult) again.getSerializableExtra("payorder")).payOrder.id);

		// paid: the page starts over
		shadowOf(a).receiveResult(again, Activity.RESULT_OK, null);
		// A RESULT_OK from payment clears the text for a new work.
		assertEquals("", text(a, R.id.edittext));
	}

	/**
	 * Requires a signed-in user so that create opens the name dialog, then fills and confirms it.
	 */
	private static void nameAndSubmit(Activity a, String name) {
		a.findViewById(R.id.right_tv).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.name_edit)).setText(name);
		d.findViewById(R.id.dlg_ok).performClick();
	}

	@Test
	public void draftSurvivesLeavingAndIsOfferedOnNextOpen() throws Exception {
		CreateWorkActivity a = open(make(speaker("v02", "小峰"), null));
		((EditText) a.findViewById(R.id.edittext)).setText("没写完的文字");
		// Back with unsaved text asks first; confirming finishes the screen and keeps the draft.
		a.onBackPressed();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dlg_ok).performClick();
		assertTrue(a.isFinishing());

		// A plain intent carries no text or anchor, so whatever the new dialog restores comes from
		// the draft.
		final CreateWorkActivity b = open(new Intent(RuntimeEnvironment.getApplication(), CreateWorkActivity.class));
		until(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
		assertEquals("没写完的文字", text(b, R.id.edittext));
		assertEquals("小峰", text(b, R.id.anchor_name));

		// the draft was taken: the next open offers nothing
		ShadowDialog.reset();
		open(new Intent(RuntimeEnvironment.getApplication(), CreateWorkActivity.class));
		// The sleep and idle give the draft lookup time to run; no dialog shows the draft was
		// consumed on restore.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void deepLinkOpensCreateWithAnchorAndText() throws Exception {
		// the anchor list is cached, as after any visit to the anchor list
		final boolean[] loaded = new boolean[1];
		// Loading list "1" fills the anchor cache that resolving speakerid depends on; the
		// callback sets the flag.
		new ProgramLoader((r, code) -> loaded[0] = true).load(RuntimeEnvironment.getApplication(), "1", null);
		until(() -> loaded[0]);

		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("uvoice://create?speakerid=v03&text=" + Uri.encode("你好世界")));
		// The transit activity parses the link and starts CreateWorkActivity with the text and the
		// anchor.
		StartUpClientTransitActivity t = Robolectric.buildActivity(StartUpClientTransitActivity.class, link).setup().get();
		Intent next = shadowOf(t).getNextStartedActivity();
		assertEquals(CreateWorkActivity.class.getName(), next.getComponent().getClassName());
		CreateWorkActivity a = open(next);
		assertEquals("你好世界", text(a, R.id.edittext));
		// v03 resolves to its name through the cached list, as in the replay test.
		assertEquals("晓琳", text(a, R.id.anchor_name));

		// parameters without "?"
		CreateWorkActivity b = open(new Intent(Intent.ACTION_VIEW, Uri.parse("uvoice://speakerid=v03&text=abc")).setClass(RuntimeEnvironment.getApplication(), CreateWorkActivity.class));
		assertEquals("abc", text(b, R.id.edittext));
		assertEquals("晓琳", text(b, R.id.anchor_name));
	}
}
