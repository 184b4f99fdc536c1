/*
 * Drives the background-music picker under Robolectric, reusing the static helpers open, make,
 * speaker, text and until from CreateWorkActivityTest. Each test builds the picker from an intent,
 * polls the main looper until the category tabs and the pager's lists have loaded, taps a row
 * found by row(), and reads the result intent the picker sets before it finishes. The first test
 * also hands that result back to the create screen, then opens the picker again to check that a
 * cached track returns without a new download.
 */
package com.iflytek.uvoice.create;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iflytek.common.config.AppConfigManager;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Category;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.iflytek.uvoice.create.CreateWorkActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Choosing background music: category tabs, a track downloaded into the cache and returned to the create screen. */
@RunWith(RobolectricTestRunner.class)
public class BgMusicSelectActivityTest {

	@Test
	public void downloadedTrackReturnsToCreate() throws Exception {
		// The create screen is opened without music, so its music label shows the unselected text;
		// the request intent taken from getNextStartedActivity later starts the picker and is
		// passed back to receiveResult.
		CreateWorkActivity create = open(make(speaker("v01", "小燕"), null));
		assertEquals("未选择", text(create, R.id.bgmusic_name));
		create.findViewById(R.id.bgmusic).performClick();
		Intent req = shadowOf(create).getNextStartedActivity();

		// Building the picker from the exact intent the create screen started carries over
		// whatever extras it set.
		final BgMusicSelectActivity sel = Robolectric.buildActivity(BgMusicSelectActivity.class, req).setup().get();
		final RadioGroup tabs = (RadioGroup) sel.findViewById(R.id.tab_group);
		// Tabs are filled asynchronously, so until pumps the looper until five buttons exist,
		// failing after 15 s.
		until(() -> tabs.getChildCount() == 5);
		assertEquals("常用", ((RadioButton) tabs.getChildAt(0)).getText().toString());
		assertEquals("欢快", ((RadioButton) tabs.getChildAt(1)).getText().toString());
		((RadioButton) tabs.getChildAt(1)).setChecked(true);
		final ViewPager pager = (ViewPager) sel.findViewById(R.id.pager);
		// Rows appear only once the checked tab's list has loaded.
		until(() -> row(pager, "欢快曲1") != null);
		row(pager, "欢快曲1").performClick();
		// An uncached track does not return at once: the tap shows the download toast, and the
		// picker finishes only after the file is written.
		assertEquals("正在下载，请稍等...", ShadowToast.getTextOfLatestToast());
		until(() -> sel.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
		Intent data = shadowOf(sel).getResultIntent();
		// The result carries the chosen track with a non-empty local file and the category of the
		// second tab.
		BgMusic m = (BgMusic) data.getSerializableExtra("bgmusic");
		assertEquals("m01", m.music_id);
		assertTrue(new File(m.mFilePath).length() > 0);
		assertEquals("11", ((Category) data.getSerializableExtra("category")).category_id);
		// Delivering the result as onActivityResult would is what updates the create screen's
		// music label.
		shadowOf(create).receiveResult(req, Activity.RESULT_OK, data);
		assertEquals("欢快曲1", text(create, R.id.bgmusic_name));

		// once in the cache, the track returns at once
		final BgMusicSelectActivity again = Robolectric.buildActivity(BgMusicSelectActivity.class, req).setup().get();
		final ViewPager pager2 = (ViewPager) again.findViewById(R.id.pager);
		final RadioGroup tabs2 = (RadioGroup) again.findViewById(R.id.tab_group);
		until(() -> tabs2.getChildCount() == 5);
		((RadioButton) tabs2.getChildAt(1)).setChecked(true);
		until(() -> row(pager2, "欢快曲1") != null);
		row(pager2, "欢快曲1").performClick();
		// No polling here: with the file already cached, the tap finishes the picker
		// synchronously.
		assertTrue(again.isFinishing());
		assertEquals(m.mFilePath, ((BgMusic) shadowOf(again).getResultIntent().getSerializableExtra("bgmusic")).mFilePath);
	}

	@Test
	public void noMusicReturnsAtOnce() throws Exception {
		// With only fromtype set and no tab chosen, the no-music row is already on a page the
		// pager holds.
		Intent req = new Intent().putExtra("fromtype", 1);
		final BgMusicSelectActivity sel = Robolectric.buildActivity(BgMusicSelectActivity.class, req).setup().get();
		final ViewPager pager = (ViewPager) sel.findViewById(R.id.pager);
		until(() -> row(pager, "无音乐") != null);
		row(pager, "无音乐").performClick();
		assertTrue(sel.isFinishing());
		// A music_id of "-1" is how the picker reports no music.
		assertEquals("-1", ((BgMusic) shadowOf(sel).getResultIntent().getSerializableExtra("bgmusic")).music_id);
	}

	/** Another track tapped while one downloads: the first download is dropped and the second track returns with its file. */
	@Test
	public void secondTrackCancelsFirstDownload() throws Exception {
		final BgMusicSelectActivity sel = Robolectric.buildActivity(BgMusicSelectActivity.class, new Intent().putExtra("fromtype", 1)).setup().get();
		final RadioGroup tabs = (RadioGroup) sel.findViewById(R.id.tab_group);
		until(() -> tabs.getChildCount() == 5);
		((RadioButton) tabs.getChildAt(1)).setChecked(true);
		final ViewPager pager = (ViewPager) sel.findViewById(R.id.pager);
		until(() -> row(pager, "欢快曲3") != null);
		// Both taps run back to back with no looper pumping between them, so the second starts
		// while the first download is still pending.
		row(pager, "欢快曲2").performClick();
		row(pager, "欢快曲3").performClick();
		until(() -> sel.isFinishing());
		BgMusic m = (BgMusic) shadowOf(sel).getResultIntent().getSerializableExtra("bgmusic");
		assertEquals("m03", m.music_id);
		assertTrue(new File(m.mFilePath).length() > 0);
		// The first track's cache name is rebuilt by swapping the id in the second track's URL, so
		// the test relies on the two URLs differing only by id.
		String first = BgMusicFragment.buildCacheFileName("欢快曲2", m.audio_url.replace("m03", "m02"));
		assertFalse(new File(AppConfigManager.getInstance().getCachePath() + first).exists());
	}

	/** The row showing name in one of the pager's lists, or null. */
	static View row(ViewPager pager, String name) {
		// Only pages the ViewPager currently holds as children are searched, so a row on a page
		// not yet created yields null.
		for (int i = 0; i < pager.getChildCount(); i++) {
			XRecyclerView rv = (XRecyclerView) pager.getChildAt(i).findViewById(R.id.bgmusic_xrv);
			// Pages without the list are skipped by the null check.
			for (int j = 0; rv != null && j < rv.getChildCount(); j++) {
				TextView t = (TextView) rv.getChildAt(j).findViewById(R.id.name);
				// Children without a name view are skipped rather than failing the cast or lookup.
				if (t != null && name.equals(t.getText().toString())) {
					return rv.getChildAt(j);
				}
			}
		}
		return null;
	}
}
