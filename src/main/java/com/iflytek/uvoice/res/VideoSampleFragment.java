/*
 * Shows one programme's video templates in a two-column staggered grid, with a banner flipper
 * above them when banners exist. The data comes first from SpeakerCache and then from the network.
 * onLoadData passes a cache read to SpeakerCache.runInBackground and posts message 100010.
 * handleMessage then shows what was cached, requests banners and schedules an automatic
 * pull-to-refresh, whose onRefreshBegin sends the banner and first-page template requests.
 * onResponse routes each result by comparing its request with the three request fields, so
 * responses to requests that were cancelled or replaced are dropped. templateListResult and
 * bannerResult are shared by the cache load, the response handlers and the empty-state logic;
 * successful responses overwrite them and are written back to the cache.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtil;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.EnViewFlipper;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.OnFlipListener;
import com.iflytek.uvoice.create.video.VideoDetailActivity;
import com.iflytek.uvoice.helper.SpeakerCache;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.VideoTemplateListResult;
import com.iflytek.uvoice.http.works.BannerRequest;
import com.iflytek.uvoice.http.works.VideoTemplateRequest;
import com.iflytek.uvoice.res.adapter.VideoSampleAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.ckvideoshow.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 视频样片fragment
 */
public class VideoSampleFragment extends BaseFragment implements View.OnClickListener, HttpResponseListener,
        OnFlipListener, VideoSampleAdapter.OnVideoSampleClickListener,
        XRecyclerView.LoadingListener, PtrHandler {

    private View rootView = null;

    private XRecyclerView recyclerView;

    //数据刷新View
    private PtrClassicFrameLayout refreshLayout;

    private ViewStub failedViewStub;

    //空数据view
    private View emptyView;

    private TextView emptyTextView;

    //刷新请求数据
    private VideoTemplateRequest refreshRequest;
    //加载更多请求
    private VideoTemplateRequest loadMoreRequest;

    //视频模版结果
    private VideoTemplateListResult templateListResult;

    //栏目
    private Prog prog;

    private VideoSampleAdapter adapter;

    private BannerRequest bannerRequest;

    private Banners_qryResult bannerResult;
    //轮播view
    private View bannerView;
    //轮播layout
    private View bannerLayout;
    //轮播
    private com.iflytek.ringdiyclient.commonlibrary.view.flipper.EnViewFlipper bannerFlipper;
    //点的容器
    private LinearLayout dotsLayout;
    //点数组
    private ImageView[] dots;

    /**
     * Pixel height of the banner flipper. It stays 0 until initBanner computes it from the screen
     * width.
     */
    private int bannerHeight = 0;

    private void openBanner(final Banner banner){
        if (banner!=null){
            if (StringUtils.isNotEmpty(banner.link_url)){
                if(banner.link_url.startsWith("http://")||banner.link_url.startsWith("https://")){
                    Intent intent = new Intent(activity, CommonH5Activity.class);
                    intent.putExtra("link_url",banner.link_url);
                    intent.putExtra("title",banner.banner_title);
                    startActivityWithAnim(intent);
                }else {
                    Intent intent = new Intent(activity, StartUpClientTransitActivity.class);
                    intent.setData(Uri.parse(banner.link_url));
                    startActivityWithAnim(intent);
                }
            }
        }
    }

    //显示轮播
    private void showBanners(Banners_qryResult result){
        // Must run before showBannerList, because it assigns bannerLayout, bannerFlipper and
        // dotsLayout the first time a banner is shown.
        initBanner();
        if (result.size()>0){//有轮播数据，显示轮播
            //设置数据到轮播view上
            showBannerList(result.banners);
            //如果轮播没有加到视图，则加入
            if (!recyclerView.b(bannerView)){
                recyclerView.a(bannerView);
            }
            // Hands the current templates to the adapter again after the banner change, or null
            // when no template result has been loaded yet.
            ArrayList<VideoTemplate> oldTemplates = templateListResult!=null?templateListResult.templates:null;
            //显示已有的模板结果
            setTemplates(oldTemplates);
        }else {
            //没有轮播数据，不显示轮播
            recyclerView.c(bannerView);
        }
    }

    //轮播数据加载后
    private void onBannersLoaded(Banners_qryResult result,int errCode){
        // The banners, the result that showEmptyState and selectDot read, and their cache are
        // updated only for error code 0 with a successful result. On any failure the banners
        // already shown stay.
        if (errCode == 0){
            if (result.requestSuccess()){
                bannerResult = result;
                showBanners(result);
                //更新缓存
                SpeakerCache.saveBanners(result, NumberUtils.parseInt(prog.prog_id));
            }
        }
    }

    //显示模版
    private void showTemplates(VideoTemplateListResult result){
        ArrayList<VideoTemplate> newTemplates = result.templates;
        setTemplates(newTemplates);
    }

    //模版数据加载后，刷新过程
    private void onTemplatesLoaded(VideoTemplateListResult result, int errCode) {
        // Called before any branch, so the pull header is released on every outcome, errors
        // included.
        refreshLayout.refreshComplete();
        // For error codes 1 and 2, and for an unsuccessful result, the network-error empty state
        // appears only when no templates are loaded yet. Otherwise the earlier list stays on
        // screen.
        if (errCode == 1) {//网络异常
            if (templateListResult == null || templateListResult.isEmpty()) {
                showEmptyState(true, true);
            }
        } else if (errCode == 2) {//网络超时
            if (templateListResult == null || templateListResult.isEmpty()) {
                showEmptyState(true, true);
            }
        } else {
            if (result.requestSuccess()) {
                // A successful result replaces the previous one even when it is empty, and it is
                // cached in both cases.
                templateListResult = result;
                if (!templateListResult.isEmpty()) {//数据不为空
                    showEmptyState(false, true);
                    recyclerView.a();
                    showTemplates(result);
                    if (!templateListResult.hasMore()) {//没有更多数据
                        recyclerView.b();
                    } else {//还有更多数据
                        recyclerView.a(1);
                    }
                } else {
                    //空数据提示
                    showEmptyState(true, false);
                }
                //更新缓存
                SpeakerCache.saveVideoTemplates(result, prog.prog_id);
            } else {//请求失败
                if (templateListResult == null || templateListResult.isEmpty()) {
                    showEmptyState(true, true);
                }
            }
        }
    }

    /**
     * The adapter is created and attached on the first call. Later calls pass the list to the same
     * adapter. The list may be null when showBanners calls this before any templates have arrived.
     */
    private void setTemplates(ArrayList<VideoTemplate> templates){
        if (adapter==null){
            adapter = new VideoSampleAdapter(activity,templates,this);
            recyclerView.setAdapter(adapter);
        }else {
            adapter.setTemplates(templates);
        }
    }

    /**
     * 设置空状态显示
     *
     * @param showEmptyState 是否显示空状态
     * @param isNetError     是否为网络异常
     */
    private void showEmptyState(boolean showEmptyState, boolean isNetError) {
        // While banners are loaded, the recycler view stays visible and the empty view stays
        // hidden, whatever the caller asked for.
        if (bannerResult!=null&&bannerResult.size()>0){//不显示网络错误提示
            showEmptyState = false;
        }
        if (showEmptyState) {
            // The view is inflated from the stub only the first time it is needed. If neither the
            // stub nor an earlier inflated view exists, nothing changes and the recycler view
            // keeps its visibility.
            inflateEmptyView();
            if (emptyTextView != null && emptyView != null) {
                if (isNetError) {
                    emptyTextView.setText(activity.getString(R.string.net_fail_tip));
                } else {
                    emptyTextView.setText(activity.getString(R.string.no_resource_try_click_again));
                }

                recyclerView.setVisibility(View.GONE);

                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更多数据加载后
     */
    private void onMoreTemplatesLoaded(VideoTemplateListResult result, int errCode) {
        // A failed load-more shows a toast and leaves the loaded list as it is.
        if (errCode == 1) {//网络异常
            showToast(R.string.network_exception_retry_later);
            recyclerView.a(-1);
        } else if (errCode == 2) {//网络超时
            showToast(R.string.network_timeout);
            recyclerView.a(-1);
        } else {
            if (result.requestSuccess()) {//加载成功
                if (result.size() > 0) {//有数据
                    // requestMoreTemplates sends a request only when templateListResult is
                    // non-null, so the new page is appended to an existing result.
                    templateListResult.addList(result.templates);
                    // Stores the page index of the request just answered, so the next load asks
                    // for that index plus one. For example, after the first page (0) the loads
                    // request 1, then 2, and so on.
                    templateListResult.mCurIndex = loadMoreRequest != null ? loadMoreRequest.pageIndex : 0;
                    // Refreshes the whole adapter rather than only the inserted range.
                    adapter.notifyDataSetChanged();
                    if (!templateListResult.hasMore()) {
                        recyclerView.b();
                    } else {
                        recyclerView.a(1);
                    }
                } else {
                    //没有数据
                    recyclerView.b();
                }
            } else {
                // The server's message is shown, and the list keeps its previous contents.
                showMessage(result.getMessage());
                recyclerView.a(0);
            }
        }
    }

    //显示banner数据
    private void showBannerList(ArrayList<Banner> banners){
        // Makes the flipper's child count match the banner count, reusing the image views it
        // already has.
        if (banners!=null){
            bannerLayout.setVisibility(View.VISIBLE);
            int dataSize = banners.size();
            int childSize = bannerFlipper.getChildCount();
            if (childSize>dataSize){//移除
                // Each pass removes the child at index dataSize. For example, with 5 children and
                // 3 banners, i runs 4 then 3, removing index 3 twice and leaving 3 children.
                for (int i = childSize-1;i > dataSize-1;i--){
                    bannerFlipper.removeViewAt(dataSize);
                }
            }else if (childSize<dataSize){
                // Adds one inflated SimpleDraweeView for each missing child.
                for (int i = childSize;i < dataSize;i++){
                    SimpleDraweeView simpleDraweeView = (SimpleDraweeView) LayoutInflater.from(activity).
                            inflate(R.layout.simple_drawee_view, null);
                    bannerFlipper.addView(simpleDraweeView);
                }
            }
            // After the adjustment above, the child count equals banners.size(), so banners.get(i)
            // stays in range.
            for (int i = 0;i < bannerFlipper.getChildCount();i++){
                Banner banner = banners.get(i);
                SimpleDraweeView childSdv = (SimpleDraweeView) bannerFlipper.getChildAt(i);
                // onFlipItemClick later reads this tag to find which banner was tapped.
                childSdv.setTag(R.id.banner_colres_tag,banner);
                ImageLoader.loadImage(childSdv, banner.img_url);
            }
            // Flip interval in milliseconds: 5000.
            bannerFlipper.setFlipInterval(5000);
            setupDots(banners);
            // Only a list of two or more banners schedules message 100020, which starts
            // auto-flipping 5000 ms later. Each call posts another message, but
            // startBannerFlipping does nothing when the flipper is already flipping.
            if (banners.size() > 1) {
                handler.sendEmptyMessageDelayed(100020, 5000);
            }


        }else {
            // A null list hides the whole banner area.
            bannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFlipped(int seletedIndex) {
        selectDot(seletedIndex);
    }

    /**
     * Marks one dot as selected, using the banner count from bannerResult rather than the
     * flipper's children.
     */
    private void selectDot(int index) {
        if (dots != null && dotsLayout != null && dots.length != 0) {
            int bSize = bannerResult == null ? 0 : bannerResult.size();// 图片轮播数量
            if (bSize <= 0) {
                dotsLayout.setVisibility(View.GONE);
            } else {
                final int MAX_DOT_SIZE = 10;
                // Wraps the flip index onto at most 10 dots. For example, with 12 banners, index
                // 11 gives 11 % 10 = 1, so dot 1 is selected. With 3 banners, index 4 gives 1.
                int realIndex = index % (bSize > MAX_DOT_SIZE ? MAX_DOT_SIZE : bSize);
                // If the dot array is smaller than the wrapped index, no dot's selection changes.
                if (realIndex < dots.length) {
                    for (int i = 0; i < dots.length; i++) {
                        if (i == realIndex) {
                            dots[i].setBackgroundResource(R.drawable.recm_banner_dot_sel);
                        } else {
                            dots[i].setBackgroundResource(R.drawable.recm_banner_dot_nor);
                        }
                    }
                }
            }
        }
    }

    private void setupDots(ArrayList<Banner> banners) {
        // A null or empty list leaves the existing dots as they are.
        if (banners == null || banners.isEmpty()) {
            return;
        }

        final int MAX_DOT_SIZE = 10;//点的最大数量
        int dotsNum = banners.size();
        //如果只有一个，则不显示
        if (dotsNum <= 1) {
            dotsLayout.setVisibility(View.GONE);
            if (dots != null) {
                dotsLayout.removeAllViews();
                dots = null;
            }
        } else {
            if (dotsNum > MAX_DOT_SIZE) {
                dotsNum = MAX_DOT_SIZE;//最多10个
            }
            dotsLayout.setVisibility(View.VISIBLE);
            // Dots are rebuilt only when their count changes. Otherwise the existing dots keep
            // their current selection.
            if (dots == null || dots.length != dotsNum) {
                dotsLayout.removeAllViews();
                dots = new ImageView[dotsNum];
                // Each dot is a square 6 dp wide with 3 dp margins on both sides, so neighbouring
                // dots are 6 dp apart.
                int width = DensityUtil.dip2px(6.0F, activity);
                for (int i = 0; i < dotsNum; i++) {
                    ImageView dot = new ImageView(activity);
                    LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(width, width);
                    mlp.setMargins(width / 2, 0, width / 2, 0);
                    dot.setLayoutParams(mlp);
                    dots[i] = dot;
                    dotsLayout.addView(dot);
                    if (i == 0) {
                        dots[i].setBackgroundResource(R.drawable.recm_banner_dot_sel);
                    } else {
                        dots[i].setBackgroundResource(R.drawable.recm_banner_dot_nor);
                    }
                }
            }
        }
    }

    //请求轮播数据
    private void requestBanners(){
        // Without a programme there is no id to request, so nothing is sent.
        if (prog==null){
            return;
        }
        // The pending banner request is cancelled and replaced. onResponse matches responses
        // by request identity, so only the newest one is handled.
        cancelBannerRequest();
        bannerRequest = new BannerRequest(this, NumberUtils.parseInt(prog.prog_id));
        bannerRequest.execute(activity);
    }

    private void cancelBannerRequest(){
        if (bannerRequest != null) {
            bannerRequest.cancel();
            bannerRequest = null;
        }
    }

    /**
     * 加载更多
     *
     * @return 发起了加载更多请求时返回true
     */
    private boolean requestMoreTemplates() {
        // Returns false when there is no programme, no loaded result, or no further page. q_ then
        // calls recyclerView.b() instead of waiting for a response.
        if ((prog != null) && (templateListResult != null && templateListResult.hasMore())) {

            cancelLoadMoreRequest();

            // This asks for the page after mCurIndex with 20 items, the size of the first page in
            // requestTemplates.
            loadMoreRequest = new VideoTemplateRequest(VideoSampleFragment.this, templateListResult.mCurIndex + 1,
                    20, NumberUtils.parseInt(prog.prog_id),getCacheMode());
            loadMoreRequest.execute(activity);
            return true;
        } else {
            return false;
        }
    }

    private void cancelLoadMoreRequest() {
        if (loadMoreRequest != null) {
            loadMoreRequest.cancel();
            loadMoreRequest = null;
        }
    }

    /**
     * 构建空白页面
     */
    private void inflateEmptyView() {
        // A ViewStub can be inflated only once, so the stub reference is cleared after inflating.
        // Clicks on the empty view reach onClick, which calls refreshData.
        if (emptyView == null && failedViewStub != null) {
            emptyView = failedViewStub.inflate();
            emptyTextView = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            failedViewStub = null;
        }
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        if (refreshLayout != null) {
            // The empty state is hidden at once. 600 ms later autoRefresh starts the
            // pull-to-refresh, which leads to onRefreshBegin and new requests.
            showEmptyState(false, false);
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 600);
        }
    }

    private void requestTemplates(){
        // A null refreshLayout means createView has not run yet.
        if (prog==null||refreshLayout==null){
            return;
        }

        cancelRefreshRequest();
        // Always asks for page 0 with 20 items, replacing any pending refresh.
        refreshRequest = new VideoTemplateRequest(VideoSampleFragment.this, 0, 20,
                NumberUtils.parseInt(prog.prog_id),getCacheMode());

        refreshRequest.execute(activity);
    }

    private int getCacheMode(){
        // Returns 1000 on KitKat (API 19) and later, and 0 otherwise. Both template request
        // builders pass this value.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 1000 : 0;
    }

    //取消刷新请求
    private void cancelRefreshRequest(){
        if (refreshRequest!=null){
            refreshRequest.cancel();
            refreshRequest = null;
        }
    }

    //初始化轮播
    private void initBanner(){
        // Runs its body only once, because bannerLayout stays set afterwards.
        if (bannerLayout == null) {
            bannerLayout = bannerView.findViewById(R.id.banner_layout);
            bannerFlipper = (com.iflytek.ringdiyclient.commonlibrary.view.flipper.EnViewFlipper)
                    bannerLayout.findViewById(R.id.banner_flipper);
            //设置高度
            bannerHeight = (ScreenUtils.getScreenWidth(activity) * 45 / 108);
            bannerFlipper.getLayoutParams().height = bannerHeight;
            bannerFlipper.setOnFlipListener(this);
            bannerFlipper.setInAnimations(activity, R.anim.push_left_in, R.anim.push_right_in);
            bannerFlipper.setOutAnimations(activity, R.anim.push_left_out, R.anim.push_right_out);
            dotsLayout = (LinearLayout) bannerLayout.findViewById(R.id.banner_dots);
        }
    }

    private void startBannerFlipping(){
        if (bannerFlipper != null) {
            if (!bannerFlipper.isAutoFlipping()) {
                bannerFlipper.startAutoFlip();
            }
        }
    }

    private void stopBannerFlipping(){
        if (bannerFlipper != null) {
            if (bannerFlipper.isAutoFlipping()) {
                bannerFlipper.stopAutoFlip();
            }
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets up the two-column grid, the pull-to-refresh layout and the banner view. The
        // programme comes from the "prog" argument; when it is missing, each request method
        // returns early.
        rootView = inflater.inflate(R.layout.fragment_videosample, null);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xrecyclerview);
        StaggeredGridLayoutManager sGridMannager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(sGridMannager);
        recyclerView.setLoadingMoreEnabled(true);//可以加载更多
        recyclerView.setLoadingListener(this);
        // Offsets are in pixels: 2 px on each side, so two neighbouring columns are 4 px apart.
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(2);
        recyclerView.addItemDecoration(itemDecoration);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_web_view_frame);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(this);

        failedViewStub = (ViewStub) rootView.findViewById(R.id.query_failed_view_stub);

        bannerView = inflater.inflate(R.layout.video_sample_banner_layout,null);
        bannerView.setTag(R.id.banner_view_tag,"video_banner_view_tag");

        Bundle args = getArguments();
        if (args!=null){
            prog = (Prog) args.getSerializable("prog");
        }
        return rootView;
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            // Cached templates and banners are shown before the network data arrives. A banner
            // request and a delayed refresh follow whether or not the cache held anything.
            case 100010://加载缓存数据
                if (templateListResult!=null&&!templateListResult.isEmpty()){
                    showTemplates(templateListResult);
                }
                if (bannerResult!=null&&bannerResult.size()>0){
                    showBanners(bannerResult);
                }
                requestBanners();
                refreshData();
                break;
            case 100020:
                // Posted by showBannerList 5000 ms after a list of two or more banners is shown.
                startBannerFlipping();
                break;
        }
    }

    @Override
    public void onResponse(HttpResult result, int error) {
        if (result != null) {
            // Requests are compared by identity, so a result is handled only if its request is
            // still stored in one of the fields.
            if (result.getHttpRequest() == refreshRequest) {
                onTemplatesLoaded((VideoTemplateListResult) result, error);
            } else if (result.getHttpRequest() == loadMoreRequest) {
                onMoreTemplatesLoaded((VideoTemplateListResult) result, error);
            }else if (result.getHttpRequest() == bannerRequest){
                onBannersLoaded((Banners_qryResult) result, error);
            }
        }
    }

    @Override
    public void onItemClick(VideoTemplate template, int position) {
        if (template!=null){
            // The chosen template travels to VideoDetailActivity as the "video_template" extra.
            Intent intent = new Intent(activity, VideoDetailActivity.class);
            intent.putExtra("video_template",template);
            startActivityWithAnim(intent);
        }
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {

        // The banner and template requests are sent together. Each response is handled separately
        // in onResponse.
        requestBanners();

        requestTemplates();

    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        if (isVisible) {
            onFragmentShown();
        } else {
            onFragmentHidden();
        }
    }

    @Override
    public boolean onFlipItemClick(View view, int seletedIndex) {
        if (view!=null){
            // Returns true only when the tapped view carries a Banner tag, which openBanner then
            // opens.
            Object obj = view.getTag(R.id.banner_colres_tag);
            if (obj!=null&&obj instanceof Banner){
                openBanner((Banner) obj);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull is allowed only while the recycler view is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
    }



    @Override
    protected void onLoadData() {
        super.onLoadData();
        SpeakerCache.runInBackground(new Runnable() {
            @Override
            public void run() {
                // When there is no programme, message 100010 is never posted, so neither the
                // cached display nor the first refresh happens.
                if (prog!=null){
                    templateListResult = SpeakerCache.loadVideoTemplates(prog.prog_id);
                    bannerResult = SpeakerCache.loadBanners(NumberUtils.parseInt(prog.prog_id));
                    handler.sendEmptyMessage(100010);
                }
            }
        });
        onFragmentShown();
    }

    @Override
    public void onClick(View view) {
        if (view == emptyView){
            refreshData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-flipping restarts only when showBannerList posts message 100020 again.
        stopBannerFlipping();
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect,
                                   View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets the space on its left, right and bottom. Only adapter position 0
            // also gets it on top, so the item in the second column of the first row has no top
            // offset.
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            // Add top margin only for the first item
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }

    @Override
    public void q_() {
       // requestMoreTemplates returning false means no request was sent, so recyclerView.b() is
       // called straight away.
       if (!requestMoreTemplates()){//没有更多模版，则设置加载更多完成
            recyclerView.b();
        }
    }
}
