package com.iflytek.uvoice;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.uvoice.res.HometabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric is the host. Creates the Application (HostApplication, the app's own with the host's part) and the launcher activity with the API
 * stand-in behind the JVM's HTTP proxy (Maven starts it), lets the main looper run, and prints the screen.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(HometabActivity.class).setup().get();
		// the host runs the services the launch started (the app's base config is fetched there)
		ServerSteps.runStartedServices();
		HostApplication.runLooper(3000);
		System.out.println("==== screen: " + activity.getClass().getSimpleName() + " ====");
		print(activity.getWindow().getDecorView(), "");
	}

	public static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		if (v.getId() != View.NO_ID && (v.getId() & 0xff000000) != 0) {
			id = v.getResources().getResourceEntryName(v.getId());
		}
		String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
		if (id.length() > 0 || text.length() > 0) {
			System.out.println(indent + v.getClass().getSimpleName() + (id.length() > 0 ? " #" + id : "") + (text.length() > 0 ? " \"" + text + "\"" : ""));
			indent += "  ";
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent);
			}
		}
	}
}
