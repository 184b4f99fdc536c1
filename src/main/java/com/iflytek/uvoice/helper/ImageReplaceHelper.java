/*
 * Replaces an image in steps driven by the host activity's results. startReplace opens a content
 * picker, onActivityResult copies the pick to srcImgPath and opens the cropper, and the crop is
 * then decoded from outputPath and passed to the listener with both paths. startReplaceExisting
 * skips the picker and crops a source already stored. The host must forward its onActivityResult
 * here, and the fields set by the start methods are what the later steps read.
 */
package com.iflytek.uvoice.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.iflytek.commonbizhelper.cropimage.TouchClipImgActivity;
import com.iflytek.domain.bean.videocreate.Poi_data;
import com.uvoice.ckvideoshow.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Replaces a template image: picks one from the gallery, then crops it to the material's
 * width:height (0,0 = the picked image's own shape) with TouchClipImgActivity.
 */
public class ImageReplaceHelper {

	private static final int REQUEST_PICK = 701;
	private static final int REQUEST_CROP = 702;

	private final ImagePickHelper.CropResultListener listener;
	private Activity activity;
	private int width;
	private int height;
	private String srcImgPath;
	private String outputPath;

	public ImageReplaceHelper(ImagePickHelper.CropResultListener l) {
		this.listener = l;
	}

	public void startReplace(Activity a, int width, int height, String outputPath) {
		this.activity = a;
		this.width = width;
		this.height = height;
		this.outputPath = outputPath;
		// the picked image is kept beside the crop, for re-editing
		this.srcImgPath = outputPath + "_src";
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		try {
			a.startActivityForResult(intent, REQUEST_PICK);
		} catch (Exception e) {
			Toast.makeText(a, R.string.cant_open_DCIM, Toast.LENGTH_SHORT).show();
		}
	}

	public void startReplaceExisting(Activity a, int width, int height, String srcImgPath, String outputPath) {
		this.activity = a;
		this.width = width;
		this.height = height;
		this.srcImgPath = srcImgPath;
		this.outputPath = outputPath;
		startCrop();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, and so are calls made before any start method, because
		// activity stays null until one runs.
		if (resultCode != Activity.RESULT_OK || activity == null) {
			return;
		}
		if (requestCode == REQUEST_PICK) {
			if (data != null && data.getData() != null && copyPicked(data)) {
				startCrop();
			} else {
				Toast.makeText(activity, R.string.get_pic_failed, Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == REQUEST_CROP) {
			// A crop that left no decodable file at outputPath is dropped without telling the
			// listener.
			Bitmap bm = BitmapFactory.decodeFile(outputPath);
			if (bm != null && listener != null) {
				listener.onCropResult(bm, srcImgPath, outputPath);
			}
		}
	}

	private boolean copyPicked(Intent data) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = activity.getContentResolver().openInputStream(data.getData());
			out = new FileOutputStream(srcImgPath);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception ignored) {
			}
		}
	}

	private void startCrop() {
		if (srcImgPath == null || !new File(srcImgPath).isFile()) {
			Toast.makeText(activity, R.string.start_crop_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		Poi_data.Poi poi = new Poi_data.Poi();
		poi.width = width;
		poi.height = height;
		// A zero or negative side means no fixed shape. Bounds-only decoding reads the picked
		// image's size without loading its pixels, so a 1200x800 picture is cropped at 1200:800.
		if (poi.width <= 0 || poi.height <= 0) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcImgPath, o);
			poi.width = o.outWidth;
			poi.height = o.outHeight;
		}
		TouchClipImgActivity.startForResult(activity, null, poi, srcImgPath, outputPath, REQUEST_CROP);
	}
}
