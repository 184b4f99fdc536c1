/*
 * Loads background-music categories, shows them as radio-button tabs over a ViewPager with one
 * BgMusicFragment per category, and chooses the starting tab. loadData reads cached categories off
 * the main thread and posts 1501. handleMessage then builds from the cache or requests the
 * categories from the network, and a successful response builds the same way and updates the
 * cache. Tabs and pages follow each other: checking a radio moves the pager to its id, and a page
 * change checks that radio and scrolls it toward the centre. buildTabs first inserts a "-1"
 * category at index 0, and createFragments runs after it, so that category also gets a page.
 */
package com.iflytek.uvoice.create;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.iflytek.common.util.StringUtils;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonactivity.BaseViewEntity;
import com.iflytek.commonactivity.MyFragmentPagerAdapter;
import com.iflytek.controlview.dialog.ConfirmDialogWithResult;
import com.iflytek.domain.bean.Category;
import com.iflytek.domain.bean.Prog;
import com.iflytek.uvoice.helper.SpeakerCache;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.CategoryQryResult;
import com.iflytek.uvoice.http.works.CategoryRequest;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;

public class BgMusicSelectViewEntity extends BaseViewEntity implements ViewPager.OnPageChangeListener, View.OnClickListener, HttpResponseListener {

	private View tabLayout;
	private HorizontalScrollView tabScroll;
	private RadioGroup tabGroup;
	private ViewPager pager;
	private MyFragmentPagerAdapter pagerAdapter;

	private ViewStub failedViewStub;
	private TextView failedText;
	private View failedView;

	private CategoryQryResult categoryResult;
	private CategoryRequest categoryRequest;
	/**
	 * Filled by createFragments and handed to pagerAdapter as its page list.
	 */
	private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

	private Prog prog;
	/**
	 * The category passed in the intent; selectInitialTab tries to open its tab first.
	 */
	private Category category;

	public BgMusicSelectViewEntity(Context context,
			Application application, AnimationActivity activity, Prog prog,
			Category category) {
		super(context, application, activity);
		this.prog = prog;
		this.category = category;
	}

