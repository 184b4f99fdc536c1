// Stand-in for in.srain.cube.views.ptr.PtrFrameLayout (pull-to-refresh library; the served one scrolls its header
// with self-posting runnables that never end under the test host's paused clock), with the members the app calls:
// a header above one content child; a pull-down (or autoRefresh()) starts a refresh and tells the PtrHandler,
// refreshComplete() ends it.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

public class PtrFrameLayout extends ViewGroup {

	private final TextView header;
	private final int touchSlop;
	private PtrHandler handler;
	private boolean keepHeaderWhenRefresh;
	private boolean disableWhenHorizontalMove;
	private boolean refreshing;
	private boolean pulling;
	private boolean horizontalMove;
	private float downX;
	private float downY;
	private float lastY;
	private float offset;

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		header.setPadding(0, pad, 0, pad);
		header.setText("下拉刷新");
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setPtrHandler(PtrHandler handler) {
		this.handler = handler;
	}

	public void setKeepHeaderWhenRefresh(boolean keep) {
		keepHeaderWhenRefresh = keep;
	}

	/** 横向滑动时不触发下拉（列表放在ViewPager中） */
	public void disableWhenHorizontalMove(boolean disable) {
		disableWhenHorizontalMove = disable;
	}

	/** 刷新完成 */
	public void refreshComplete() {
		refreshing = false;
		header.setText("下拉刷新");
		// The header and content jump straight back to rest, where the library scrolls them back
		// over a set duration.
		moveTo(0);
	}

	/** 自动刷新 */
	public void autoRefresh() {
		if (!refreshing) {
			startRefresh();
		}
	}

	private View content() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private void startRefresh() {
		refreshing = true;
		header.setText("正在刷新...");
		moveTo(keepHeaderWhenRefresh ? header.getMeasuredHeight() : 0);
		if (handler != null) {
			handler.onRefreshBegin(this);
		}
	}

	private void moveTo(float y) {
		offset = y;
		header.setTranslationY(y);
		View content = content();
		if (content != null) {
			content.setTranslationY(y);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		View content = content();
		if (content == null || handler == null || refreshing) {
			return super.dispatchTouchEvent(e);
		}
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = e.getX();
				downY = lastY = e.getY();
				pulling = false;
				horizontalMove = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = e.getY() - lastY;
				lastY = e.getY();
				if (!pulling) {
					float dx = Math.abs(e.getX() - downX);
					float ty = e.getY() - downY;
					if (disableWhenHorizontalMove && !horizontalMove && dx > touchSlop && dx > Math.abs(ty)) {
						horizontalMove = true;
					}
					if (!horizontalMove && ty > touchSlop && handler.checkCanDoRefresh(this, content, header)) {
						pulling = true;
						// the content's own gesture ends here
						MotionEvent cancel = MotionEvent.obtain(e);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
				}
				if (pulling) {
					// The view follows half of the finger's travel, a fixed resistance; the
					// library lets this resistance be set.
					moveTo(Math.max(0, offset + dy / 2));
					header.setText(offset >= header.getMeasuredHeight() ? "释放立即刷新" : "下拉刷新");
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulling) {
					pulling = false;
					// A release starts a refresh once the pull reaches the header's full height;
					// the library instead takes a settable ratio of the header height.
					if (offset >= header.getMeasuredHeight()) {
						startRefresh();
					} else {
						moveTo(0);
					}
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(e);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		// 头部在内容上方（界外），随下拉移入
		header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
		View content = content();
		if (content != null) {
			content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
		}
	}
}
