package com.iflytek.uvoice.res;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.EnViewFlipper;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.create.video.VideoDetailActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The video category page of the home tab: banner carousel over a paged grid of templates. */
@RunWith(RobolectricTestRunner.class)
public class VideoSampleFragmentTest {

	/**
	 * Counts only templates: the header is subtracted, and a missing adapter counts as not loaded.
	 */
	private static void waitFor(XRecyclerView list, int items) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while ((list.getAdapter() == null || list.getAdapter().getItemCount() - list.getHeadersCount() < items)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
			// the page starts its refresh 600 ms after showing (a delayed post): let the clock run
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		// A last idle lets the rows bind before the caller reads them.
		ShadowLooper.idleMainLooper();
	}

	private static String nameAt(XRecyclerView list, int position) {
		// The holder of an off-screen position is null, so the list scrolls there first.
		list.scrollToPosition(position);
		ShadowLooper.idleMainLooper();
		RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
		return ((TextView) h.itemView.findViewById(R.id.tv_name)).getText().toString();
	}

	private static void tap(View v) {
		// A tap is a down and an up at the same point.
		swipe(v, 0);
	}

	/** A touch moving dx to the right (a tap when 0). */
	private static void swipe(View v, int dx) {
		long t = SystemClock.uptimeMillis();
		// Only x changes between down and up; the up comes 50 ms later.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300 + dx, 5, 0));
	}

	private static int selectedDot(LinearLayout dots) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			// The selected dot is told apart only by the drawable resource it was created from.
			if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.recm_banner_dot_sel) {
				return i;
			}
		}
		// -1 when no dot carries the selected drawable.
		return -1;
	}

	@Test
	public void bannersTemplatesPagingAndOpening() throws Exception {
		HometabActivity a = Robolectric.buildActivity(HometabActivity.class).setup().get();
		View root = AudioTabFragmentTest.waitForTabs(a, 4);
		ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
		XRecyclerView list = (XRecyclerView) page.findViewById(R.id.xrecyclerview);
		waitFor(list, 20);

		// prog 101: 4 banners with 4 dots in the header, the first page of 20 templates
		assertEquals(1, list.getHeadersCount());
		EnViewFlipper flipper = (EnViewFlipper) page.findViewById(R.id.banner_flipper);
		assertEquals(4, flipper.getChildCount());
		LinearLayout dots = (LinearLayout) page.findViewById(R.id.banner_dots);
		assertEquals(4, dots.getChildCount());
		// One is subtracted for the banner header.
		assertEquals(20, list.getAdapter().getItemCount() - 1);
		assertEquals("视频模板1", nameAt(list, 1));

		// scrolling to the end loads the next page: the 5 templates left, none twice
		list.scrollToPosition(20);
		ShadowLooper.idleMainLooper();
		// scrollToPosition sets no scroll state, so reporting IDLE here is what starts the
		// load-more check.
		list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
		// The prog has 25 templates: a page of 20, then the 5 left.
		waitFor(list, 25);
		assertEquals(25, list.getAdapter().getItemCount() - 1);
		assertEquals("视频模板21", nameAt(list, 21));
		assertEquals("视频模板25", nameAt(list, 25));

		// a template opens its detail screen
		list.findViewHolderForAdapterPosition(25).itemView.performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("t025", ((VideoTemplate) detail.getSerializableExtra("video_template")).id);

		// a web banner opens the H5 screen with its title
		tap(flipper);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(CommonH5Activity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.voiceapp.example/activity/newyear", web.getStringExtra("link_url"));
		assertEquals("新年模板上线", web.getStringExtra("title"));

		// an app link goes through the transit screen, which opens the create screen it names
		flipper.setDisplayedChild(1);
		tap(flipper);
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(StartUpClientTransitActivity.class.getName(), link.getComponent().getClassName());
		// The transit screen is started separately here to follow its link.
		StartUpClientTransitActivity transit = Robolectric.buildActivity(StartUpClientTransitActivity.class, link).setup().get();
		Intent create = shadowOf(transit).getNextStartedActivity();
		assertEquals(CreateWorkActivity.class.getName(), create.getComponent().getClassName());
		assertEquals("v02", create.getData().getQueryParameter("speakerid"));
		assertTrue(transit.isFinishing());

		// a swipe moves the banner and its dot: left to the next, right back
		assertEquals(1, selectedDot(dots));
		// A negative dx moves the finger left, which shows the next banner.
		swipe(flipper, -200);
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals(2, selectedDot(dots));
		swipe(flipper, 200);
		assertEquals(1, selectedDot(dots));
	}
}
