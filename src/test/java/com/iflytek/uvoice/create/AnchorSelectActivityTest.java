package com.iflytek.uvoice.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.PlaybackStates.PlaybackState;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.MusicServiceHelper;
import com.iflytek.uvoice.res.VirtualAnchorDetailActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.iflytek.uvoice.create.CreateWorkActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the anchor from the create screen: the list pages in 20 at a time and the tapped anchor comes back. */
@RunWith(RobolectricTestRunner.class)
public class AnchorSelectActivityTest {

	@Test
	public void pickedAnchorReturnsToCreate() throws Exception {
		CreateWorkActivity create = open(new Intent(RuntimeEnvironment.getApplication(), CreateWorkActivity.class));
		((EditText) create.findViewById(R.id.edittext)).setText("你好");
		create.findViewById(R.id.anchor).performClick();
		Intent req = shadowOf(create).getNextStartedActivity();
		assertEquals("你好", req.getStringExtra("content"));

		final AnchorSelectActivity sel = Robolectric.buildActivity(AnchorSelectActivity.class, req).setup().get();
		final XRecyclerView rv = (XRecyclerView) sel.findViewById(R.id.anchor_select_xrv);
		until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 20);

		// an anchor's play button plays its sample
		final PlayerService service = MusicServiceHelper.getPlayerService();
		rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.play).performClick();
		until(() -> service.getPlaybackState() == PlaybackState.PLAYING);
		assertTrue(service.getCurrentItem().matches(new MediaSource("http://m.voiceapp.example/files/audio/speaker/v01.wav")));

		// scrolled to the end, the next page is asked for
		rv.scrollToPosition(19);
		shadowOf(Looper.getMainLooper()).idle();
		rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
		until(() -> rv.getAdapter().getItemCount() == 24);

		rv.scrollToPosition(22);
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(22);
		String name = ((TextView) row.itemView.findViewById(R.id.name)).getText().toString();
		row.itemView.performClick();
		assertTrue(sel.isFinishing());
		assertNull("the sample stops", service.getCurrentItem());
		assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
		Intent data = shadowOf(sel).getResultIntent();
		Speaker s = (Speaker) data.getSerializableExtra("speaker");
		assertEquals(name, s.speaker_name + " · " + s.speaker_language);

		shadowOf(create).receiveResult(req, Activity.RESULT_OK, data);
		assertEquals(s.speaker_name, text(create, R.id.anchor_name));
	}

	@Test
	public void anchorChosenOnItsDetailPageReturns() throws Exception {
		final AnchorSelectActivity sel = Robolectric.buildActivity(AnchorSelectActivity.class, new Intent()).setup().get();
		final XRecyclerView rv = (XRecyclerView) sel.findViewById(R.id.anchor_select_xrv);
		until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 20);
		rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.anchor).performClick();
		Intent detail = shadowOf(sel).getNextStartedActivity();
		assertEquals(VirtualAnchorDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("index", -1));
		assertTrue(detail.getBooleanExtra("forselectanchor", false));

		shadowOf(sel).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("speakers", speaker("v02", "小峰")));
		assertTrue(sel.isFinishing());
		assertEquals("v02", ((Speaker) shadowOf(sel).getResultIntent().getSerializableExtra("speaker")).speaker_no);
	}
}
