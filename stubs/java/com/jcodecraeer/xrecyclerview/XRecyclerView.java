// Stand-in for com.jcodecraeer.xrecyclerview.XRecyclerView (third-party RecyclerView with header views and
// load-more), with the members named as the app calls them.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class XRecyclerView extends RecyclerView {

	/** Asks for the next page when the list is scrolled to its end. */
	public interface LoadingListener {
		void q_();
	}

	private static final int HEADER_TYPE_BASE = 100000;

	private final ArrayList<View> headers = new ArrayList<View>();
	private final ArrayList<Integer> headerTypes = new ArrayList<Integer>();
	private int nextHeaderType = HEADER_TYPE_BASE;
	private WrapAdapter wrapAdapter;
	private LoadingListener loadingListener;
	private boolean loadingMoreEnabled = true;
	private boolean loading;
	private boolean noMore;

	/**
	 * Only the constructor used when inflating from a layout exists here; XRecyclerView also has
	 * constructors taking just a Context or a default style attribute.
	 */
	public XRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLoadingMoreEnabled(boolean enabled) {
		loadingMoreEnabled = enabled;
	}

	public void setLoadingListener(LoadingListener listener) {
		loadingListener = listener;
	}

	/** 新的第一页之前：清除加载中和没有更多的状态 */
	public void a() {
		loading = false;
		noMore = false;
	}

	/** 加载更多结束：1 成功（可能还有更多），0 服务器失败，-1 网络错误或超时；失败时滑到底部会再次请求 */
	public void a(int state) {
		loading = false;
	}

	/** 没有更多数据 */
	public void b() {
		loading = false;
		noMore = true;
	}

	/** 关闭下拉刷新（本替身没有刷新头，无事可做） */
	public void c() {
	}

	/** 第一个可见项的位置 */
	public int d() {
		LayoutManager lm = getLayoutManager();
		if (lm instanceof LinearLayoutManager) {
			return ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
		}
		if (lm instanceof StaggeredGridLayoutManager) {
			int[] first = ((StaggeredGridLayoutManager) lm).findFirstVisibleItemPositions(null);
			int min = first.length > 0 ? first[0] : NO_POSITION;
			for (int p : first) {
				min = Math.min(min, p);
			}
			return min;
		}
		return NO_POSITION;
	}

	/** 添加头部视图 */
	public void a(View header) {
		headers.add(header);
		headerTypes.add(nextHeaderType++);
		if (wrapAdapter != null) {
			wrapAdapter.notifyDataSetChanged();
		}
	}

	/** 头部视图是否已添加 */
	public boolean b(View header) {
		return headers.contains(header);
	}

	/** 移除头部视图 */
	public void c(View header) {
		int i = headers.indexOf(header);
		if (i >= 0) {
			headers.remove(i);
			headerTypes.remove(i);
			if (wrapAdapter != null) {
				wrapAdapter.notifyDataSetChanged();
			}
		}
	}

	public int getHeadersCount() {
		return headers.size();
	}

	/** The adapter is wrapped so the header views come before its items. */
	@Override
	public void setAdapter(Adapter adapter) {
		wrapAdapter = new WrapAdapter(adapter);
		super.setAdapter(wrapAdapter);
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled || loading || noMore
				|| wrapAdapter == null || wrapAdapter.adapter.getItemCount() == 0) {
			return;
		}
		if (lastVisiblePosition() >= wrapAdapter.getItemCount() - 1) {
			loading = true;
			loadingListener.q_();
		}
	}

	private int lastVisiblePosition() {
		LayoutManager lm = getLayoutManager();
		if (lm instanceof LinearLayoutManager) {
			return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
		}
		if (lm instanceof StaggeredGridLayoutManager) {
			int max = NO_POSITION;
			for (int p : ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null)) {
				max = Math.max(max, p);
			}
			return max;
		}
		return NO_POSITION;
	}

	/**
	 * Headers first, then the wrapped adapter's items. Changes the wrapped adapter reports are passed on
	 * with their positions as given: callers add getHeadersCount() themselves.
	 */
	private class WrapAdapter extends Adapter<ViewHolder> {
		final Adapter adapter;

		WrapAdapter(Adapter adapter) {
			this.adapter = adapter;
			adapter.registerAdapterDataObserver(new AdapterDataObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeChanged(int positionStart, int itemCount) {
					notifyItemRangeChanged(positionStart, itemCount);
				}

				@Override
				public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
					notifyItemRangeChanged(positionStart, itemCount, payload);
				}

				@Override
				public void onItemRangeInserted(int positionStart, int itemCount) {
					notifyItemRangeInserted(positionStart, itemCount);
				}

				@Override
				public void onItemRangeRemoved(int positionStart, int itemCount) {
					notifyItemRangeRemoved(positionStart, itemCount);
				}

				@Override
				public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
					notifyItemMoved(fromPosition, toPosition);
				}
			});
		}

		@Override
		public int getItemCount() {
			// Only the added headers and the wrapped items are counted; XRecyclerView also adds a
			// pull-to-refresh header row and a load-more footer row, and neither exists here.
			return headers.size() + adapter.getItemCount();
		}

		@Override
		public int getItemViewType(int position) {
			if (position < headers.size()) {
				return headerTypes.get(position);
			}
			return adapter.getItemViewType(position - headers.size());
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			int i = headerTypes.indexOf(viewType);
			if (i >= 0) {
				View header = headers.get(i);
				if (header.getParent() instanceof ViewGroup) {
					((ViewGroup) header.getParent()).removeView(header);
				}
				// 头部占满整行（瀑布流中跨所有列）
				ViewGroup.LayoutParams lp = header.getLayoutParams();
				int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
				if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
					StaggeredGridLayoutManager.LayoutParams slp = new StaggeredGridLayoutManager.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, height);
					slp.setFullSpan(true);
					header.setLayoutParams(slp);
				} else {
					header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
				}
				return new ViewHolder(header) {
				};
			}
			return adapter.onCreateViewHolder(parent, viewType);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			if (position < headers.size()) {
				return;
			}
			adapter.onBindViewHolder(holder, position - headers.size());
		}
	}
}
