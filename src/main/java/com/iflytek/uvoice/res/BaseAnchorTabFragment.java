/*
 * Abstract base for a two-column speaker grid with pull-to-refresh and load-more. Subclasses
 * supply the category id, the cached first result and the adapter. onLoadData fetches the cached
 * result on a background thread, and handleMessage shows it and then triggers an automatic
 * refresh. The refresh calls loadFirstPage through ProgramLoader, and onSpeakersLoaded replaces
 * speakersResult with the new first page. Load-more goes through loadNextPage and
 * SpeakerQryRequest, and onResponse appends those pages and caches categories "1" and "2". Play
 * clicks go to playAudio, and lifecycle hooks detach the player from the adapter.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.divider.HorizontalDividerItemDecoration;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.uvoice.helper.ProgramLoader;
import com.iflytek.uvoice.helper.SpeakerCache;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.http.works.SpeakerQryRequest;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.ckvideoshow.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public abstract class BaseAnchorTabFragment extends BaseBusinessFragment implements View.OnClickListener, HttpResponseListener, ProgramLoader.ProgramLoadListener,
        VirtualAnchorAdapter.OnVirtualAnchorClickListener, XRecyclerView.LoadingListener, PtrHandler
{
    protected TextView titleView;
    protected TextView tipsView;
    protected VirtualAnchorAdapter adapter;
    /**
     * Holds every speaker loaded so far plus the paging state (mCurIndex, hasMore()). A successful
     * first page replaces it, and load-more responses append to it. It is assigned on a background
     * thread in onLoadData.
     */
    protected SpeakersQryByCategResult speakersResult;
    private PtrClassicFrameLayout refreshFrame;
    private ViewStub failedViewStub;
    private View emptyView;
    private TextView emptyText;
    private ProgramLoader programLoader;
    private SpeakerQryRequest speakersRequest;
    private GridLayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    private XRecyclerView recyclerView;

    /**
     * Starts a pull-to-refresh after 300 ms, which ends in onRefreshBegin. The cache path and the
     * error-view retry both reach loadFirstPage this way.
     */
    private void refreshDelayed()
    {
        if (refreshFrame != null)
        {
            refreshFrame.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshFrame.autoRefresh();
                }
            }, 300);
        }
    }

    // 显示网络异常或者系统异常提示，以及重试界面
    private void showError(boolean show, boolean isNetError)
    {
        if (show)
        {
            ensureEmptyView();
            if (emptyText != null && emptyView != null)
            {
                if (isNetError)
                {
                    emptyText.setText(activity.getString(R.string.net_fail_tip));
                }
                else
                {
                    emptyText.setText(activity.getString(R.string.no_resource_try_click_again));
                }

                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            recyclerView.setVisibility(View.VISIBLE);
            if (emptyView != null)
            {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The first call builds the adapter through the subclass and sets it on the list. Any earlier
     * divider decoration is removed first, so two never stack. Later calls only pass the new list
     * to the existing adapter.
     */
    private void setupAdapter(ArrayList<Speaker> speakers)
    {
        if (adapter == null)
        {
            adapter = createAdapter(speakers);
            if (itemDecoration != null)
            {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            itemDecoration = new HorizontalDividerItemDecoration.Builder(activity).drawableProvider(adapter).build();
            recyclerView.addItemDecoration(itemDecoration);

            recyclerView.setAdapter(adapter);
        }
        else
        {
            adapter.setSpeakers(speakers);
        }
    }

    private void ensureEmptyView()
    {
        if (emptyView == null && failedViewStub != null)
        {
            emptyView = failedViewStub.inflate();
            emptyText = emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            failedViewStub = null;
        }
    }

    /**
     * Hides any error view and cancels the previous loader, so only one first-page load is
     * outstanding.
     */
    private void loadFirstPage()
    {
        showError(false, false);
        cancelLoader();
        programLoader = new ProgramLoader(this);
        programLoader.load(activity, getCategoryId(), null);
    }

    private void cancelLoader()
    {
        if (programLoader != null)
        {
            programLoader.cancel();
            programLoader = null;
        }
    }

    /**
     * Requests the page after mCurIndex, 20 items per page. Returns false when there is no
     * result yet or the server reports no more pages.
     */
    private boolean loadNextPage()
    {
        boolean loadNextPage = false;
        if (speakersResult != null && speakersResult.hasMore())
        {
            // Only one page request is outstanding at a time. A response to a cancelled request
            // fails the identity check in onResponse.
            cancelSpeakersRequest();
            // Example: after the first page (mCurIndex 0) this asks for page 1. onResponse later
            // copies pageIndex back into mCurIndex.
            speakersRequest = new SpeakerQryRequest(this, getCategoryId(), null, speakersResult.mCurIndex + 1,
                    20, false);
            speakersRequest.execute(activity);
            loadNextPage = true;
        }
        return loadNextPage;
    }

    private void cancelSpeakersRequest()
    {
        if (speakersRequest != null)
        {
            speakersRequest.cancel();
            speakersRequest = null;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.virtualanchor_tab_layout, null);

        titleView = v.findViewById(R.id.anchortab_title);
        tipsView = v.findViewById(R.id.anchortab_tips);

        recyclerView = v.findViewById(R.id.virtualanchor_tab_rv);
        layoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        // Load-more callbacks come through the LoadingListener set below, which is handled in q_.
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);

        refreshFrame = v.findViewById(R.id.rotate_header_web_view_frame);

        refreshFrame.disableWhenHorizontalMove(true);
        refreshFrame.setLastUpdateTimeRelateObject(this);
        refreshFrame.setKeepHeaderWhenRefresh(true);
        refreshFrame.setPtrHandler(this);
        failedViewStub = v.findViewById(R.id.query_failed_view_stub);
        return v;
    }

    public abstract VirtualAnchorAdapter createAdapter(ArrayList<Speaker> speakers);

    @Override
    protected void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            // A non-empty cached result is shown at once. The refresh always follows, so the
            // network copy replaces the cached one when it succeeds.
            case 100001:
                if (speakersResult != null && speakersResult.size() > 0)
                {
                    setupAdapter(speakersResult.speakers);
                }
                refreshDelayed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(HttpResult result, int resultType)
    {// 请求结果
        // Only load-more pages arrive here; first pages come through onSpeakersLoaded.
        if (result.getHttpRequest() == speakersRequest)
        {
            if (resultType == 1)
            {// 网络错误
                showToast(R.string.network_exception_retry_later);
                recyclerView.a(-1);
            }
            else if (resultType == 2)
            {// 超时错误
                showToast(R.string.network_timeout);
                recyclerView.a(-1);
            }
            else
            {
                // This local shadows the field. The field accumulates all pages, and loadNextPage
                // only sends a request while it is non-null.
                SpeakersQryByCategResult speakersResult = (SpeakersQryByCategResult) result;
                if (speakersResult.requestSuccess())
                {// 请求成功
                    if (speakersResult.size() > 0)
                    {
                        this.speakersResult.addList(speakersResult.speakers);
                        // speakersRequest is the request matched above, so its pageIndex is the
                        // page just appended.
                        this.speakersResult.mCurIndex = speakersRequest != null ? speakersRequest.pageIndex : 0;
                        adapter.notifyDataSetChanged();
                        if (!this.speakersResult.hasMore())
                        {// 没有更多
                            recyclerView.b();
                        }
                        else
                        {
                            recyclerView.a(1);
                        }
                        // Only categories "1" and "2" are persisted, each to its own cache slot.
                        // Other categories are kept in memory only.
                        if ("1".equals(getCategoryId()))
                        {
                            SpeakerCache.save(this.speakersResult);
                        }
                        else if ("2".equals(getCategoryId()))
                        {
                            SpeakerCache.saveSecondCategorySpeakers(this.speakersResult);
                        }
                    }
                    else
                    {// 暂无数据
                        recyclerView.b();
                    }
                }
                else
                {// 查询失败
                    showMessage(speakersResult.getMessage());
                    recyclerView.a(0);
                }
            }
        }
    }

    @Override
    public void onItemClick(Speaker speaker, int position)
    {
        if (speaker != null)
        {
            // The detail screen receives the whole loaded list plus the clicked index.
            Intent intent = new Intent(activity, VirtualAnchorDetailActivity.class);
            intent.putExtra("speakers", speakersResult.speakers);
            intent.putExtra("index", position);
            startActivityWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
        }
    }

    @Override
    public void onSpeakersLoaded(SpeakersQryByCategResult result, int resultType)
    {
        // The refresh header is closed first, whatever the outcome.
        refreshFrame.refreshComplete();
        if (resultType == 1)
        {// 网络错误
            // A failed refresh keeps an already displayed list and shows the error only when
            // nothing is loaded.
            if (this.speakersResult == null || this.speakersResult.size() <= 0)
                showError(true, true);
        }
        else if (resultType == 2)
        {// 超时错误
            if (this.speakersResult == null || this.speakersResult.size() <= 0)
                showError(true, true);
        }
        else if (resultType == 0)
        {
            if (result.requestSuccess())
            {// 返回成功
                if (result.size() > 0)
                {// 数据正常
                    showError(false, true);
                    // A successful first page replaces the old result and resets paging; a
                    // load-more still pending for the old pages is dropped.
                    cancelSpeakersRequest();
                    this.speakersResult = result;
                    setupAdapter(this.speakersResult.speakers);
                    if (!this.speakersResult.hasMore())
                    {// 没有更多
                        recyclerView.b();
                    }
                    else
                    {// 有更多
                        recyclerView.a();
                        recyclerView.a(1);
                    }
                }
                else
                {// 返回为空，查询无结果
                    // An empty successful result shows the no-resource message even if older data
                    // is on screen.
                    showError(true, false);
                }
            }
            else
            {// 查询失败
                if (this.speakersResult == null || this.speakersResult.size() <= 0)
                    showError(true, false);
            }
        }

    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame)
    {
        loadFirstPage();
    }

    @Override
    protected void onVisibilityChanged(boolean visible)
    {
        super.onVisibilityChanged(visible);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
    {
        // A pull starts a refresh only when the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
    }

    @Override
    public void onPlayClick(Speaker speaker, int position)
    {
        if (speaker != null)
        {
            // Speakers without an audio URL are ignored. The row is marked and given playItem only
            // when playAudio returns 1.
            if (StringUtils.isNotEmpty(speaker.audio_url))
            {
                if (playAudio(speaker.audio_url, position, 0) == 1)
                {
                    adapter.setSelectedPosition(position);
                    adapter.setPlayer(playItem);
                }
            }
        }
    }

    @Override
    protected void onLoadData()
    {
        SpeakerCache.runInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                // The subclass supplies the cached result. It may be null or empty, and
                // handleMessage checks for both.
                speakersResult = getSpeakersResult();
                handler.sendEmptyMessage(100001);
            }
        });
        onFragmentShown();
    }

    @Override
    protected void onResumeData()
    {
        super.onResumeData();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPauseData()
    {
        super.onPauseData();
        if (adapter != null)
        {
            // Clears the adapter's player reference and redraws the rows. onStopData does the
            // same.
            adapter.setPlayer(null);
            adapter.notifyDataSetChanged();
        }
    }

    public abstract String getCategoryId();

    public abstract SpeakersQryByCategResult getSpeakersResult();

    @Override
    public void onClick(View v)
    {
        if (v == emptyView)
        {
            // Retrying from the error view goes through the delayed auto-refresh, not a direct
            // request.
            refreshDelayed();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (speakersResult != null && speakersResult.size() <= 0)
        {

        }
    }

    @Override
    protected void onStopData()
    {
        super.onStopData();
        if (adapter != null)
        {
            adapter.setPlayer(null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStartData()
    {
        super.onStartData();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void q_()
    {
        // 开启下一页加载请求
        if (!loadNextPage())
        {// 没有更多
            recyclerView.b();
        }
    }

    @Override
    protected void onDestroyData()
    {
        super.onDestroyData();
        cancelLoader();
        // Clearing the page request field means any late page response fails the identity check in
        // onResponse.
        cancelSpeakersRequest();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
