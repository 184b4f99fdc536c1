/*
 * Builds a scrollable strip of radio-button tabs and a view pager with one page per programme in
 * progs, and keeps the two in step in both directions. onLoadData reads cached audio and video
 * programmes on a background thread and posts message 100001. If the cache was empty,
 * handleMessage starts a type-1 server query. A successful type-1 response builds tabs and pages
 * and then chains a type-0 query, whose results are appended. Failures show an error view that can
 * be inflated once, and tapping that view retries the type-1 query.
 */
package com.iflytek.uvoice.res;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.MyFragmentPagerAdapter;
import com.iflytek.controlview.dialog.ConfirmDialogWithResult;
import com.iflytek.domain.bean.Prog;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.uvoice.helper.SpeakerCache;
import com.iflytek.uvoice.http.result.ProgQryResult;
import com.iflytek.uvoice.http.works.ProgQryRequest;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;

public class AudioTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, HttpResponseListener {
	/**
	 * Each tab's view id is its index into this list. It is replaced on the background thread in
	 * onLoadData and appended to in onResponse.
	 */
	private ArrayList<Prog> progs;
	private HorizontalScrollView tabScroll;
	private RadioGroup tabGroup;
	private ViewPager pager;
	private ViewStub failedViewStub;
	private View emptyView;
	private View contentView;
	private TextView emptyText;
	private ProgQryRequest progRequest;
	private MyFragmentPagerAdapter pagerAdapter;
	/**
	 * Pages handed to MyFragmentPagerAdapter. addFragments only appends to this list and never
	 * clears it.
	 */
	private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

	/**
	 * The previous request is cancelled and replaced first, so only the newest request passes the
	 * identity check in onResponse. Type 1 and type 0 are the two queries chained there.
	 */
	private void loadProgs(int type, boolean withDialog) {
		cancelProgRequest();
		progRequest = new ProgQryRequest(this, type);
		progRequest.execute(activity);
		if (withDialog) {
			// The type-0 follow-up query passes false, so the dialog opened for type 1 stays up
			// until the type-0 response or a failure dismisses it.
			showWaitDialog(true, -1, 0);
		}
	}

