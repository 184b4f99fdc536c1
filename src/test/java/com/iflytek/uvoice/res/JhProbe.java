package com.iflytek.uvoice.res;

import android.app.Activity;
import android.app.Dialog;
import com.iflytek.uvoice.HostApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JhProbe {
	@Test
	public void probe() throws Exception {
		Activity a = Robolectric.buildActivity(HometabActivity.class).setup().get();
		HostApplication.runLooper(4000);
		for (Dialog x : ShadowDialog.getShownDialogs()) System.out.println("SHOWN " + x + " " + x.isShowing());
		for (org.robolectric.shadows.ShadowLog.LogItem li : org.robolectric.shadows.ShadowLog.getLogs()) if (li.tag.contains("Push")) System.out.println("LOG " + li.msg);
		System.out.println("VER [" + a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName + "]");
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("DIALOG " + d + " " + (d == null ? "" : d.isShowing()));
		java.lang.reflect.Method m = com.iflytek.uvoice.AppStart.class.getDeclaredMethod("print", android.view.View.class, String.class);
		m.setAccessible(true);
		m.invoke(null, a.getWindow().getDecorView(), "");
	}
}
