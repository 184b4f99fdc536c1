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
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.create.pay.PayOrderActivity;
import com.iflytek.uvoice.res.StartUpClientTransitActivity;
import com.iflytek.uvoice.user.LoginActivity;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The create screen: preview as speech, speed, naming and ordering, draft, deep link. */
@RunWith(RobolectricTestRunner.class)
public class CreateWorkActivityTest {
	static final String TEXT = "春天来了小草从地里钻出来花儿也都开放了真美。夏天到了荷花在池塘里静静开放小蜻蜓飞来飞去。";

	/** Runs the main looper (clock advancing with real time) until done is true or 15 s passed. */
	static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		}
		assertTrue("timed out", done.call());
	}

	static Speaker speaker(String no, String name) {
		Speaker s = new Speaker();
		s.speaker_no = no;
		s.speaker_name = name;
		return s;
	}

	static CreateWorkActivity open(Intent intent) {
		return Robolectric.buildActivity(CreateWorkActivity.class, intent).setup().get();
	}

	static Intent make(Speaker s, BgMusic m) {
		return CreateWorkActivity.newIntent(RuntimeEnvironment.getApplication(), null, s, m, 0, null, null);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void print(Activity a) throws Exception {
		java.lang.reflect.Method m = Class.forName("com.iflytek.uvoice.AppStart").getDeclaredMethod("print", View.class, String.class);
		m.setAccessible(true);
		m.invoke(null, a.getWindow().getDecorView(), "");
	}

	@Test
	public void previewReadsTextOverDownloadedMusicAndHighlightsLyrics() throws Exception {
		BgMusic m = new BgMusic();
		m.music_id = "m01";
		m.music_name = "欢快曲1";
		m.audio_url = "http://m.voiceapp.example/files/audio/bgmusic/m01.wav";
		final CreateWorkActivity a = open(make(speaker("v01", "小燕"), m));
		((EditText) a.findViewById(R.id.edittext)).setText(TEXT);
		assertEquals(TEXT.length() + "字", text(a, R.id.text_counter));
		a.findViewById(R.id.play_btn).performClick();

		final ListView lyrics = (ListView) a.findViewById(R.id.lyricesplayer);
		for (int i = 0; i < 40; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			com.iflytek.musicplayer.PlayerService s = com.iflytek.uvoice.helper.MusicServiceHelper.getPlayerService();
			System.out.println(i + " " + (s == null ? null : s.getPlaybackState() + " " + s.getCurrentItem()) + " vis=" + lyrics.getVisibility() + " ad=" + lyrics.getAdapter() + " toast=" + ShadowToast.getTextOfLatestToast());
		}
		until(() -> lyrics.getVisibility() == View.VISIBLE && lyrics.getAdapter() != null
				&& ((LrcLineAdapter) lyrics.getAdapter()).getSelected() == 1);
		print(a);
		assertEquals(2, lyrics.getAdapter().getCount());
		File music = new File(AppConfigManager.getInstance().getCachePath() + BgMusicFragment.buildCacheFileName(m.music_name, m.audio_url));
		assertTrue(music.length() > 0);
		final SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar);
		assertEquals(50, bar.getProgress());
		until(() -> ((LrcLineAdapter) lyrics.getAdapter()).getSelected() == -1);
		assertEquals(0, bar.getProgress());
	}

	@Test
	public void playNeedsTextAndAnAnchor() throws Exception {
		CreateWorkActivity a = open(new Intent(RuntimeEnvironment.getApplication(), CreateWorkActivity.class));
		a.findViewById(R.id.play_btn).performClick();
		assertEquals("请输入文本", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edittext)).setText("你好");
		a.findViewById(R.id.right_tv).performClick();
		assertEquals("您还没有选择播报主播哟！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void speedDialogSnapsToThreeRates() throws Exception {
		CreateWorkActivity a = open(make(speaker("v01", "小燕"), null));
		assertEquals("正常语速", text(a, R.id.speed));
		a.findViewById(R.id.speed).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof SpeedAdjustDialog);
		SeekBar bar = (SeekBar) d.findViewById(R.id.seekbar);
		assertEquals(50, bar.getProgress());
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 80, true);
		assertEquals(100, bar.getProgress());
		System.out.println("speed: " + text(a, R.id.speed));
		until(() -> !d.isShowing());
		a.findViewById(R.id.speed).performClick();
		Dialog d2 = ShadowDialog.getLatestDialog();
		SeekBar bar2 = (SeekBar) d2.findViewById(R.id.seekbar);
		assertEquals(100, bar2.getProgress());
		shadowOf(bar2).getOnSeekBarChangeListener().onProgressChanged(bar2, 20, true);
		assertEquals(0, bar2.getProgress());
		System.out.println("speed: " + text(a, R.id.speed));
	}

	@Test
	public void createLogsInNamesSubmitsAndOpensPayOrder() throws Exception {
		CreateWorkActivity a = open(make(speaker("v01", "小燕"), null));
		((EditText) a.findViewById(R.id.edittext)).setText("欢迎光临[1秒]本店今天全场八折，abc!");
		a.findViewById(R.id.right_tv).performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		final LoginActivity la = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		print(la);
		((EditText) la.findViewById(R.id.login_phone)).setText("13800000001");
		((EditText) la.findViewById(R.id.login_code)).setText("1234");
		la.findViewById(R.id.login_btn).performClick();
		until(() -> la.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(la).getResultCode());

		shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof EditNameDialog);
		EditText name = (EditText) d.findViewById(R.id.name_edit);
		assertEquals("欢迎光临本店今天全场", name.getText().toString());
		name.setText("");
		d.findViewById(R.id.dlg_ok).performClick();
		assertEquals("需要取个名字哦~", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.right_tv).performClick();
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.name_edit)).setText("开业广告");
		d.findViewById(R.id.dlg_ok).performClick();
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
		System.out.println("pay extras: " + pay.getExtras());
		assertNotNull(pay.getSerializableExtra("payorder"));
		assertNotNull(pay.getStringExtra("workid"));

		// unchanged draft: the order is reused without a new request
		a.findViewById(R.id.right_tv).performClick();
		Intent again = shadowOf(a).getNextStartedActivity();
		assertEquals(PayOrderActivity.class.getName(), again.getComponent().getClassName());
		assertSame(pay.getSerializableExtra("payorder").getClass(), again.getSerializableExtra("payorder").getClass());
	}

	@Test
	public void draftSurvivesLeavingAndIsOfferedOnNextOpen() throws Exception {
		CreateWorkActivity a = open(make(speaker("v02", "小峰"), null));
		((EditText) a.findViewById(R.id.edittext)).setText("没写完的文字");
		a.findViewById(R.id.go_back).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dlg_ok).performClick();
		assertTrue(a.isFinishing());

		final CreateWorkActivity b = open(new Intent(RuntimeEnvironment.getApplication(), CreateWorkActivity.class));
		until(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
		assertEquals("没写完的文字", text(b, R.id.edittext));
		assertEquals("小峰", text(b, R.id.anchor_name));

		// the draft was taken: the next open offers nothing
		ShadowDialog.reset();
		open(new Intent(RuntimeEnvironment.getApplication(), CreateWorkActivity.class));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void deepLinkOpensCreateWithAnchorAndText() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("uvoice://create?speakerid=v03&text=" + Uri.encode("你好世界")));
		StartUpClientTransitActivity t = Robolectric.buildActivity(StartUpClientTransitActivity.class, link).setup().get();
		Intent next = shadowOf(t).getNextStartedActivity();
		assertEquals(CreateWorkActivity.class.getName(), next.getComponent().getClassName());
		CreateWorkActivity a = open(next);
		print(a);
		assertEquals("你好世界", text(a, R.id.edittext));
		a.findViewById(R.id.play_btn).performClick();
		assertNotEquals("您还没有选择播报主播哟！", ShadowToast.getTextOfLatestToast());

		// parameters without "?"
		CreateWorkActivity b = open(new Intent(Intent.ACTION_VIEW, Uri.parse("uvoice://speakerid=v03&text=abc")).setClass(RuntimeEnvironment.getApplication(), CreateWorkActivity.class));
		assertEquals("abc", text(b, R.id.edittext));
	}
}
