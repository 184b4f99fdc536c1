package com.iflytek.uvoice.create.video;

import android.content.Intent;

import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.session.UserSession;
import com.iflytek.uvoice.HostApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h1500dp")
public class VideoDetailExploreTest {
	@Test
	public void explore() throws Exception {
		final Object[] res = new Object[1];
		new com.iflytek.uvoice.http.works.VideoTemplateRequest(new com.iflytek.http.base.HttpResponseListener() {
			public void onResponse(com.iflytek.http.base.HttpResult r, int code) { res[0] = r; System.out.println("code " + code); }
		}, "t007").execute(RuntimeEnvironment.getApplication());
		HostApplication.runLooper(2000);
		com.iflytek.uvoice.http.result.Video_template_detailResult r = (com.iflytek.uvoice.http.result.Video_template_detailResult) res[0];
		System.out.println("detail " + r + " " + (r == null ? "" : r.status + r.message + r.template + (r.template == null ? "" : r.template.materials)));
		for (String id : new String[]{"t007", "t001"}) {
			VideoTemplate t = new VideoTemplate();
			t.id = id;
			t.name = "n" + id;
			if (id.equals("t001")) t.material_package_url = "http://m.voiceapp.example/files/material/t001.zip";
			Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class);
			i.putExtra("video_template", t);
			VideoDetailActivity a = Robolectric.buildActivity(VideoDetailActivity.class, i).setup().get();
			HostApplication.runLooper(3000);
			Method m = Class.forName("com.iflytek.uvoice.AppStart").getDeclaredMethod("print", android.view.View.class, String.class);
			m.setAccessible(true);
			System.out.println("==== " + id);
			m.invoke(null, a.getWindow().getDecorView(), "");
			android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) a.findViewById(com.uvoice.ckvideoshow.R.id.listview);
			if (rv != null && rv.getAdapter() != null) System.out.println("items " + rv.getAdapter().getItemCount());
		}
	}
}