	@Override
	protected View createView() {
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.bgmusic_select_layout, null);
		initViews(rootView);
		return rootView;
	}

	@Override
	public CharSequence getTitle() {
		return "背景音乐";
	}

	@Override
	protected void loadData() {
		SpeakerCache.runInBackground(new Runnable() {

			@Override
			public void run() {
				categoryResult = SpeakerCache.getCategories();
				handler.sendEmptyMessage(1501);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
			// Posted by loadData after the cache read; an empty or missing cache falls back to the
			// network.
			case 1501:
				if (categoryResult != null && categoryResult.size() > 0) {
					buildTabs();
					createFragments(0);
					selectInitialTab();
				} else {
					loadCategories();
				}
				break;
			// Carries a tab index in arg1 and is posted by selectInitialTab, so the selection runs
			// in a later message than the one that added the tabs.
			case 1502:
				selectTab(msg.arg1);
				break;
			default:
				break;
		}
	}

	@Override
	public void onResponse(HttpResult httpResult, int errorCode) {
		// The loading indicator is dismissed before the request check, so even an unmatched result
		// hides it.
		dismissLoading();

		if (httpResult == null || httpResult.getHttpRequest() != categoryRequest) {
			return;
		}
		// Codes 1 and 2 both show the failure view with the network-error text.
		if (errorCode == 1) {
			updateFailedView(true, true);
			return;
		}
		if (errorCode == 2) {
			updateFailedView(true, true);
			return;
		}
		CategoryQryResult tempCategoryQryResult = (CategoryQryResult) httpResult;
		if (tempCategoryQryResult.requestSuccess()) {
			// resultToSave is filled before buildTabs inserts the "-1" category into
			// categoryResult.categories; on an empty but successful reply it is saved with nothing
			// added.
			CategoryQryResult resultToSave = new CategoryQryResult();
			if (tempCategoryQryResult.size() > 0) {
				updateFailedView(false, false);
				this.categoryResult = tempCategoryQryResult;
				resultToSave.merge(this.categoryResult);
				resultToSave.addList(this.categoryResult.categories);
				buildTabs();
				createFragments(0);
				selectInitialTab();
			} else {
				updateFailedView(true, false);
			}
			SpeakerCache.saveCategories(resultToSave);
		} else {
			updateFailedView(true, false);
		}
	}

	@Override
	public void onDialogResult(ConfirmDialogWithResult dlg, int result) {

	}

	@Override
	public void onResume() {
		super.onResume();
		if (categoryResult != null && categoryResult.size() <= 0) {
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	/**
	 * Shows the failure view in place of the tab row, inflating it on first use, or hides it
	 * again.
	 */
	private void updateFailedView(boolean isShow, boolean isNetError) {
		if (isShow) {
			inflateFailedView();
			if (failedText != null && failedView != null) {
				if (isNetError) {
					failedText.setText(activity.getString(R.string.net_fail_tip));
				} else {
					failedText.setText(activity.getString(R.string.no_resource_try_click_again));
				}
				tabLayout.setVisibility(View.GONE);
				failedView.setVisibility(View.VISIBLE);
			}
		} else {
			tabLayout.setVisibility(View.VISIBLE);
			if (failedView != null) {
				failedView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	private void initViews(View rootView) {
		tabLayout = rootView.findViewById(R.id.tab_layout);
		tabScroll = (HorizontalScrollView) rootView.findViewById(R.id.tab_scroll);
		tabGroup = (RadioGroup) rootView.findViewById(R.id.tab_group);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		pager.setOnPageChangeListener(this);

		// buildTabs sets each radio's id to its index, so checkedID is used directly as the pager
		// position.
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedID) {
				pager.setCurrentItem(checkedID);
			}
		});

		failedViewStub = (ViewStub) rootView.findViewById(R.id.query_failed_view_stub);
	}

	private void selectTab(int id) {
		if (activity == null || tabGroup == null || id < 0 || id >= tabGroup.getChildCount()) {
			// 越界检测
			return;
		}
		RadioButton radio = (RadioButton) tabGroup.getChildAt(id);
		radio.setChecked(true);
		int radioLeft = radio.getLeft();
		int radioWidth = radio.getMeasuredWidth();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int windowWidth = metrics.widthPixels;
		// Centres the radio on screen: left 400, width 120 and a 1080-pixel screen give 400 + 60 -
		// 540 = -80.
		int targetScrollX = radioLeft + radioWidth / 2 - windowWidth / 2;
		tabScroll.smoothScrollTo(targetScrollX, 0);
	}

	/**
	 * Builds one fragment per category from start onward. Start 0 creates and sets a new pager
	 * adapter; a later start appends and notifies the existing one.
	 */
	private void createFragments(int start) {
		if (categoryResult == null || categoryResult.size() <= 0
				|| start < 0 || start >= categoryResult.size()) {
			// 防越界
			return;
		}
		int size = categoryResult.size();
		for (int i = start; i < size; i++) {
			Category category = categoryResult.get(i);
			if (category == null) {
				continue;
			}
			BgMusicFragment fragment = new BgMusicFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("category", category);
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}

		if (start != 0 && pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		} else {
			pagerAdapter = new MyFragmentPagerAdapter(activity.getSupportFragmentManager(), fragments, "bgmusic");
			pager.setAdapter(pagerAdapter);
		}
	}

	private void buildTabs() {
		if (categoryResult == null || categoryResult.size() <= 0) {
			return;
		}

		// The "-1" category goes in first, so it becomes tab 0 and page 0.
		Category category = new Category();
		category.category_id = "-1";
		category.category_name = "常用";
		categoryResult.categories.add(0, category);
		tabGroup.removeAllViews();

		// This radio is never added; it only supplies the padding and paint used to measure text.
		RadioButton radioButton = (RadioButton) LayoutInflater
				.from(activity).inflate(R.layout.bgmusic_tab_rb, null);
		int left_padding = radioButton.getPaddingLeft();
		int right_padding = radioButton.getPaddingRight();
		TextPaint paint = radioButton.getPaint();

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int windowWidth = metrics.widthPixels;

		int size = categoryResult.size();
		float[] widths = new float[size];

		float sumWidth = 0;
		for (int i = 0; i < size; i++) {
			if (paint != null && categoryResult.get(i) != null) {
				// A tab's natural width is its text width plus left and right padding; a null
				// category counts as 0.
				widths[i] = paint.measureText(categoryResult.get(i).getCategory_name())
						+ left_padding + right_padding;
			}
			sumWidth += widths[i];
		}

		int radioWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
		for (int i = 0; i < size; i++) {
			radioButton = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.bgmusic_tab_rb, null);
			// The id is the index, which onCheckedChanged and selectTab rely on.
			radioButton.setId(i);
			if (categoryResult.get(i) != null) {
				radioButton.setText(categoryResult.get(i).category_name);
			}
			// When all tabs fit, each gets a share of the screen in proportion to its natural
			// width: widths 100 and 200 on 1080 pixels become 360 and 720. Otherwise every tab
			// keeps WRAP_CONTENT and the row scrolls.
			if (sumWidth <= windowWidth) {
				radioWidth = (int) ((widths[i] / sumWidth) * windowWidth);
			}
			RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(radioWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			tabGroup.addView(radioButton, param);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == failedView) {
			loadCategories();
		}
	}

	private void inflateFailedView() {
		// Inflates the stub once and drops it, since a ViewStub cannot be inflated twice; clicking
		// the view retries loadCategories.
		if (failedView == null && failedViewStub != null) {
			failedView = failedViewStub.inflate();
			failedText = (TextView) failedView.findViewById(R.id.empty_image);
			failedView.setOnClickListener(this);
			failedViewStub = null;
		}
	}

	private void loadCategories() {
		// Any earlier request is cancelled so that only the newest one matches in onResponse.
		cancelCategoryRequest();
		categoryRequest = new CategoryRequest(this, "4", null);
		categoryRequest.execute(context);
		showLoading(-1, true, 0);
	}

	private void cancelCategoryRequest() {
		if (categoryRequest != null) {
			categoryRequest.cancel();
			categoryRequest = null;
		}
	}

	private void selectInitialTab() {
		// The intent's category wins first: its tab is found by id and selected through a 1502
		// message.
		if (category != null && StringUtils.isNotEmpty(category.category_id)) {
			if (categoryResult != null && categoryResult.size() > 0) {
				int size = categoryResult.size();
				for (int i = 0; i < size; i++) {
					Category category = categoryResult.get(i);
					if (this.category.category_id.equals(category.category_id)) {
						handler.sendMessage(handler.obtainMessage(1502, i, 0));
						return;
					}
				}
			}
		}

		if (prog != null && StringUtils.isNotEmpty(prog.prog_name)
				&& categoryResult != null && categoryResult.size() > 0) {
			// The programme name picks a tab only when the cached "-1" list holds at most one
			// entry, as when it holds only the row BgMusicFragment seeds; the match is by category
			// name.
			Bgmusics_qry_by_categResult bgMusicResult = SpeakerCache.getBgMusics("-1");
			if (bgMusicResult == null || bgMusicResult.size() <= 1) {
				int size = categoryResult.size();
				for (int i = 0; i < size; i++) {
					Category category = categoryResult.get(i);
					if (prog.prog_name.equals(category.category_name)) {
						handler.sendMessage(handler.obtainMessage(1502, i, 0));
						return;
					}
				}
			}
		} else {
			// With no usable programme name, the first tab is selected directly.
			selectTab(0);
			return;
		}
		selectTab(0);
	}
}