	private void initViews(View view) {
		contentView = view.findViewById(R.id.contentlayout);
		tabScroll = view.findViewById(R.id.tab_scroll);
		tabGroup = view.findViewById(R.id.tab_group);
		pager = view.findViewById(R.id.pager);

		pager.setOnPageChangeListener(this);
		// buildTabs gives each button its list index as view id, so the checked id is used
		// directly as the pager page index.
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				pager.setCurrentItem(checkedId);
			}
		});

		failedViewStub = view.findViewById(R.id.query_failed_view_stub);
	}

	/**
	 * When show is true, the error view is inflated on first use, given a network or no-resource
	 * message, and shown in place of the content. If the stub is missing, nothing changes.
	 */
	private void showError(boolean show, boolean isNetError) {
		if (show) {
			ensureEmptyView();
			if (emptyText != null && emptyView != null) {
				if (isNetError) {
					emptyText.setText(activity.getString(R.string.net_fail_tip));
				} else {
					emptyText.setText(activity.getString(R.string.no_resource_try_click_again));
				}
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

	/**
	 * Scrolls so the selected button's centre sits in the middle of the screen. Example: left 600
	 * and width 200 give a centre of 700; on a 1080-pixel screen the target is 700 - 540 = 160.
	 */
	private void scrollTabToIndex(int index) {
		if (activity != null && tabGroup != null && index >= 0 && index < tabGroup.getChildCount()) {
			RadioButton rb = (RadioButton) tabGroup.getChildAt(index);
			// Checking the button also fires the group listener, which moves the pager to the same
			// index.
			rb.setChecked(true);
			int left = rb.getLeft();
			int delta = rb.getMeasuredWidth() / 2 + left;// 选中项中心线x坐标
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;// 屏幕宽
			int target = delta - screenWidth / 2;// 滚去的x距离
			tabScroll.smoothScrollTo(target, 0);
		}
	}

	/**
	 * Returns for a null or empty list or an out-of-range start. Otherwise it creates one page per
	 * non-null programme from startPosition onward: a VideoSampleFragment for mType 1, a
	 * SampleFragment for anything else. Each page gets its programme under "prog".
	 */
	private void addFragments(int startPosition) {
		if (progs == null || progs.size() <= 0 || startPosition < 0 || startPosition >= progs.size()) {
			return;
		}
		Prog data = null;
		BaseFragment fragment = null;
		Bundle args = null;
		for (int i = startPosition, count = progs.size(); i < count; i++) {
			data = progs.get(i);
			if (data != null) {
				if (data.mType == 1) {
					fragment = new VideoSampleFragment();
				} else {
					fragment = new SampleFragment();
				}
				args = new Bundle();
				args.putSerializable("prog", data);
				fragment.setArguments(args);
				fragments.add(fragment);
			}
		}

		// Starting from 0, or with no adapter yet, a new adapter is built and set on the pager.
		// Otherwise the existing adapter is told that the list changed.
		if (startPosition == 0 || pagerAdapter == null) {
			pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments, "sample");
			pager.setAdapter(pagerAdapter);
		} else {
			pagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds every tab. If the measured text widths all fit on the screen, each tab gets a
	 * proportional share of the screen width. Example: widths 100, 200 and 300 on a 1080-pixel
	 * screen become 180, 360 and 540. If the total exceeds the screen, every tab stays
	 * WRAP_CONTENT and the strip scrolls.
	 */
	private void buildTabs() {
		if (progs == null) {
			return;
		}
		tabGroup.removeAllViews();
		// rb0 is never added to the group. It only supplies the padding and text paint used to
		// measure every tab.
		RadioButton rb0 = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.recommend_tab_rb, null);
		int paddingLeft = rb0.getPaddingLeft();
		int paddingRight = rb0.getPaddingRight();

		float[] widths;
		float totalWidth = 0;
		TextPaint paint = rb0.getPaint();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int tabsWidth = dm.widthPixels;
		int count = progs.size();

		widths = new float[count];
		for (int i = 0; i < count; i++) {
			// A null programme keeps width 0, so it gets a zero share of the screen.
			if (paint != null && progs.get(i) != null) {
				widths[i] = paint.measureText(progs.get(i).prog_name) + paddingLeft + paddingRight;
			}
			totalWidth += widths[i];
		}
		int width = RadioGroup.LayoutParams.WRAP_CONTENT;
		for (int i = 0; i < count; i++) {
			RadioButton rb = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.recommend_tab_rb, null);
			rb.setId(i);
			if (progs.get(i) != null) {
				rb.setText(progs.get(i).prog_name);
			}

			// totalWidth is fixed before this loop, so either every tab gets a proportional width
			// or none does.
			if (totalWidth <= tabsWidth) {
				width = (int) (widths[i] / totalWidth * tabsWidth);
			}
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.WRAP_CONTENT);
			if (i == 0) {
				rb.setChecked(true);
			}
			tabGroup.addView(rb, params);
		}

	}

	private void cancelProgRequest() {
		if (progRequest != null) {
			progRequest.cancel();
			progRequest = null;
		}
	}

	/**
	 * A ViewStub can be inflated only once. Clearing the stub after inflating makes later calls
	 * reuse emptyView.
	 */
	private void ensureEmptyView() {
		if (emptyView == null && failedViewStub != null) {
			emptyView = failedViewStub.inflate();
			emptyText = emptyView.findViewById(R.id.empty_image);
			emptyView.setOnClickListener(this);
			failedViewStub = null;
		}
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.audio_tab_layout, null);
		initViews(v);
		Log.e("",  "RecommendTab createView");
		return v;
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case 100001:
			if (progs == null || progs.size() <= 0) {
				loadProgs(1, true);
			} else {
				buildTabs();
				addFragments(0);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onResponse(HttpResult response, int errorType) {
		if (response == null) {
			dismissWaitDialog();
		} else if (response.getHttpRequest() == progRequest) {
			if (errorType == 1) {
				dismissWaitDialog();
				if (progs == null || progs.isEmpty()) {
					showError(true, true);
				}
			} else if (errorType == 2) {
				dismissWaitDialog();
				if (progs == null || progs.isEmpty()) {
					showError(true, true);
				}
			} else {
				ProgQryResult progResult = (ProgQryResult) response;
				if (progResult.requestSuccess() && progResult.size() > 0) {
					showError(false, false);
					if (progs == null) {
						progs = new ArrayList<Prog>();
					}
					if (progRequest.queryType == 1) {
						progs.addAll(progResult.progs);
						buildTabs();
						addFragments(0);
						// This cancels and replaces progRequest, which is the request whose
						// response is being handled. Later checks see the new type-0 request.
						loadProgs(0, false);
					} else if (progRequest.queryType == 0) {
						dismissWaitDialog();
						progs.addAll(progResult.progs);
						buildTabs();
						addFragments(1);
					}
				} else {
					dismissWaitDialog();
					if (progs == null || progs.isEmpty()) {
						showError(true, true);
					}
				}
			}
		}
	}

	@Override
	protected void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		if (visible) {
			onFragmentShown();
		} else {
			onFragmentHidden();
		}
	}

	@Override
	protected void onLoadData() {
		// The list is filled off the UI path, and message 100001 hands the UI work to
		// handleMessage.
		SpeakerCache.runInBackground(new Runnable() {
			@Override
			public void run() {
				// Audio programmes are added before video ones, so tab order follows that.
				progs = new ArrayList<Prog>();
				ProgQryResult audioResult = SpeakerCache.getAudioProgs();
				if (audioResult != null && audioResult.size() > 0) {
					progs.addAll(audioResult.progs);
				}
				ProgQryResult videoResult = SpeakerCache.getVideoProgs();
				if (videoResult != null && videoResult.size() > 0) {
					progs.addAll(videoResult.progs);
				}
				handler.sendEmptyMessage(100001);

			}
		});
		onFragmentShown();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Dialog id 0 cancels the pending programme query; other ids are ignored.
		switch (((ConfirmDialogWithResult) dialog).getDialogId()) {
		case 0:
			cancelProgRequest();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the error view retries the type-1 query with a wait dialog.
		if (v == emptyView) {
			loadProgs(1, true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		scrollTabToIndex(position);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("",  "RecommendTab onResume");
		if (progs != null && progs.size() <= 0) {

		}
	}
}
