// Stand-in for in.srain.cube.views.ptr.PtrClassicFrameLayout (pull-to-refresh library): the frame with its
// text header.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The key of the header's last-update time; the stand-in's header shows no update time. */
	public void setLastUpdateTimeRelateObject(Object object) {
	}
}
