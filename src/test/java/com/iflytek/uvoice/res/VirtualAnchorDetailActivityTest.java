/*
 * Fetches anchor lists from the server with SpeakerQryRequest through ServerSteps, then opens
 * VirtualAnchorDetailActivity with the whole list, index 1 and the forselectanchor flag. With the
 * flag set, the right button returns the current anchor as the result; without it, the button
 * starts CreateWorkActivity with that anchor. The last test hosts a RealAnchorTabFragment subclass
 * in AnchorHeaderActivity and checks what happens when a refresh and a load-more overlap.
 */
package com.iflytek.uvoice.res;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.iflytek.controlview.MyGallery;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.http.base.HttpResult;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.uvoice.HostApplication;
import com.iflytek.uvoice.ServerSteps;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.helper.MusicServiceHelper;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.http.works.SpeakerQryRequest;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** An anchor's detail page, opened from the anchor list with the whole list and an index. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1500dp")
public class VirtualAnchorDetailActivityTest {

	private static ArrayList<Speaker> anchors(String category) throws Exception {
		// The one-slot box receives the answer through the listener built by ServerSteps.into, and
		// ServerSteps.call hands it back as the typed result.
		HttpResult[] box = new HttpResult[1];
		SpeakersQryByCategResult r = ServerSteps.call(new SpeakerQryRequest(ServerSteps.into(box), category, null, 0, 20, false), box);
		return r.speakers;
	}

	private static VirtualAnchorDetailActivity open(ArrayList<Speaker> speakers, boolean forSelect) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VirtualAnchorDetailActivity.class);
		i.putExtra("speakers", speakers);
		// The page always starts on the second anchor, so every list passed in needs at least two
		// entries.
		i.putExtra("index", 1);
		i.putExtra("forselectanchor", forSelect);
		VirtualAnchorDetailActivity a = Robolectric.buildActivity(VirtualAnchorDetailActivity.class, i).setup().get();
		// The looper runs 300 ms so the views bound from the selected speaker are filled before
		// the tests read them.
		HostApplication.runLooper(300);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsAnchorPlaysSampleAndSelectsIt() throws Exception {
		ArrayList<Speaker> speakers = anchors("1");
		Speaker s = speakers.get(1);
		VirtualAnchorDetailActivity a = open(speakers, true);
		assertEquals(s.speaker_name, text(a, R.id.name));
		assertTrue(text(a, R.id.price).endsWith("声币")); // virtual anchor: prices in coins

		// The player's current item is compared with a MediaSource built from the anchor's
		// audio_url, so the sample of the shown anchor is playing.
		a.findViewById(R.id.play).performClick();
		HostApplication.runLooper(500);
		assertTrue(MusicServiceHelper.getPlayerService().getCurrentItem().matches(new MediaSource(s.audio_url)));

		a.findViewById(R.id.right_tv).performClick();
		// In select mode the right button sets RESULT_OK and puts the single chosen Speaker under
		// the "speakers" key.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(s.speaker_no, ((Speaker) shadowOf(a).getResultIntent().getSerializableExtra("speakers")).speaker_no);
	}

	@Test
	public void anchorPickedInGalleryIsTheOneCreatedWith() throws Exception {
		ArrayList<Speaker> speakers = anchors("1");
		VirtualAnchorDetailActivity a = open(speakers, false);
		((MyGallery) a.findViewById(R.id.gallery)).setSelection(3);
		HostApplication.runLooper(500);
		assertEquals(speakers.get(3).speaker_name, text(a, R.id.name));

		a.findViewById(R.id.right_tv).performClick();
		Intent create = shadowOf(a).getNextStartedActivity();
		assertEquals(CreateWorkActivity.class.getName(), create.getComponent().getClassName());
		assertEquals(speakers.get(3).speaker_no, ((Speaker) create.getSerializableExtra("anchor")).speaker_no);
		// fromtype 4 marks a create screen opened from this detail page.
		assertEquals(4, create.getIntExtra("fromtype", 0));
	}

	@Test
	public void realAnchorShowsItsPricesInYuan() throws Exception {
		ArrayList<Speaker> real = anchors("2");
		// The copied coin prices let the test check that the shown price comes from
		// realAnchorPrices, written with the yuan suffix.
		real.get(1).realPrices = anchors("1").get(0).realPrices; // the answer carries coin prices too
		VirtualAnchorDetailActivity a = open(real, false);
		assertEquals(real.get(1).realAnchorPrices.get(0).getReal_amount() + "元", text(a, R.id.price));
	}

	/** The anchor grid of category "1" (24 anchors: pages of 20 and 4), nothing cached. */
	public static class AnchorTab extends RealAnchorTabFragment {
		/**
		 * Fixes the category to "1" so the grid loads the 24 anchors of that category.
		 */
		@Override
		public String getCategoryId() {
			return "1";
		}

		/**
		 * A null result means nothing is cached and the tab must load from the server.
		 */
		@Override
		public SpeakersQryByCategResult getSpeakersResult() {
			return null;
		}
	}

	@Test
	public void refreshedGridDropsLoadMoreOfItsOldPages() throws Exception {
		final AnchorTab tab = new AnchorTab();
		AnchorHeaderActivity host = Robolectric.buildActivity(AnchorHeaderActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		// Waits for the first page of 20 anchors before starting the refresh.
		assertTrue(ServerSteps.waitFor(() -> tab.speakersResult != null && tab.speakersResult.size() == 20));
		// pulled to refresh, and scrolled to the end before the new first page is handled
		tab.onRefreshBegin(null);
		Thread.sleep(1000);
		tab.q_();
		// The real sleeps give both requests' threads time to finish; runLooper then handles their
		// answers in order.
		Thread.sleep(1000);
		HostApplication.runLooper(300);
		// Twenty items with mCurIndex 0 mean only the refreshed first page remains; the 4 anchors
		// of the old second page were not appended.
		assertEquals(20, tab.speakersResult.size());
		assertEquals(0, tab.speakersResult.mCurIndex);
	}
}
