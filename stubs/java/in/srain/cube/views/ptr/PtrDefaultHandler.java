// Stand-in for in.srain.cube.views.ptr.PtrDefaultHandler (pull-to-refresh library): the usual pull-down check.
package in.srain.cube.views.ptr;

import android.view.View;

/**
 * Subclasses must implement checkCanDoRefresh, unlike PtrDefaultHandler, which implements it.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

	/** True when the content is at its top (it cannot scroll further up). */
	public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
		return !content.canScrollVertically(-1);
	}
}
