/*
 * Lists the case works of one program passed as the "prog" argument, loaded only through
 * pull-to-refresh. onLoadData triggers an automatic refresh, whose callback starts a
 * WorksQryByProgRequest. onResponse ignores replies from any request but the current one, replaces
 * the list on success, and otherwise shows the error view or a toast depending on whether works
 * are already shown. The play button plays the audio and marks the row, playback callbacks redraw
 * the list, and tapping a row opens WorksPlayActivity with the works and the program.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.iflytek.common.util.DensityUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.Works;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.uvoice.http.result.WorksQryByProgResult;
import com.iflytek.uvoice.http.works.WorksQryByProgRequest;
import com.iflytek.uvoice.res.adapter.SampleAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.ckvideoshow.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 一个音频栏目（参数 "prog"）的案例作品：下拉刷新，点击试听或打开作品详情
 */
public class SampleFragment extends BaseBusinessFragment implements HttpResponseListener,
		SampleAdapter.OnSampleClickListener, PtrHandler, View.OnClickListener {

	private Prog prog;
	private PtrClassicFrameLayout refreshFrame;
	private XRecyclerView recyclerView;
	private ViewStub failedViewStub;
	private View emptyView;
	private TextView emptyText;
	private SampleAdapter adapter;
	private ArrayList<Works> works = new ArrayList<Works>();
	private WorksQryByProgRequest request;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// loadWorks reads prog.prog_id, so the arguments must carry "prog".
			prog = (Prog) getArguments().getSerializable("prog");
		}
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sample_fragment_layout, null);
		recyclerView = (XRecyclerView) v.findViewById(R.id.sample_rv);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		// 该接口不分页
		recyclerView.setLoadingMoreEnabled(false);
		// The adapter shares the works list, so onResponse edits it in place and then notifies.
		adapter = new SampleAdapter(activity, works, this);
		recyclerView.setAdapter(adapter);

		refreshFrame = (PtrClassicFrameLayout) v.findViewById(R.id.sample_refresh_frame);
		refreshFrame.disableWhenHorizontalMove(true);
		refreshFrame.setLastUpdateTimeRelateObject(this);
		refreshFrame.setKeepHeaderWhenRefresh(true);
		refreshFrame.setPtrHandler(this);
		failedViewStub = (ViewStub) v.findViewById(R.id.query_failed_view_stub);
		return v;
	}

	@Override
	protected void onLoadData() {
		refreshFrame.autoRefresh();
	}

	private void loadWorks() {
		// Any request still in flight is cancelled so only the newest one is tracked.
		cancelRequest();
		// 52 dp converted to pixels is passed as both size arguments.
		int size = DensityUtil.dip2px(52f, activity);
		request = new WorksQryByProgRequest(this, prog.prog_id, false, size, size, false);
		request.execute(activity);
	}

	private void cancelRequest() {
		if (request != null) {
			request.cancel();
			request = null;
		}
	}

	// 无数据时显示网络异常或暂无内容，点击重试
	private void showError(boolean show, boolean isNetError) {
		if (show) {
			if (emptyView == null) {
				// The stub is inflated on first use only; later calls reuse the same view and
				// text.
				emptyView = failedViewStub.inflate();
				emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
				emptyView.setOnClickListener(this);
			}
			emptyText.setText(isNetError ? R.string.net_fail_tip : R.string.no_resource_try_click_again);
			emptyView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onResponse(HttpResult result, int errorCode) {
		// Replies from a cancelled or superseded request no longer match the field and are
		// dropped.
		if (result.getHttpRequest() != request) {
			return;
		}
		// Clearing the field marks no request in flight, so a later cancelRequest has nothing to
		// cancel.
		request = null;
		refreshFrame.refreshComplete();
		// Codes 1 and 2 are handled as network failures. They show the network error view when the
		// list is empty, and otherwise a toast that differs between the two codes.
		if (errorCode == 1 || errorCode == 2) {
			// 已有内容时保留，只提示
			if (works.isEmpty()) {
				showError(true, true);
			} else {
				showToast(errorCode == 1 ? R.string.network_exception_retry_later : R.string.network_timeout);
			}
			return;
		}
		WorksQryByProgResult worksResult = (WorksQryByProgResult) result;
		if (worksResult.requestSuccess()) {
			works.clear();
			works.addAll(worksResult.worksList);
			adapter.notifyDataSetChanged();
			// An empty successful result shows the no-content view instead of the list.
			showError(works.isEmpty(), false);
		} else if (works.isEmpty()) {
			showError(true, false);
		} else if (StringUtils.isNotEmpty(worksResult.getMessage())) {
			// A failed reply while works are shown keeps them and only shows the server message,
			// if one is present.
			showMessage(worksResult.getMessage());
		}
	}

	@Override
	public void onItemClick(Works works, int position) {
		Intent intent = new Intent(activity, WorksPlayActivity.class);
		intent.putExtra("works", works);
		intent.putExtra("prog", prog);
		startActivityWithAnim(intent);
	}

	@Override
	public void onPlayClick(Works works, int position) {
		// The row is marked and given the player only when playAudio returns 1; the list is
		// redrawn either way.
		if (playAudio(works.audio_url, position, 0) == 1) {
			adapter.setSelectedPosition(position);
			adapter.setPlayer(playItem);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPlaybackStarted() {
		super.onPlaybackStarted();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPlaybackPaused() {
		super.onPlaybackPaused();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPlaybackStopped() {
		super.onPlaybackStopped();
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Pull-down is allowed only when the recycler view is scrolled to its top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		loadWorks();
	}

	@Override
	public void onClick(View v) {
		if (v == emptyView) {
			// Hides the error view and starts a new refresh, whose callback calls loadWorks again.
			showError(false, false);
			refreshFrame.autoRefresh();
		}
	}

	@Override
	public void onDestroy() {
		// Any pending request is cancelled before the base teardown.
		cancelRequest();
		super.onDestroy();
	}
}
