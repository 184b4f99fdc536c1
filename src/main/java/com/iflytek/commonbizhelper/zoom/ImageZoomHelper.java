/*
 * Zooms an image view from a thumbnail's place up to fill its container, and back. zoomIn records
 * the thumbnail's offset and scale relative to the container, places the zoom view there, and
 * animates it to full size. zoomOut animates back to those saved values and hides the view. The
 * start values are shared state, so zoomOut needs a preceding zoomIn.
 */
package com.iflytek.commonbizhelper.zoom;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonbizhelper.image.ImageLoader;

/**
 * 查看大图：从缩略图的位置放大到整个容器，关闭时缩回缩略图
 */
public class ImageZoomHelper {
	private static final long DURATION = 250;

	private SimpleDraweeView zoomView;
	private float startScaleX, startScaleY, startX, startY;

	/**
	 * @param container 放大后的区域，zoomView 已铺满加入其中
	 * @param thumb     被点击的缩略图
	 * @param loadedUri 缩略图已加载的图片（可为空）
	 * @param imageUrl  loadedUri 为空时加载的本地路径或网址
	 */
	public void zoomIn(ViewGroup container, View thumb, SimpleDraweeView zoomView, String loadedUri, String imageUrl) {
		this.zoomView = zoomView;
		ImageLoader.loadImage(zoomView, loadedUri != null ? loadedUri : imageUrl);

		// 缩略图相对容器的位置和大小
		int[] c = new int[2];
		int[] t = new int[2];
		container.getLocationOnScreen(c);
		thumb.getLocationOnScreen(t);
		startX = t[0] - c[0];
		startY = t[1] - c[1];
		// The scale is thumbnail size over container size, e.g. a 200 px thumbnail in a 1000 px
		// container starts at 0.2; an unmeasured container (size 0) falls back to 1.
		startScaleX = container.getWidth() > 0 ? (float) thumb.getWidth() / container.getWidth() : 1f;
		startScaleY = container.getHeight() > 0 ? (float) thumb.getHeight() / container.getHeight() : 1f;

		// Cancels a running zoom so its values do not override the new start position.
		zoomView.animate().cancel();
		// A top-left pivot keeps the scaled view's corner at its translation, so at the start it
		// covers the thumbnail exactly.
		zoomView.setPivotX(0);
		zoomView.setPivotY(0);
		zoomView.setScaleX(startScaleX);
		zoomView.setScaleY(startScaleY);
		zoomView.setTranslationX(startX);
		zoomView.setTranslationY(startY);
		zoomView.setVisibility(View.VISIBLE);
		zoomView.bringToFront();
		zoomView.animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).setDuration(DURATION).start();
	}

	public void zoomOut() {
		final View view = zoomView;
		// Cancelling stops a running zoomIn; the end action hides the view only once the shrink
		// has finished.
		view.animate().cancel();
		view.animate().scaleX(startScaleX).scaleY(startScaleY).translationX(startX).translationY(startY)
				.setDuration(DURATION).withEndAction(new Runnable() {
					@Override
					public void run() {
						view.setVisibility(View.GONE);
					}
				}).start();
	}

	/**
	 * @return 大图的可见性，View.VISIBLE 表示正在查看
	 */
	public int getVisibility() {
		return zoomView == null ? View.GONE : zoomView.getVisibility();
	}
}
