/*
 * Lets the user position an image under a fixed crop window and saves the covered part as a JPEG
 * of a requested size. startForResult packs the paths and the size into the intent. onCreate
 * decodes the input downsampled and builds a ClipView whose window has the output aspect ratio.
 * The confirm button renders the window's content through ClipView.clip into the output file.
 * RESULT_OK is returned only after a successful write; a failed decode, cancel or write error
 * returns RESULT_CANCELED.
 */
package com.iflytek.commonbizhelper.cropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.iflytek.domain.bean.videocreate.Poi_data;
import com.uvoice.ckvideoshow.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：拖动、缩放图片，框内部分按 poi 的宽高保存为 JPEG 到输出路径
 */
public class TouchClipImgActivity extends Activity implements View.OnClickListener {
	private static final String EXTRA_DECORATION = "decoration_path";
	private static final String EXTRA_POI = "poi";
	private static final String EXTRA_INPUT = "input_path";
	private static final String EXTRA_OUTPUT = "output_path";
	/** 解码的最大边长 */
	private static final int MAX_SIDE = 2048;

	private ClipView clipView;
	private String outputPath;
	private int outWidth;
	private int outHeight;

	/**
	 * @param decorationPath 画在裁剪框上的边框图（可为空）
	 * @param poi            裁剪结果的宽高
	 */
	public static void startForResult(Activity host, String decorationPath, Poi_data.Poi poi, String inputImagePath, String outputPath, int requestCode) {
		Intent intent = new Intent(host, TouchClipImgActivity.class);
		intent.putExtra(EXTRA_DECORATION, decorationPath);
		// onCreate reads this back with getSerializableExtra and casts it to Poi.
		intent.putExtra(EXTRA_POI, poi);
		intent.putExtra(EXTRA_INPUT, inputImagePath);
		intent.putExtra(EXTRA_OUTPUT, outputPath);
		host.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touch_clip_img);
		Intent intent = getIntent();
		Poi_data.Poi poi = (Poi_data.Poi) intent.getSerializableExtra(EXTRA_POI);
		// The poi's width and height set both the crop window's aspect ratio and the pixel size of
		// the saved image.
		outWidth = poi.width;
		outHeight = poi.height;
		outputPath = intent.getStringExtra(EXTRA_OUTPUT);

