/*
 * Opens the launcher, waits for the four home tabs, selects the third category and works with its
 * SampleFragment page. That page fills its list from the server after selection, so the test polls
 * until the RecyclerView has a header and a row before reading the last child. One sample row is
 * then played and paused through the shared PlayerService, and clicked to open WorksPlayActivity
 * with its works and prog.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.PlaybackStates.PlaybackState;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.HostApplication;
import com.iflytek.uvoice.helper.MusicServiceHelper;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** An audio category page of the home tab: its sample works, playing one, opening one. */
@RunWith(RobolectricTestRunner.class)
public class SampleFragmentTest {

	@Test
	public void listsSamplesPlaysAndOpensOne() throws Exception {
		HometabActivity a = Robolectric.buildActivity(HometabActivity.class).setup().get();
		View root = AudioTabFragmentTest.waitForTabs(a, 4);
		// category 2 "节日祝福" (prog 2: samples s023 only)
		((RadioButton) ((RadioGroup) root.findViewById(R.id.tab_group)).getChildAt(2)).setChecked(true);
		ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
		// getView is called on the result, so the adapter must return the fragment already
		// attached at index 2, not a new one.
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
		RecyclerView list = (RecyclerView) page.findViewById(R.id.sample_rv);
		long end = System.currentTimeMillis() + 10000;
		// Two children means the header plus at least one sample row; this category has one
		// sample, so the last child is that row.
		while (list.getChildCount() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// the XRecyclerView's refresh header comes first, then one row per sample
		View row = list.getChildAt(list.getChildCount() - 1);
		assertEquals("[节日祝福] - 样例作品23", ((TextView) row.findViewById(R.id.name)).getText().toString());

		row.findViewById(R.id.play).performClick();
		// The looper runs 300 ms so the service can handle the play request before its state is
		// read.
		HostApplication.runLooper(300);
		PlayerService service = MusicServiceHelper.getPlayerService();
		assertEquals(PlaybackState.PLAYING, service.getPlaybackState());
		// a second tap on the same row pauses it
		row.findViewById(R.id.play).performClick();
		// The pause takes effect at once, with no looper run, unlike the start.
		assertEquals(PlaybackState.PAUSED, service.getPlaybackState());

		// A click on the row body, not its play button, opens the detail screen; s023 and prog 2
		// match the selected category.
		row.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WorksPlayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("s023", ((Works) next.getSerializableExtra("works")).works_id);
		assertEquals("2", ((Prog) next.getSerializableExtra("prog")).prog_id);
	}
}
