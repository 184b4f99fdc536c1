/*
 * Runs a pick-then-crop flow for images. startPickImage opens the system picker under request 503.
 * The 503 result is written out as a JPEG and the crop screen is opened under request 502. The 502
 * result is decoded from the temp file and handed to the CropResultListener. startCropExisting
 * enters at the crop step for a file already on disk. Activity, paths, Poi and temp file live in
 * fields between calls, so the host must call a start method first and forward its
 * onActivityResult here.
 */
package com.iflytek.uvoice.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.iflytek.common.base.system.SystemUtil;
import com.iflytek.common.config.AppConfigManager;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.cropimage.TouchClipImgActivity;
import com.iflytek.domain.bean.videocreate.Poi_data;
import com.uvoice.ckvideoshow.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Helper for picking an image from the gallery, decoding it to a Bitmap
 * and launching the crop screen.
 */
public class ImagePickHelper {

	private Activity hostActivity;
	/**
	 * Stays null until a start method runs; onActivityResult treats null as no flow in progress,
	 * and the 502 step decodes its result from this file.
	 */
	private File tempFile = null;

	private Poi_data.Poi poi;
	private String outputPath;
	private String sourcePath;
	private String tempPath;
	private CropResultListener cropListener;

	public interface CropResultListener {
		void onCropResult(Bitmap bm, String outputPath, String tempPath);
	}

	public ImagePickHelper(CropResultListener cropListener) {
		this.cropListener = cropListener;
	}

	/**
	 * Sets tempFile from tempPath as a side effect, so tempPath must already be assigned.
	 */
	private Intent createPickIntent() {
		tempFile = new File(tempPath);
		Intent intent;
		if (!SystemUtil.isNewApiLevel()) {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
		}
		return intent;
	}

	/**
	 * Decode a bitmap from a content Uri, retrying once with a sample size of 4 on OOM.
	 */
	private Bitmap decodeBitmap(Uri uri) {
		Bitmap bm = null;

		ContentResolver cr = hostActivity.getContentResolver();
		InputStream inputStream = null;

		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inPreferredConfig = Bitmap.Config.ARGB_8888;
			option.inPurgeable = true;
			option.inInputShareable = true;

			// Only FileNotFoundException is caught here, so a missing source returns null without
			// the toast that a null decode gets.
			inputStream = cr.openInputStream(uri);
			bm = BitmapFactory.decodeStream(inputStream, null, option);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			// Retry with sample size 4 on OOM
			try {
				// The failed decode has partly consumed the first stream, so it is closed and
				// reopened before the retry.
				if (inputStream != null) {
					inputStream.close();
					inputStream = cr.openInputStream(uri);
				}

				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inPreferredConfig = Bitmap.Config.ARGB_8888;
				option.inPurgeable = true;
				option.inInputShareable = true;
				// Sample size 4 keeps a quarter of each dimension, about one sixteenth of the
				// pixels: a 4000x3000 image decodes as 1000x750.
				option.inSampleSize = 4;

				bm = BitmapFactory.decodeStream(inputStream, null, option);
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (OutOfMemoryError e1) {
				showToast(R.string.get_pic_failed);
				return null;
			} finally {
				// Closing and nulling the reference here keeps the outer finally from closing the
				// same stream a second time.
				if (inputStream != null) {
					try {
						inputStream.close();
						inputStream = null;
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
			}
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (bm == null) {
			showToast(R.string.get_pic_failed);
			return null;
		}
		return bm;
	}

	private void showToast(int messageResId) {
		if (hostActivity != null) {
			Toast.makeText(hostActivity, messageResId, Toast.LENGTH_LONG).show();
		}
	}

	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Cancelled or failed results return without resetting any stored state.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		// 501: crop the temp image, 503: image picked, 502: crop finished
		if (reqCode == 501) {
			if (tempFile == null) {
				showToast(R.string.start_crop_failed);
			} else {
				TouchClipImgActivity.startForResult(hostActivity, sourcePath, poi, tempPath, tempPath,
						502);
			}
		} else if (reqCode == 503) {
			if (tempFile == null) {
				showToast(R.string.start_crop_failed);
			} else if (data != null) {
				if (!SystemUtil.isNewApiLevel()) {
					try {
						Bitmap bm = decodeBitmap(data.getData());
						// outputPath keeps its value across calls. Once it is generated (image
						// directory plus IMG_yyyyMMdd_HHmmss.jpg) or set by startCropExisting,
						// later picks reuse that path.
						if (StringUtils.isEmpty(outputPath)) {
							outputPath = AppConfigManager.getInstance().getImageDir() + createTimestampFileName();
						}

						File file = new File(outputPath);
						FileOutputStream bitmapWriter = new FileOutputStream(file);

						if (bm != null) {
							bm.compress(Bitmap.CompressFormat.JPEG, 100, bitmapWriter);
							bm.recycle();
						}
						bitmapWriter.close();

					} catch (Exception e) {
						e.printStackTrace();
						showToast(R.string.start_crop_failed);
						return;
					}
					// Chains to the crop screen under request 502, passing the path just written.
					TouchClipImgActivity.startForResult(hostActivity, sourcePath, poi, outputPath, tempPath,
							502);
				} else {
					try {
						Bitmap bm = decodeBitmap(data.getData());
						if (StringUtils.isEmpty(outputPath)) {
							outputPath = AppConfigManager.getInstance().getImageDir() + createTimestampFileName();
						}

						File file = new File(outputPath);
						FileOutputStream bitmapWriter = new FileOutputStream(file);

						if (bm != null) {
							bm.compress(Bitmap.CompressFormat.JPEG, 100, bitmapWriter);
							bm.recycle();
						}
						bitmapWriter.close();

					} catch (Exception e) {
						e.printStackTrace();
						showToast(R.string.start_crop_failed);
						return;
					}
					TouchClipImgActivity.startForResult(hostActivity, sourcePath, poi, outputPath, tempPath,
							502);
				}
			}
		} else if (reqCode == 502) {
			if (tempFile == null) {
				showToast(R.string.start_crop_failed);
			} else {
				// The bitmap given to the listener is decoded from the temp file, not from
				// outputPath; both paths are passed on unchanged.
				Bitmap bm = decodeBitmap(Uri.fromFile(tempFile));
				if (bm != null && cropListener != null) {
					cropListener.onCropResult(bm, outputPath, tempPath);
				}
			}
		}
	}

	private String createTimestampFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss",
				Locale.getDefault());
		return simpleDateFormat.format(date) + ".jpg";
	}

