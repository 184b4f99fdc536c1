/*
 * Drives VideoDetailActivity under Robolectric on a 400 by 1500 dp screen through its template
 * flows: a server template made free or paid with coins, a local template whose package is
 * downloaded and synthesized, image replacement by gallery pick and crop, zooming a material
 * image, and the upload and payment of a made video. Static helpers carry the shared steps: open
 * builds the activity from a VideoTemplate extra, login fills the UserSession singleton, and
 * confirm accepts the latest dialog. askToGenerate, generate and make chain the local page into
 * the completion and price screens. Coins are added by posting JSON to the server, and outcomes
 * are read from started intents, toasts, shown dialogs and view visibility.
 */
package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.config.AppConfigManager;
import com.iflytek.commonbizhelper.cropimage.TouchClipImgActivity;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.config.ApiConfig;
import com.iflytek.domain.session.UserSession;
import com.iflytek.uvoice.HostApplication;
import com.iflytek.uvoice.create.UploadVideoProgressDialog;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.user.LoginActivity;
import com.iflytek.uvoice.user.MyWorksActivity;
import com.uvoice.ckvideoshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Video template detail: server render, local package and synthesis, image replace, zoom. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1500dp")
public class VideoDetailActivityTest {

	/** Opens a template as VideoSampleFragment does and lets the detail arrive. */
	private static VideoDetailActivity open(String id, String packageUrl) throws Exception {
		VideoTemplate t = new VideoTemplate();
		t.id = id;
		t.material_package_url = packageUrl;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class);
		// Only id and the package URL are set, so anything else the page later shows, such as the
		// template name, must come from the detail it fetches.
		i.putExtra("video_template", t);
		// setup() runs create, start, postCreate, resume and visible, so the page is on screen
		// before the detail is answered.
		VideoDetailActivity a = Robolectric.buildActivity(VideoDetailActivity.class, i).setup().get();
		HostApplication.runLooper(1500);
		return a;
	}

	/**
	 * Only user_id is set. The session is a singleton, so the logged-in state carries through the
	 * rest of the test, and a test that needs a logged-out start calls logout itself.
	 */
	private static void login() {
		UserInfo u = new UserInfo();
		u.user_id = "video-test";
		UserSession.getInstance().setUserInfo(u);
	}

	/**
	 * Fails unless the latest dialog is showing. It then presses dlg_ok and allows 2000 ms for
	 * whatever the confirmation starts.
	 */
	private static void confirm() throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.dlg_ok).performClick();
		HostApplication.runLooper(2000);
	}

	private static void assertOpensMyWorks(Activity a) {
		// the latest start comes first
		assertEquals(MyWorksActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The second pop is the earlier start: the home tab, told to switch to the mine tab.
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(HometabActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("key_switch_tab_mine", false));
		assertTrue(a.isFinishing());
	}

	@Test
	public void freeServerTemplateIsMadeAndLandsInMyWorks() throws Exception {
		login();
		// A null package URL gives the server template page. The 1500 ms in open lets its
		// materials be listed before the views below are read.
		VideoDetailActivity a = open("t007", null);
		// the detail's materials are listed: two texts (the repeated title folded) and one image
		((EditText) a.findViewById(R.id.edit_text)).setText("新店开业");
		assertNotNull(a.findViewById(R.id.add_img_layout));
		// Only the text is changed, so creating asks for confirmation instead of refusing
		// outright. Compare t003 below, where nothing changed and only a toast appears.
		a.findViewById(R.id.create_btn).performClick();
		// The 300 ms wait lets the dialog appear before confirm() checks that it is showing.
		HostApplication.runLooper(300);
		confirm(); // not every material was changed
		assertOpensMyWorks(a);
	}

	@Test
	public void pricedTemplateGoesToPriceScreenAndPaysWithCoins() throws Exception {
		login();
		VideoDetailActivity a = open("t003", null);
		a.findViewById(R.id.create_btn).performClick();
		// With no material changed, create_btn only shows the video_create_nomodify toast and
		// starts nothing.
		assertEquals(a.getString(R.string.video_create_nomodify), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		((EditText) a.findViewById(R.id.edit_text)).setText("新店开业");
		// Once a text is changed, confirming leads to VideoCreateActivity, the price screen,
		// instead of going straight to My Works as the free template does.
		a.findViewById(R.id.create_btn).performClick();
		HostApplication.runLooper(300);
		confirm();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoCreateActivity.class.getName(), next.getComponent().getClassName());

		// Gives the current session 100 coins so the price screen can pay with coins. The session
		// id is joined into the JSON as a plain string.
		post("http://m.voiceapp.example/test/add_coins", "{\"session_id\":\"" + ApiConfig.sessionId + "\",\"coins\":100}");
		// The price screen is built from the very intent the detail page started, so it gets the
		// same extras. Robolectric does not launch it by itself.
		VideoCreateActivity c = Robolectric.buildActivity(VideoCreateActivity.class, next).setup().get();
		c.findViewById(R.id.create_btn).performClick();
		HostApplication.runLooper(3000);
		assertOpensMyWorks(c);
	}

	@Test
	public void localTemplateDownloadsPackageAndSynthesizes() throws Exception {
		// A package URL makes the page local. Pressing create_btn_layout fetches and unpacks the
		// zip, and 4000 ms is allowed for this.
		VideoDetailActivity a = open("t001", "http://m.voiceapp.example/files/material/t001.zip");
		a.findViewById(R.id.create_btn_layout).performClick();
		HostApplication.runLooper(4000);
		// Once unpacked, the edit area shows and the create row is hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.edit_layout).getVisibility());
		assertFalse(a.findViewById(R.id.create_btn_layout).isShown());

		((EditText) a.findViewById(R.id.edit_text)).setText("新店开业");
		// preview_btn goes through the same confirmation. The later 1500 ms wait lets synthesis
		// finish and the completion screen start.
		a.findViewById(R.id.preview_btn).performClick();
		HostApplication.runLooper(300);
		confirm();
		HostApplication.runLooper(1500);
		assertEquals("视频合成完毕", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoSynthCompleteActivity.class.getName(), next.getComponent().getClassName());
		// The generated path must name a real file, and a price result is passed on for the
		// completion screen.
		assertTrue(new File(next.getStringExtra("name_genvideo_path")).isFile());
		assertNotNull(next.getSerializableExtra("name_video_price_result"));
		VideoSynthCompleteActivity done = Robolectric.buildActivity(VideoSynthCompleteActivity.class, next).setup().get();
		// The name shown comes from the detail the page fetched, because open set only the id and
		// the package URL.
		assertEquals("视频模板1", ((TextView) done.findViewById(R.id.video_name)).getText().toString());
	}

	@Test
	public void generateAsksForLoginAndGoesOnAfterIt() throws Exception {
		// Starting logged out means that generating must first send the user to LoginActivity.
		UserSession.getInstance().logout();
		VideoDetailActivity a = open("t001", "http://m.voiceapp.example/files/material/t001.zip");
		askToGenerate(a);
		Intent loginIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

		login();
		// The user is logged in before RESULT_OK is delivered, so the page resumes generating from
		// the login result and reaches the completion screen without another click.
		shadowOf(a).receiveResult(loginIntent, Activity.RESULT_OK, null);
		HostApplication.runLooper(1500);
		assertEquals(VideoSynthCompleteActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void brokenPackageInMaterialDirIsReportedAndRemoved() throws Exception {
		String url = "http://m.voiceapp.example/files/material/t001.zip";
		VideoDetailActivity a = open("t001", url);
		// a zip already in the material dir is unpacked instead of downloaded
		File zip = new File(AppConfigManager.getInstance().getMaterialDir(a) + LocalVideoDetailPage.buildZipName("视频模板1", url));
		zip.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(zip);
		// Bytes that are not a zip make the unpacking fail.
		out.write("not a zip".getBytes("UTF-8"));
		out.close();
		a.findViewById(R.id.create_btn_layout).performClick();
		HostApplication.runLooper(1000);
		// The failure shows the download_failed text. The bad zip is deleted, so a retry downloads
		// again instead of unpacking it, and the create row is shown once more.
		assertEquals(a.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(zip.exists());
		assertTrue(a.findViewById(R.id.create_btn_layout).isShown());
	}

	@Test
	public void imageMaterialIsReplacedThroughGalleryAndCrop() throws Exception {
		VideoDetailActivity a = open("t001", "http://m.voiceapp.example/files/material/t001.zip");
		a.findViewById(R.id.create_btn_layout).performClick();
		HostApplication.runLooper(4000);
		// add_layout starts a plain ACTION_GET_CONTENT pick with no component.
		a.findViewById(R.id.add_layout).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		// A real 800 by 600 PNG gives the crop screen a decodable image behind the returned file
		// Uri.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		OutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals(TouchClipImgActivity.class.getName(), crop.getComponent().getClassName());

		// The crop screen is run from the page's own intent and confirmed. Its RESULT_OK is then
		// handed back to the page by hand, because separate Robolectric controllers do not pass
		// results to each other.
		TouchClipImgActivity clip = Robolectric.buildActivity(TouchClipImgActivity.class, crop).setup().get();
		clip.findViewById(R.id.confirm_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		HostApplication.runLooper(300);
		// With a cropped image the image row shows and the add button hides. Pressing delete
		// reverses this.
		assertEquals(View.VISIBLE, a.findViewById(R.id.cameraimg_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.add_layout).getVisibility());

		a.findViewById(R.id.delete).performClick();
		HostApplication.runLooper(300);
		assertEquals(View.VISIBLE, a.findViewById(R.id.add_layout).getVisibility());
	}

	@Test
	public void materialImageZoomsAndBackClosesItFirst() throws Exception {
		VideoDetailActivity a = open("t007", null);
		// Walks up from add_img_layout to the first ancestor that holds src_img, the row's image.
		// The loop assumes such an ancestor exists.
		View row = a.findViewById(R.id.add_img_layout);
		while (row.findViewById(R.id.src_img) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.src_img).performClick();
		HostApplication.runLooper(500);
		ViewGroup container = (ViewGroup) a.findViewById(R.id.fragment_container);
		View zoom = container.getChildAt(container.getChildCount() - 1); // the zoom view, brought to front
		assertTrue(zoom instanceof SimpleDraweeView);
		assertEquals(View.VISIBLE, zoom.getVisibility());

		// Back goes straight to onKeyDown. While the zoom view is showing, it hides the zoom, and
		// the activity stays open.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		HostApplication.runLooper(500);
		assertEquals(View.GONE, zoom.getVisibility());
		assertFalse(a.isFinishing());
	}

	/** Opens the local page, enters a text and confirms generating. */
	private static void askToGenerate(VideoDetailActivity a) throws Exception {
		// Shared by the login test and generate. It stops after the confirmation, which may lead
		// to login or straight to synthesis.
		a.findViewById(R.id.create_btn_layout).performClick();
		HostApplication.runLooper(4000);
		((EditText) a.findViewById(R.id.edit_text)).setText("新店开业");
		a.findViewById(R.id.generate_btn).performClick();
		HostApplication.runLooper(300);
		confirm();
	}

	/** Generates t002's video on the local page and opens the completion screen. */
	private static VideoSynthCompleteActivity generate(VideoDetailActivity a) throws Exception {
		askToGenerate(a);
		// The extra 1500 ms lets synthesis finish before the completion screen's intent is taken.
		HostApplication.runLooper(1500);
		return Robolectric.buildActivity(VideoSynthCompleteActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	/** 去制作 and the price screen's pay button; returns the price screen once its requests are answered. */
	private static VideoCreateActivity make(VideoSynthCompleteActivity done) throws Exception {
		done.findViewById(R.id.create_btn).performClick();
		// The price screen is built from the intent the completion screen started. The 3000 ms
		// wait after pay covers the chained requests.
		VideoCreateActivity c = Robolectric.buildActivity(VideoCreateActivity.class, shadowOf(done).getNextStartedActivity()).setup().get();
		c.findViewById(R.id.create_btn).performClick();
		HostApplication.runLooper(3000);
		return c;
	}

	/** The upload progress dialogs shown so far. */
	private static List<Dialog> uploadDialogs() {
		List<Dialog> found = new ArrayList<Dialog>();
		// ShadowDialog keeps every dialog shown during the test, dismissed ones included, so
		// counting them tells how many uploads were started.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof UploadVideoProgressDialog) {
				found.add(d);
			}
		}
		return found;
	}

	@Test
	public void madeVideoIsUploadedPaidAndOpensAsTheWork() throws Exception {
		login();
		VideoDetailActivity a = open("t002", "http://m.voiceapp.example/files/material/t002.zip");
		VideoSynthCompleteActivity done = generate(a);
		// Kept to check later that the uploaded bytes and the played path belong to this file.
		String video = done.getIntent().getStringExtra("name_genvideo_path");

		// no coins yet: the video is uploaded with its progress shown, the order is made, the payment fails
		VideoCreateActivity c = make(done);
		// The first upload dialog's last progress text is 99%, and it has been dismissed.
		Dialog upload = uploadDialogs().get(0);
		assertEquals("99%", ((TextView) upload.findViewById(R.id.tv_progress)).getText().toString());
		assertFalse(upload.isShowing());
		assertFalse(c.isFinishing());
		// The price screen's result is passed back by hand so the completion screen sees the
		// outcome of the failed payment.
		shadowOf(done).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());

		// the second 去制作 uploads no more and pays for the same work
		post("http://m.voiceapp.example/test/add_coins", "{\"session_id\":\"" + ApiConfig.sessionId + "\",\"coins\":1000}");
		c = make(done);
		// There is still one upload dialog, so the second make reused the earlier upload and paid
		// for the same work.
		assertEquals(1, uploadDialogs().size());
		assertTrue(c.isFinishing());
		shadowOf(done).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertTrue(done.isFinishing());
		Intent result = shadowOf(done).getResultIntent();
		assertEquals(video, result.getStringExtra("name_upload_video_path"));
		// The completion screen's result, which carries the upload path and URL, is handed to the
		// detail page, and the page then opens the works screen.
		shadowOf(a).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), result);

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoWorksDetailActivity.class.getName(), next.getComponent().getClassName());
		VideoWorks works = (VideoWorks) next.getSerializableExtra("vodeo_works_detail");
		// the paid work is the uploaded video
		String url = result.getStringExtra("name_upload_video_url");
		// The URL is built from the work id, and fetching it must return exactly the bytes of the
		// generated file.
		assertEquals("http://m.voiceapp.example/files/video/works/" + works.id + ".mp4", url);
		assertArrayEquals(Files.readAllBytes(new File(video).toPath()), new URL(url).openStream().readAllBytes());
		VideoWorksDetailActivity w = Robolectric.buildActivity(VideoWorksDetailActivity.class, next).setup().get();
		// The works screen plays the local file, not the URL.
		assertEquals(video, shadowOf((VideoView) w.findViewById(R.id.video_view)).getVideoPath());
	}

	@Test
	public void failedUploadIsShownAndMakesNoOrder() throws Exception {
		login();
		VideoSynthCompleteActivity done = generate(open("t002", "http://m.voiceapp.example/files/material/t002.zip"));
		// Deleting the generated file before making makes the upload fail.
		new File(done.getIntent().getStringExtra("name_genvideo_path")).delete();
		VideoCreateActivity c = make(done);
		assertEquals(c.getString(R.string.video_upload_failed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c).getResultIntent()); // no work, no order
	}

	/** A server template's page paused and resumed keeps one player receiver, and leaves none once destroyed. */
	@Test
	public void resumedPageLeavesNoPlayerReceiver() throws Exception {
		// Counted beforehand because the manager is shared by every activity built in this
		// process.
		int before = pageReceivers();
		VideoTemplate t = new VideoTemplate();
		t.id = "t007";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("video_template", t);
		// Pausing and resuming repeatedly must not register a second receiver, and the full
		// teardown must unregister the one that is left, bringing the count back to its start.
		Robolectric.buildActivity(VideoDetailActivity.class, i).setup().pause().resume().pause().resume().pause().stop().destroy();
		assertEquals(before, pageReceivers());
	}

	/** VideoTemplateDetailPage receivers registered with the local broadcast manager (a process-wide one). */
	private static int pageReceivers() throws Exception {
		// The manager keeps its receivers in the private mReceivers map. Reflection reads the
		// keys, and only those whose class name ends with
		// VideoTemplateDetailPage$MusicStateReceiver are counted.
		java.lang.reflect.Field f = LocalBroadcastManager.class.getDeclaredField("mReceivers");
		f.setAccessible(true);
		int n = 0;
		for (Object r : ((java.util.Map<?, ?>) f.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).keySet()) {
			n += r.getClass().getName().endsWith("VideoTemplateDetailPage$MusicStateReceiver") ? 1 : 0;
		}
		return n;
	}

	/**
	 * Sends a UTF-8 body and fails the test unless the reply code is 200. No content type is set.
	 */
	private static void post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}
}
