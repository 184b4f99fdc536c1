/*
 * List fragment that first shows cached data, then loads from the network. onLoadData runs
 * loadLocalWorks on a background thread, then, back on the main thread, shows that list and sends
 * the first-page request; pull-to-refresh and a tap on the empty view send it again. Replies are
 * matched by request identity: a first page replaces listResult, load-more pages are merged by the
 * subclass, and replies to replaced requests match neither and are dropped. Both pending requests
 * are cancelled on destroy.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.domain.base.BaseRequest;
import com.iflytek.domain.http.BaseListResult;
import com.iflytek.domain.request.PageRequest;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.uvoice.helper.SpeakerCache;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.ckvideoshow.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 下拉刷新、上拉加载的列表碎片：先显示本地缓存，再请求第一页；子类提供请求和列表显示
 */
public abstract class BaseRefreshListFragment extends BaseFragment implements HttpResponseListener,
		XRecyclerView.LoadingListener, PtrHandler {

	protected BaseListResult listResult;
	protected RecyclerView.Adapter adapter;
	protected XRecyclerView recyclerView;
	/** 最近一次加载更多的请求 */
	protected PageRequest lastRequest;

	/**
	 * Set by requestFirstPage and cleared when its reply arrives, so null means no first-page
	 * request is pending.
	 */
	private BaseRequest firstRequest;
	private PtrClassicFrameLayout refreshFrame;
	private ViewStub emptyStub;
	private View emptyView;
	private TextView emptyText;

	public abstract BaseRequest createFirstPageRequest();

	public abstract BaseRequest createLoadMoreRequest();

	/** 从缓存填充 listResult（在后台线程调用） */
	public abstract void loadLocalWorks();

	public abstract void showWorksList(boolean fromRemote);

	/** 第一页替换了 listResult 之后 */
	public abstract void onWorksListLoaded(BaseListResult result);

	/** 子类把更多的一页追加到 listResult */
	public abstract void onMoreWorksLoaded(BaseListResult result);

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.refresh_list_layout, container, false);
		recyclerView = (XRecyclerView) v.findViewById(R.id.refresh_list_xrv);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
		recyclerView.setLoadingMoreEnabled(true);
		recyclerView.setLoadingListener(this);
		refreshFrame = (PtrClassicFrameLayout) v.findViewById(R.id.refresh_frame);
		refreshFrame.disableWhenHorizontalMove(true);
		refreshFrame.setLastUpdateTimeRelateObject(this);
		refreshFrame.setKeepHeaderWhenRefresh(true);
		refreshFrame.setPtrHandler(this);
		emptyStub = (ViewStub) v.findViewById(R.id.emptyview_stub);
		return v;
	}

	@Override
	protected void onLoadData() {
		SpeakerCache.runInBackground(new Runnable() {
			@Override
			public void run() {
				loadLocalWorks();
				// Posts back to the main thread for view work. The first-page request is sent only
				// after the cached list has been shown.
				handler.post(new Runnable() {
					@Override
					public void run() {
						showWorksList(false);
						requestFirstPage();
					}
				});
			}
		});
	}

	private boolean hasData() {
		return listResult != null && listResult.size() > 0;
	}

	private void requestFirstPage() {
		// Only one first-page request at a time: a newer refresh cancels the older one, whose
		// reply then fails the identity check in onResponse.
		if (firstRequest != null) {
			firstRequest.cancel();
		}
		firstRequest = createFirstPageRequest();
		firstRequest.execute(activity);
	}

	/**
	 * With no list yet, or hasMore false, this only calls recyclerView.b() and sends nothing.
	 * Otherwise any pending load-more request is cancelled before the next one is sent.
	 */
	@Override
	public void q_() {
		if (listResult == null || !listResult.hasMore()) {
			recyclerView.b();
			return;
		}
		if (lastRequest != null) {
			lastRequest.cancel();
		}
		lastRequest = (PageRequest) createLoadMoreRequest();
		lastRequest.execute(activity);
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		requestFirstPage();
	}

	@Override
	public void onResponse(HttpResult result, int errorCode) {
		// A null result has no request to match, so it is dropped.
		if (result == null) {
			return;
		}
		if (result.getHttpRequest() == firstRequest) {
			firstRequest = null;
			refreshFrame.refreshComplete();
			onFirstPage(result, errorCode);
		} else if (lastRequest != null && result.getHttpRequest() == lastRequest) {
			onMorePage(result, errorCode);
		}
	}

	private void onFirstPage(HttpResult result, int errorCode) {
		// Error codes 1 and 2 get separate toasts. Cached rows stay on screen if there are any;
		// otherwise the empty view shows the network-failure text.
		if (errorCode == 1 || errorCode == 2) {
			showToast(errorCode == 1 ? R.string.network_exception_retry_later : R.string.network_timeout);
			if (!hasData()) {
				showEmpty(true);
			}
			return;
		}
		BaseListResult r = (BaseListResult) result;
		if (!r.requestSuccess()) {
			showMessage(r.getMessage());
			// A server-side failure keeps any cached rows; with none, the empty view shows the
			// no-resource text.
			if (!hasData()) {
				showEmpty(false);
			}
			return;
		}
		listResult = r;
		// mCurIndex is reset to 0 on each new first page, before onWorksListLoaded runs.
		listResult.mCurIndex = 0;
		onWorksListLoaded(r);
		recyclerView.a();
		// An empty first page also replaces cached data, so the empty view takes the place of the
		// old rows.
		if (r.size() > 0) {
			hideEmpty();
			showWorksList(true);
			if (!r.hasMore()) {
				recyclerView.b();
			}
		} else {
			showEmptyView();
		}
	}

	private void onMorePage(HttpResult result, int errorCode) {
		if (errorCode == 1 || errorCode == 2) {
			showToast(errorCode == 1 ? R.string.network_exception_retry_later : R.string.network_timeout);
			// Network errors call a(-1), server errors a(0), and a successful page with more to
			// come a(1).
			recyclerView.a(-1);
			return;
		}
		BaseListResult r = (BaseListResult) result;
		if (!r.requestSuccess()) {
			showMessage(r.getMessage());
			recyclerView.a(0);
			return;
		}
		if (r.size() <= 0) {
			recyclerView.b();
			return;
		}
		onMoreWorksLoaded(r);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Reads hasMore from listResult after the subclass has merged the page, not from r.
		if (listResult.hasMore()) {
			recyclerView.a(1);
		} else {
			recyclerView.b();
		}
	}

	/** 列表为空时显示空视图 */
	protected void showEmptyView() {
		showEmpty(false);
	}

	private void showEmpty(boolean netError) {
		if (emptyView == null) {
			// Inflated on first use; later calls only change its text and visibility.
			emptyView = emptyStub.inflate();
			emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
			emptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestFirstPage();
				}
			});
		}
		emptyText.setText(netError ? R.string.net_fail_tip : R.string.no_resource_try_click_again);
		emptyView.setVisibility(View.VISIBLE);
		// Only one of the empty view and the refresh frame is visible at a time; hideEmpty
		// reverses this.
		refreshFrame.setVisibility(View.GONE);
	}

	private void hideEmpty() {
		refreshFrame.setVisibility(View.VISIBLE);
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (firstRequest != null) {
			firstRequest.cancel();
		}
		if (lastRequest != null) {
			lastRequest.cancel();
		}
	}
}
