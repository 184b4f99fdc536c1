/*
 * Builds the video tab: a horizontally scrolling row of radio buttons, one per programme, linked
 * to a ViewPager of VideoSampleFragments built from the same programme list. onLoadData reads
 * cached programmes through SpeakerCache.runInBackground and posts message 100001. handleMessage
 * then builds the tabs and pages from the cache, or requests the list from the network when the
 * cache is empty. A successful response rebuilds the tabs and pages and updates the cache; a
 * failure shows an empty view, and clicking it retries. Checking a button moves the pager, and a
 * page change checks the matching button and scrolls it toward the screen centre.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iflytek.common.util.DensityUtil;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.MyFragmentPagerAdapter;
import com.iflytek.commonbizhelper.StatisticsHelper;
import com.iflytek.domain.bean.Prog;
import com.iflytek.uvoice.helper.SpeakerCache;
import com.iflytek.uvoice.http.result.ProgQryResult;
import com.iflytek.uvoice.http.works.ProgQryRequest;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;

/**
 * 视频tab的fragment
 */
public class VideoTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, HttpResponseListener{

    private View rootView = null;

    //ViewPager
    private ViewPager viewPager;

    //分区view
    private View contentView;

    //可滑动的tab
    private HorizontalScrollView horizontalScrollView;

    private RadioGroup radioGroup;

    private ViewStub failedViewStub;

    private TextView emptyTextView;

    private View emptyView;

    //自定义客服入口
    private View customerServiceView;

    //栏目信息
    private ArrayList<Prog> progs;

    private MyFragmentPagerAdapter pagerAdapter;

    private ProgQryRequest progRequest;

    /**
     * Pages handed to the pager adapter. addProgFragments appends to this list.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Checking the button here fires onCheckedChanged, which sets the pager to the page that
        // is already current.
        scrollToTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        // A click on the empty view retries the programme request. The customer-service entry
        // opens a dialog and logs an event.
        if (view == emptyView){
            requestProgs();
        }else if (view == customerServiceView){
            CustomerServiceDialog dialog = new CustomerServiceDialog(activity);
            dialog.show();
            StatisticsHelper.logEvent(activity, "video_customer_service_click");
        }
    }

    private void showEmptyState(boolean showEmptyState, boolean isNetError) {
        if (showEmptyState) {
            inflateEmptyView();
            if (emptyTextView != null && emptyView != null) {
                if (isNetError) {
                    emptyTextView.setText(activity.getString(R.string.net_fail_tip));
                } else {
                    emptyTextView.setText(activity.getString(R.string.no_resource_try_click_again));
                }

                // The whole tab and pager area is swapped out for the empty view.
                contentView.setVisibility(View.GONE);

                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            contentView.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    //向viewpager添加栏目样片fragment
    private void addProgFragments(int startIndex){
        if (progs!=null&&progs.size()>0){
            // A start index outside the programme list adds nothing.
            if (startIndex<0||startIndex>=progs.size()){
                return;
            }
            int psize = progs.size();
            Prog tempProg;
            VideoSampleFragment videoSampleFragment;
            Bundle args;
            for (int i = startIndex;i < psize;i++){//创建栏目样片fragment
                tempProg = progs.get(i);
                // Null programmes get no page.
                if (tempProg!=null){
                    videoSampleFragment = new VideoSampleFragment();
                    args = new Bundle();
                    args.putSerializable("prog", tempProg);
                    videoSampleFragment.setArguments(args);
                    fragments.add(videoSampleFragment);
                }
            }
            // A new adapter is built when starting from index 0 or when none exists. Otherwise the
            // existing adapter is only notified.
            if (startIndex==0||pagerAdapter==null){
                pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments, "videotab");
                viewPager.setAdapter(pagerAdapter);
            }else {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    //滚动tab
    private void scrollToTab(int position) {
        // Returns early before the views exist or after the fragment has no activity.
        if (activity == null || radioGroup == null) {
            return;
        }

        if (position < 0 || position >= radioGroup.getChildCount()) {
            return;
        }

        RadioButton rb = (RadioButton) radioGroup.getChildAt(position);
        // Checking the button fires onCheckedChanged, so it also selects the matching page.
        rb.setChecked(true);

        int left = rb.getLeft();
        int w = rb.getMeasuredWidth();

        DisplayMetrics dm = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;

        // 计算左滑的宽度
        int comp = left + w / 2 - screenWidth / 2;

        this.horizontalScrollView.smoothScrollTo(comp, 0);

    }

    private void initViews(){
        customerServiceView = rootView.findViewById(R.id.rl_service);
        customerServiceView.setOnClickListener(this);
        contentView = rootView.findViewById(R.id.contentlayout);
        horizontalScrollView = (HorizontalScrollView) rootView.findViewById(R.id.horscrollview);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        failedViewStub = (ViewStub) rootView.findViewById(R.id.query_failed_view_stub);

        viewPager.setOnPageChangeListener(this);
        radioGroup.setOnCheckedChangeListener(this);
    }

    private void buildTabButtons(){
        if (progs!=null){
            radioGroup.removeAllViews();
            // A template button is inflated only to read its padding and text paint, so each
            // label's full width can be measured.
            RadioButton baseRb = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.recommend_tab_rb, null);
            int pl = baseRb.getPaddingLeft();
            int pr = baseRb.getPaddingRight();

            //得到模板Button的TextPaint
            TextPaint tp = baseRb.getPaint();

            //得到屏幕宽度
            DisplayMetrics dm = new DisplayMetrics();

            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            int screenWidth = dm.widthPixels;
            // The available width tw is the screen width minus 43 dp.
            final int MAGIC_WIDTH = DensityUtil.dip2px(43.0F, activity);
            int tw = screenWidth - MAGIC_WIDTH;

            int psize = progs.size();

            float[] textWidths = new float[psize];
            float totalWidth = 0;
            for (int i=0; i<psize; i++){
                // A null programme keeps a width of 0 but still counts toward the button total.
                if (tp!=null&&progs.get(i)!=null){
                    textWidths[i] = pl + tp.measureText(progs.get(i).prog_name) + pr;
                }
                totalWidth += textWidths[i];
            }

            int button_width = ViewGroup.LayoutParams.WRAP_CONTENT;

            RadioButton tempRb;
            for (int i=0;i<psize;i++){
                tempRb = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.recommend_tab_rb, null);
                // The button id equals its position, and onCheckedChanged uses it directly as the
                // page index.
                tempRb.setId(i);
                if (progs.get(i)!=null){
                    tempRb.setText(progs.get(i).prog_name);
                }

                if (totalWidth>tw) {//总宽度超出可用宽度，按内容自适应
                    button_width = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {//按文字宽度比例分配可用宽度
                    // When the labels fit, tw is shared in proportion to label width. For example,
                    // with tw 1000 and widths 100, 150 and 250 (total 500), the buttons get 200,
                    // 300 and 500 px.
                    button_width = (int) (textWidths[i] / totalWidth * tw);
                }

                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(button_width,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                radioGroup.addView(tempRb, lp);
            }
        }
    }

    /**
     * 构建空白页面
     */
    private void inflateEmptyView() {
        // The stub can inflate only once, so it is cleared afterwards. The empty view's clicks go
        // to onClick, which retries the request.
        if (emptyView == null && failedViewStub != null) {
            emptyView = failedViewStub.inflate();
            emptyTextView = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            failedViewStub = null;
        }
    }

