/*
 * Opens WorksPlayActivity with a Works and its Prog and runs the looper so the details request is
 * answered and playback starts. The tests check the shown text, the play button, the share text,
 * and "make the same" leading into CreateWorkActivity. They also cover a user's work that is still
 * being synthesized, a multi-speaker sample that offers the website instead, and the progress
 * clock after a seek. Playback and its progress timer run on the shared PlayerService and main
 * looper, so the @After method advances the clock four seconds to let each three-second sample
 * finish before the next test.
 */
package com.iflytek.uvoice.res;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.config.ApiConfig;
import com.iflytek.http.base.HttpResult;
import com.iflytek.musicplayer.PlaybackStates.PlaybackState;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.HostApplication;
import com.iflytek.uvoice.ServerSteps;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.helper.MusicServiceHelper;
import com.iflytek.uvoice.http.result.Works_synth_addResult;
import com.iflytek.uvoice.http.works.WorksSynthAddRequest;
import com.uvoice.ckvideoshow.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A sample (or one of my works) opened in the detail screen: details from the server, playback, and "make the same". */
@RunWith(RobolectricTestRunner.class)
public class WorksPlayActivityTest {

	/** Opens a sample as SampleFragment does: the list row (no text yet) and its prog. */
	private static WorksPlayActivity open(String worksId) throws InterruptedException {
		// The list name differs from the server's name, so loadsAndPlaysSample shows that the
		// fetched details replace the row's fields.
		Works w = new Works();
		w.works_id = worksId;
		w.works_name = "list name";
		Prog prog = new Prog();
		prog.prog_id = "1";
		prog.prog_name = "促销广告";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WorksPlayActivity.class)
				.putExtra("works", w).putExtra("prog", prog);
		WorksPlayActivity a = Robolectric.buildActivity(WorksPlayActivity.class, i).setup().get();
		// 1.5 s of looper time covers the details request and the start of playback.
		HostApplication.runLooper(1500);
		return a;
	}

	/** Plays to the end, so the screen's progress timer stops before the next test. */
	@After
	public void playToEnd() {
		// idleFor moves the looper clock ahead 4 s, longer than the 3 s sample, and runs every
		// task that falls due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
	}

	@Test
	public void loadsAndPlaysSample() throws Exception {
		WorksPlayActivity a = open("s001");
		// A sample opened with a prog gets this title; a user's work gets a different one, as
		// myWorkStillSynthesizingSaysSo checks.
		assertEquals("案例试听", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals("样例作品1", ((TextView) a.findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bgmusic).getVisibility());
		PlayerService service = MusicServiceHelper.getPlayerService();
		assertEquals("plays once the details came", PlaybackState.PLAYING, service.getPlaybackState());
		// The end time is the sample's three-second length, known only after the details arrive.
		assertEquals("00:03", ((TextView) a.findViewById(R.id.endtime)).getText().toString());

		// the play button toggles pause and resume of the same item
		a.findViewById(R.id.play).performClick();
		assertEquals(PlaybackState.PAUSED, service.getPlaybackState());
		a.findViewById(R.id.play).performClick();
		assertEquals(PlaybackState.PLAYING, service.getPlaybackState());

		// share: the text as shown, pauses in seconds
		assertEquals("样例作品1\n全场商品八折优惠[0.5秒]，欢迎光临！\nhttp://m.voiceapp.example/files/audio/works/s001.wav", shared(a));
	}

	/**
	 * The right button starts a share chooser, and the text to share is inside its wrapped
	 * EXTRA_INTENT.
	 */
	private static String shared(WorksPlayActivity a) {
		a.findViewById(R.id.right_tv).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void makeTheSameOpensCreatePrefilled() throws Exception {
		WorksPlayActivity a = open("s001");
		a.findViewById(R.id.create_btn).performClick();
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CreateWorkActivity.class.getName(), next.intent.getComponent().getClassName());
		// The create screen is started for a result with request code 10 and fromtype 2.
		assertEquals(10, next.requestCode);
		assertEquals(2, next.intent.getIntExtra("fromtype", 0));
		SynthInfo synth = (SynthInfo) next.intent.getSerializableExtra("synthinfo");
		assertEquals("全场商品八折优惠[0.5秒]，欢迎光临！", synth.speaking_text);
		assertEquals("v01", synth.speaker_no);
		// Opening the create screen leaves playback paused or stopped.
		assertNotEquals(PlaybackState.PLAYING, MusicServiceHelper.getPlayerService().getPlaybackState());

		// The same intent is passed to a real CreateWorkActivity to check that it reads synthinfo:
		// the text appears in the editor, and speaker v01 appears under its anchor name.
		CreateWorkActivity create = Robolectric.buildActivity(CreateWorkActivity.class, next.intent).setup().get();
		HostApplication.runLooper(500);
		assertEquals(synth.speaking_text, ((TextView) create.findViewById(R.id.edittext)).getText().toString());
		assertEquals("小燕", ((TextView) create.findViewById(R.id.anchor_name)).getText().toString());
	}

	@Test
	public void myWorkStillSynthesizingSaysSo() throws Exception {
		// The add request below passes ApiConfig.sessionId, so the login comes first.
		ServerSteps.login("13800000021");
		SynthInfo info = new SynthInfo();
		info.speaker_no = "v01";
		info.speaking_text = "欢迎光临";
		ArrayList<SynthInfo> infos = new ArrayList<SynthInfo>();
		infos.add(info);
		HttpResult[] box = new HttpResult[1];
		Works_synth_addResult added = ServerSteps.call(new WorksSynthAddRequest(ServerSteps.into(box), infos, 1, ApiConfig.sessionId, null), box);
		UserWorks mine = new UserWorks();
		// Only the temp works id from the add answer is set; the synthesis has just been added, so
		// the screen shows a toast instead of playing.
		mine.id = added.temp_works_id;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WorksPlayActivity.class).putExtra("works", mine);
		WorksPlayActivity a = Robolectric.buildActivity(WorksPlayActivity.class, i).setup().get();
		HostApplication.runLooper(1500);
		assertEquals("作品详情", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals("作品正在合成中，请稍等...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void multiSpeakerSampleOffersWebsite() throws Exception {
		WorksPlayActivity a = open("s002");
		// several anchors: each one's text is shared
		assertEquals("样例作品2\n欢迎光临！\n新店开业，买一送一[1秒]，数量有限，先到先得。\nhttp://m.voiceapp.example/files/audio/works/s002.wav", shared(a));
		// Because several speakers are involved, "make the same" opens a ConfirmDialog instead of
		// the create screen, and OK views the website string resource.
		a.findViewById(R.id.create_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ConfirmDialog && d.isShowing());
		d.findViewById(R.id.dlg_ok).performClick();
		// The view intent is started from the application rather than the activity, so it is read
		// from the application's shadow.
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(a.getString(R.string.website), web.getDataString());
	}

	@Test
	public void timeRunsOnAfterSeekingBack() throws Exception {
		Works w = new Works();
		w.works_id = "s001";
		final WorksPlayActivity a = Robolectric.buildActivity(WorksPlayActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WorksPlayActivity.class).putExtra("works", w)).setup().get();
		final TextView time = (TextView) a.findViewById(R.id.starttime);
		// No prog is passed and there is no fixed wait; polling stops once the details have set
		// the 3 s end time.
		assertTrue(ServerSteps.waitFor(() -> "00:03".equals(((TextView) a.findViewById(R.id.endtime)).getText().toString())));
		// the timer counts the 3 s by the wall clock, playback by the looper's clock
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar);
		// setProgress alone does not seek; the listener's onStopTrackingTouch is called as it
		// would be when a finger is lifted.
		bar.setProgress(0);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		Thread.sleep(1700); // past the 3 s counted from the start
		ShadowLooper.idleMainLooper();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Thread.sleep(600);
		ShadowLooper.idleMainLooper();
		// After the seek to 0 the looper clock moved 2 s, hence 00:02. By then more than 3 s of
		// wall time have passed since playback began, so the display must still be updating beyond
		// the span counted from the start.
		assertEquals("00:02", time.getText().toString());
	}
}