		Bitmap image = decode(intent.getStringExtra(EXTRA_INPUT));
		if (image == null) {
			Toast.makeText(this, R.string.start_crop_failed, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		String decorationPath = intent.getStringExtra(EXTRA_DECORATION);
		// The decoration is decoded at full size; a null path or a failed decode leaves the window
		// without decoration.
		Bitmap decoration = decorationPath != null ? BitmapFactory.decodeFile(decorationPath) : null;

		// Float division keeps the ratio exact; for example, 720x1280 gives 0.5625.
		clipView = new ClipView(this, image, decoration, (float) outWidth / outHeight);
		((FrameLayout) findViewById(R.id.clip_layout)).addView(clipView,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// A bounds-only pass that reads the image size without allocating pixels.
		BitmapFactory.decodeFile(path, o);
		int sample = 1;
		// Doubles the sample until the longest side fits MAX_SIDE. For a 5000-pixel side, 5000 and
		// 2500 are too big and 5000/4 = 1250 fits, so the sample is 4. An unreadable file gives no
		// size, the sample stays 1, and the second decode returns null, which onCreate handles.
		while (Math.max(o.outWidth, o.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		// New options, so inJustDecodeBounds is off and the second pass decodes the pixels.
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, o);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm_btn) {
			try {
				FileOutputStream out = new FileOutputStream(outputPath);
				try {
					// The crop is drawn at outWidth x outHeight and written as JPEG quality 90;
					// the finally block closes the file even if compression throws.
					clipView.clip(outWidth, outHeight).compress(Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}
				setResult(RESULT_OK);
			} catch (IOException e) {
				Toast.makeText(this, R.string.start_crop_failed, Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
			}
		} else {
			setResult(RESULT_CANCELED);
		}
		// Every path ends the activity, so the caller always gets a result.
		finish();
	}

	/**
	 * 显示图片和裁剪框；单指拖动，双指缩放
	 */
	private static class ClipView extends View {
		private final Bitmap image;
		private final Bitmap decoration;
		private final float aspect;
		/**
		 * Image-to-view transform: set in onSizeChanged, changed by drag and pinch, and used by
		 * both onDraw and clip.
		 */
		private final Matrix matrix = new Matrix();
		/**
		 * Crop window in view coordinates.
		 */
		private final RectF window = new RectF();
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Paint shade = new Paint();
		private final Paint border = new Paint();
		private final ScaleGestureDetector scaleDetector;
		/**
		 * Last touch point, used to get the drag offset for each move.
		 */
		private float lastX, lastY;

		ClipView(Context context, Bitmap image, Bitmap decoration, float aspect) {
			super(context);
			this.image = image;
			this.decoration = decoration;
			this.aspect = aspect;
			shade.setColor(0x99000000);
			border.setColor(Color.WHITE);
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(2);
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					float f = detector.getScaleFactor();
					// Scales around the pinch focus, so the point under the fingers stays in
					// place.
					matrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
					invalidate();
					return true;
				}
			});
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// 裁剪框：按宽高比放在视图中间，占九成
			float ww = w * 0.9f;
			float wh = ww / aspect;
			// A window that would be too tall is limited by height instead. In a 1000x800 view
			// with aspect 0.5, a 900-wide window would be 1800 high, which exceeds 720, so the
			// window becomes 720 high by 360 wide.
			if (wh > h * 0.9f) {
				wh = h * 0.9f;
				ww = wh * aspect;
			}
			window.set((w - ww) / 2, (h - wh) / 2, (w + ww) / 2, (h + wh) / 2);
			// 图片铺满裁剪框并居中
			float s = Math.max(ww / image.getWidth(), wh / image.getHeight());
			// The larger of the two scales makes the image cover the whole window, so no empty
			// band shows at first; the overflow lies outside the crop.
			matrix.setScale(s, s);
			matrix.postTranslate(window.centerX() - image.getWidth() * s / 2, window.centerY() - image.getHeight() * s / 2);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Every event goes to the scale detector first, so pinches are tracked alongside the
			// drag.
			scaleDetector.onTouchEvent(event);
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					lastX = event.getX();
					lastY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Drags only with one finger and no pinch under way, so a pinch does not also
					// move the image.
					if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
						matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
						invalidate();
					}
					// Updated even when not dragging, so the next move starts without a jump.
					lastX = event.getX();
					lastY = event.getY();
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// 剩下的手指接着拖动
					int keep = event.getActionIndex() == 0 ? 1 : 0;
					// If pointer index 0 is lifted the remaining finger is index 1, otherwise
					// index 0; taking its position avoids a jump when dragging resumes.
					lastX = event.getX(keep);
					lastY = event.getY(keep);
					break;
			}
			// Returning true keeps the view receiving the rest of the gesture.
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(image, matrix, paint);
			// Four rectangles shade everything outside the window while leaving the window itself
			// clear.
			canvas.drawRect(0, 0, getWidth(), window.top, shade);
			canvas.drawRect(0, window.bottom, getWidth(), getHeight(), shade);
			canvas.drawRect(0, window.top, window.left, window.bottom, shade);
			canvas.drawRect(window.right, window.top, getWidth(), window.bottom, shade);
			if (decoration != null) {
				// The decoration is stretched to fill the window.
				canvas.drawBitmap(decoration, null, window, paint);
			}
			canvas.drawRect(window, border);
		}

		/** 框内的图片画成 width x height */
		Bitmap clip(int width, int height) {
			Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(out);
			// The black fill shows in the output wherever the image does not cover the window.
			canvas.drawColor(Color.BLACK);
			// Maps window space to output pixels; a 900x506 window saved at 1280x720 scales by
			// about 1.42 each way. The translate then moves the window's corner to the origin, so
			// drawing with the view matrix reproduces the on-screen crop.
			canvas.scale(width / window.width(), height / window.height());
			canvas.translate(-window.left, -window.top);
			canvas.drawBitmap(image, matrix, paint);
			return out;
		}
	}
}
