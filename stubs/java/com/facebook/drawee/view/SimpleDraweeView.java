// Stand-in for com.facebook.drawee.view.SimpleDraweeView (Fresco; its image pipeline needs native libraries that
// cannot load here): an ImageView that draws its hierarchy's placeholder while it has no image and clips to a
// circle when the rounding asks for it. ImageLoader sets the images. A drawable from the layout (android:src) is
// taken as the placeholder.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

public class SimpleDraweeView extends ImageView {
	private GenericDraweeHierarchy hierarchy;
	private final Path clip = new Path();

	public SimpleDraweeView(Context context) {
		super(context);
		init();
	}

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		hierarchy = new GenericDraweeHierarchy(this, getDrawable());
		setImageDrawable(null);
	}

	public GenericDraweeHierarchy getHierarchy() {
		return hierarchy;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int save = canvas.save();
		if (hierarchy.isRoundAsCircle()) {
			clip.reset();
			clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
			canvas.clipPath(clip);
		}
		Drawable placeholder = hierarchy.getPlaceholderImage();
		if (getDrawable() == null && placeholder != null) {
			placeholder.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
					getHeight() - getPaddingBottom());
			placeholder.draw(canvas);
		} else {
			super.onDraw(canvas);
		}
		canvas.restoreToCount(save);
	}
}
