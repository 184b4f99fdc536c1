// Stand-in for in.srain.cube.views.ptr.PtrHandler (pull-to-refresh library): what a PtrFrameLayout asks and tells.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {
	/** Whether a pull-down may start a refresh now. */
	boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

	/** A refresh has started; the handler ends it with frame.refreshComplete(). */
	void onRefreshBegin(PtrFrameLayout frame);
}