	/**
	 * The outputPath argument is stored as sourcePath, not in the outputPath field; the 503 step
	 * generates its own output path if the field is empty.
	 */
	public void startPickImage(Activity activity, String outputPath,
	                           Poi_data.Poi poi, String tempPath) {
		if (activity == null
				|| StringUtils.isEmpty(tempPath)) {
			return;
		}

		this.hostActivity = activity;
		this.tempPath = tempPath;
		this.sourcePath = outputPath;
		this.poi = poi;

		// poi must be non-null. A zero or negative size is replaced by 594x339 on the caller's own
		// object, because the reference is stored rather than copied.
		if (this.poi.width <= 0) {
			this.poi.width = 594;
		}
		if (this.poi.height <= 0) {
			this.poi.height = 339;
		}

		// A missing picker app makes startActivityForResult throw, and this is reported with a
		// toast.
		try {
			activity.startActivityForResult(
					createPickIntent(),
					503);
		} catch (Exception e) {
			showToast(R.string.cant_open_DCIM);
		}
	}

	public void startCropExisting(Activity activity, String sourcePath, Poi_data.Poi poi,
	                              String outputPath, String tempPath) {
		if (activity == null
				|| StringUtils.isEmpty(outputPath)
				|| StringUtils.isEmpty(tempPath)) {
			return;
		}

		this.hostActivity = activity;
		this.outputPath = outputPath;
		this.tempPath = tempPath;

		File file = new File(this.outputPath);
		// An absent or empty file ends the call silently, with no toast and no crop.
		if (!file.exists() || file.length() <= 0L) {
			return;
		}
		// Setting tempFile lets the later 502 result pass the null check.
		tempFile = new File(this.tempPath);

		if (poi.width <= 0) {
			poi.width = 594;
		}
		if (poi.height <= 0) {
			poi.height = 339;
		}

		// Uses the sourcePath and poi arguments directly; neither is stored, so those fields keep
		// any values from an earlier startPickImage.
		TouchClipImgActivity.startForResult(this.hostActivity, sourcePath, poi, outputPath, tempPath,
				502);
	}
}
