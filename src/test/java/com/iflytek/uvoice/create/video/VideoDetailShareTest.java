/*
 * Checks that right_tv on VideoDetailActivity starts an ACTION_CHOOSER whose wrapped send intent
 * carries the template's name, description and video URL as EXTRA_TEXT, one per line. No looper
 * time is given, so the text comes from the passed template's own fields.
 */
package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.content.Intent;

import com.iflytek.domain.bean.VideoTemplate;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The template detail screen's "分享" opens the system share sheet with the template's name, description and video. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailShareTest {

	@Test
	public void sharesTemplate() {
		VideoTemplate t = new VideoTemplate();
		t.id = "t002";
		t.name = "视频模板2";
		t.description = "一键替换文字和图片，生成促销视频";
		t.video_url = "http://m.voiceapp.example/files/video/t002.mp4";
		// The intent has no component; buildActivity fills one in for the class.
		Activity a = Robolectric.buildActivity(VideoDetailActivity.class, new Intent().putExtra("video_template", t)).setup().get();
		a.findViewById(R.id.right_tv).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("视频模板2\n一键替换文字和图片，生成促销视频\nhttp://m.voiceapp.example/files/video/t002.mp4",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