    private void requestProgs(){
        // An earlier request is cancelled so the identity check in onResponse accepts only
        // this one. The loading view stays until a response arrives.
        cancelProgRequest();
        progRequest = new ProgQryRequest(this, 1);
        progRequest.execute(activity);
        showWaitDialog(true, -1, 0);
    }

    //取消栏目请求
    private void cancelProgRequest(){
        if (progRequest!=null){
            progRequest.cancel();
            progRequest = null;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_videotab, null);
        initViews();
        return rootView;
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what){
            // Cached programmes are used when present. Otherwise the list is requested from the
            // network.
            case 100001:
                if (progs!=null&&!progs.isEmpty()){
                    buildTabButtons();
                    addProgFragments(0);
                    scrollToTab(0);
                }else {
                    requestProgs();
                }
                break;
        }
    }

    @Override
    public void onResponse(HttpResult result, int error) {
        // The wait dialog is closed before the identity check, so any response, even a stale one,
        // closes it.
        dismissWaitDialog();
        if (result != null && result.getHttpRequest() == progRequest) {
            if (error == 1) { //网络异常
                showEmptyState(true, true);
            } else if (error == 2) { //网络超时
                showEmptyState(true, true);
            } else {
                ProgQryResult progQryResult = (ProgQryResult) result;
                // Programmes are accepted only for a successful result with at least one entry. A
                // successful empty result shows the empty state with the no-resource message
                // instead of the network one.
                if (progQryResult.requestSuccess() && progQryResult.size() > 0) {
                    showEmptyState(false, false);
                    progs = progQryResult.progs;

                    buildTabButtons();
                    addProgFragments(0);
                    scrollToTab(0);

                    //更新缓存
                    SpeakerCache.saveProgs(progQryResult);
                } else {
                    showEmptyState(true, false);
                }
            }
        }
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
    protected void onLoadData() {
        super.onLoadData();
        SpeakerCache.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The message is posted even when the cache is empty, so handleMessage can fall
                // back to the network request.
                ProgQryResult result = SpeakerCache.getVideoProgs();
                if (result != null && result.size() > 0) {
                    progs = result.progs;
                }
                handler.sendEmptyMessage(100001);
            }
        });
        onFragmentShown();
    }

    //点击了radiobutton
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is the button's position, set in buildTabButtons.
        viewPager.setCurrentItem(checkedId);
    }
}
