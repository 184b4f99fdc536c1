/*
 * Runs the home screen: a pager with two pages (AudioTabFragment at index 0, MineTabFragment at
 * index 1), bottom tab labels that switch between them, and a create label and button that open
 * CreateWorkActivity. onCreate sizes the icons, builds the views and then the pages, starts user
 * and work sync for a logged-in user, runs the update check, starts push and UVoiceService, and
 * registers a local synth receiver. The receiver, selectTab and onResume share AppFlags and
 * currentTab to drive the new-message badge, which is shown when new works are flagged and tab 1
 * is not in front. A second back press within 3 seconds stops the service and finishes.
 */
package com.iflytek.uvoice.res;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.iflytek.base.event.EventBusWrapper;
import com.iflytek.base.event.SynthEvent;
import com.iflytek.common.config.AppConfigManager;
import com.iflytek.common.util.DensityUtil;
import com.iflytek.common.util.PreferenceHelper;
import com.iflytek.base.utils.ServiceUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.update.UpdateChecker;
import com.iflytek.controlview.NoScrollViewPager;
import com.iflytek.domain.session.UserSession;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.helper.AppFlags;
import com.iflytek.uvoice.helper.LoadingDialog;
import com.iflytek.uvoice.push.PushConfig;
import com.iflytek.uvoice.res.adapter.HomeTabAdapter;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.MineTabFragment;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;
import java.util.List;

public class HometabActivity extends AnimationActivity implements ViewPager.OnPageChangeListener,View.OnClickListener,BaseFragment.FragmentListener {
	//标签页
	private TextView[] tabTextViews = new TextView[4];
	//创建发布作品标签文本
	private TextView createTabView;
	//创建发布作品按钮
	private View createButton;
	//底部分割线
	private View bottomLine;
	
	/************************************** Fragment ***************************************/
	//主页中的多Tab fragment组合
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	//多Tab ViewPager
	private NoScrollViewPager homeViewPager;
	//fragment 管理类
	private FragmentManager fragmentManager;
	//当前tab索引
	private int currentTab = -1;
	//每个tab标签的高亮颜色
	private int selectedColor;
	//未选中时每个tab标签的文本颜色
	private ColorStateList tabTextColor = null;
	//tab标签资源图标资源大小(顶部图标)
	private int iconSize = 0;
	/**************************************************************************************/
	
	private View newMsgView;
	private SynthSuccessReceiver synthReceiver;
	
	/**
	 * Sets the AppFlags field for whichever of the two synth actions arrives. It shows the badge
	 * unless tab 1 is current, so a result that lands while the user is on that tab shows no
	 * badge. Other actions change nothing.
	 */
	private class SynthSuccessReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null) {
				if(intent.getAction().equals("action_video_synth_success")) {
					AppFlags.getInstance().newVideoWorks = true;
					if(currentTab != 1) {
						newMsgView.setVisibility(View.VISIBLE);
					}
				} else if(intent.getAction().equals("action_audio_synth_success")) {
					AppFlags.getInstance().newAudioWorks = true;
					if(currentTab != 1) {
						newMsgView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
	}
	
	/**
	 * 切换到指定Tab
	 */
	private boolean selectTab(int newTab) {
		// Leaving for tab 1 always hides the badge, even when tab 1 is already current. Returns
		// true only when the index changed and the pager exists. Example: currentTab 0,
		// selectTab(1) hides the badge, moves the pager without animation, restyles and returns
		// true; a second selectTab(1) returns false.
		if(newTab == 1) {
			newMsgView.setVisibility(View.GONE);
		}
		if(currentTab != newTab) {
			if(AppFlags.getInstance().newAudioWorks || AppFlags.getInstance().hasNewVideoWorks()) {
				if(newTab != 1) {
					newMsgView.setVisibility(View.VISIBLE);
				}
			}
			// currentTab is stored before the pager check, so the index changes even when the
			// pager is missing and false is returned. The pager's onPageSelected callback then
			// writes the same index and style again.
			currentTab = newTab;
			if(homeViewPager != null) {
				homeViewPager.setCurrentItem(currentTab, false);
				updateTabStyle(newTab);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 更新Tab的图标和文本颜色
	 * @param selectedTab 选中的tab索引
	 */
	private void updateTabStyle(int selectedTab){
		// Only indices 0 to 3 are styled; anything else, such as the initial -1, leaves the labels
		// as they are.
		if (selectedTab < 0 || selectedTab > 3)
			return;
		// The highlight color and the normal color list are loaded on first use and cached in
		// fields. A selectedColor of 0 means it has not been loaded yet.
		if(selectedColor ==0)
			selectedColor = this.getResources().getColor(R.color.client_color);
		
		// The two arrays run in parallel by tab index, giving the normal and the selected icon for
		// each label.
		final int[] bottomIcons = { R.drawable.tab_1, R.drawable.tab_4, R.drawable.tab_3,R.drawable.tab_4 };
		final int[] selectedBottomIcons = { R.drawable.tab_1_select, R.drawable.tab_4_select, R.drawable.tab_3_select,R.drawable.tab_4_select };
		
		if(tabTextColor == null)
			tabTextColor = this.getResources().getColorStateList(R.color.tab_text_color);

		int len = bottomIcons.length;
		for (int i = 0; i < len; i++) {
			// Only labels 0 and 1 are restyled, matching the two pages; the loop stops once i
			// reaches 2.
			if(i > 1){
				break;
			}
			if (selectedTab == i) {
				Drawable drawable = getResources().getDrawable(selectedBottomIcons[i]);
				if (drawable != null) {
					// setCompoundDrawables draws with the drawable's own bounds, so each icon is
					// first sized to an iconSize square. iconSize must already be set in onCreate.
					drawable.setBounds(0, 0, iconSize, iconSize);
					tabTextViews[i].setCompoundDrawables(null, drawable, null, null);
				}
				tabTextViews[i].setTextColor(selectedColor);
			} else {
				Drawable drawable = getResources().getDrawable(bottomIcons[i]);
				if (drawable != null) {
					drawable.setBounds(0, 0, iconSize, iconSize);
					tabTextViews[i].setCompoundDrawables(null, drawable, null, null);
				}
				tabTextViews[i].setTextColor(tabTextColor);
			}
		}
	}

	private View audioTipView;
	private View serviceTipView;
	private EventBusWrapper eventBus;

	private void initViews() {
		audioTipView = findViewById(R.id.rl_audio_tip);
		serviceTipView = findViewById(R.id.rl_service_tip);

		audioTipView.setOnClickListener(this);
		serviceTipView.setOnClickListener(this);

		// tab相关
		homeViewPager = (NoScrollViewPager)findViewById(R.id.home_tab_viewpager);
		// The activity receives page changes through onPageSelected, which keeps currentTab and
		// the label styles in step with the pager.
		homeViewPager.setOnPageChangeListener(this);
		homeViewPager.setNoScroll(true);
		
		tabTextViews[0] = (TextView)findViewById(R.id.tab_1_tx);
		tabTextViews[1] = (TextView)findViewById(R.id.tab_4_tx);
		tabTextViews[2] = (TextView)findViewById(R.id.tab_3_tx);
		tabTextViews[3] = (TextView)findViewById(R.id.tab_4_tx);
		
		createTabView = (TextView)findViewById(R.id.tab_create);
		createButton = findViewById(R.id.create_btn);
		newMsgView = findViewById(R.id.tab_4_newmsg);
		
		for(int i = 0; i < tabTextViews.length; i ++){
			tabTextViews[i].setOnClickListener(this);
		}
		createTabView.setOnClickListener(this);
		createButton.setOnClickListener(this);
		bottomLine = findViewById(R.id.bottom_line);
		
		// Uses iconSize, so onCreate must compute it before calling initViews.
		Drawable drawable = getResources().getDrawable(R.drawable.tab_3);
		drawable.setBounds(0, 0, iconSize, iconSize);
		createTabView.setCompoundDrawables(null, drawable, null, null);
	}
	
	/**
	 * 初始化主页界面中，各个子界面
	 */
	private void initFragments(){
		// The list index is the page index, and selectTab, currentTab and the label styles all
		// rely on it.
		fragments.add(0, new AudioTabFragment());
		fragments.add(1, new MineTabFragment());
		
		fragmentManager = getSupportFragmentManager();
		homeViewPager.setAdapter(new HomeTabAdapter(fragmentManager, fragments));
		// A limit of 3 is more than the two pages need, so both fragments stay alive while the
		// user switches tabs.
		homeViewPager.setOffscreenPageLimit(3);
		
		// Set directly rather than through selectTab, so the badge logic does not run during
		// creation; onResume sets the badge afterwards.
		currentTab = 0;
		updateTabStyle(currentTab);
		homeViewPager.setCurrentItem(currentTab);
		
		for(BaseFragment fragment : fragments){
			fragment.setFragmentListener(this);
		}
	}
	
	@Override
	public void attachHost(BaseFragment fragment) {
	}

	@Override
	public void detachHost(BaseFragment fragment) {
	}

	/**
	 * 退出程序
	 */
	private void exitApp(){
		stopService(new Intent(this, UVoiceService.class));
		finish();
	}

	private void hideServiceTip() {
		serviceTipView.setVisibility(View.GONE);
	}

	private void dismissAudioTip() {
		audioTipView.setVisibility(View.GONE);
		// Dismissing the audio tip saves false under key_service_tip in the video_service_tip
		// preferences and then reveals the service tip. hideServiceTip only hides that tip and
		// saves nothing.
		PreferenceHelper.getPreferences(this, "video_service_tip").edit().putBoolean("key_service_tip", false).apply();
		
		serviceTipView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if(v == tabTextViews[0]){
			selectTab(0);
		}else if(v == tabTextViews[1]){
			selectTab(1);
		}else if(v == tabTextViews[2]){
			selectTab(2);
		}else if(v == tabTextViews[3]){
			selectTab(1);
		}else if(v == createTabView || v == createButton){
			openCreateWork();
		}else if(v == audioTipView){
			dismissAudioTip();
		}else if(v == serviceTipView){
			hideServiceTip();
		}
	}

	private void openCreateWork() {
		Intent intent = new Intent(this, CreateWorkActivity.class);
		// The new screen receives fromtype 1; it opens with a push-down-in and push-up-out
		// animation.
		intent.putExtra("fromtype", 1);
		startActivityForResultWithAnim(intent, 1, R.anim.push_down_in, R.anim.push_up_out);
	}

	/**
	 * The starting value of -1 makes the first press's delta far larger than 3000 ms, so the first
	 * press always shows the toast.
	 */
	private long lastBackPressTime = -1;

	// 3秒内再次调用时退出程序，否则提示
	private void handleBackPress() {
		long now = System.currentTimeMillis();
		long delTime = now - lastBackPressTime;
		// Example: a press at 10000 ms is recorded; a press at 12500 gives a delta of 2500 and
		// exits. A press at 14000 instead gives 4000, shows the toast again and starts a new
		// window.
		if (delTime <= 3 * 1000L) {
			exitApp();
			return;
		}
		lastBackPressTime = now;
		showToast(String.format(getString(R.string.press_back_exit),getString(R.string.app_name)));
	}

	@Override
	public void onBackPressed() {
		handleBackPress();
	}

	public void onTabChanged() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_tab_activity_layout);
		// Computed first because initViews and updateTabStyle size every tab icon with it.
		iconSize = DensityUtil.dip2px(26f, this);
		
		// Views must exist before initFragments, which uses the pager and calls updateTabStyle on
		// the labels.
		initViews();
		initFragments();
		
		// User and work sync start only for a logged-in session; UVoiceService itself is started
		// below either way.
		if (UserSession.getInstance().isLogin()){
			UVoiceService.startUserSync(this);
			UVoiceService.startWorkSync(this);
		}
		
		showStartupDialog();
		
		initPush();

		UVoiceService.start(this, null);
		
		// Registered last and removed in onDestroy; the null guard inside prevents a second
		// registration.
		registerSynthReceiver();
	}

	private void initPush() {
		// Push work starts when this app is not yet bound or the push service process is not
		// running. The API key comes from the manifest metadata entry api_key.
		if (!PushConfig.isBound(getApplicationContext())
				|| !ServiceUtil.isServiceRunning(HometabActivity.this, "com.baidu.android.pushservice.PushService")) {
			PushManager.startWork(getApplicationContext(), 0,
					PushConfig.getMetaValue(HometabActivity.this, "api_key"));
			PushManager.enableLbs(getApplicationContext());
		}
	}

	private void showStartupDialog() {
		LoadingDialog dialog = new LoadingDialog(this, true);
		UpdateChecker updateChecker = new UpdateChecker(getString(R.string.app_name), AppConfigManager.getInstance().getChannel());
		updateChecker.init(getApplicationContext());
		updateChecker.check(this, dialog, new UpdateChecker.UpdateListener() {
			@Override
			public void onComplete() {
				// On completion the cached update info is cleared from the application cache.
				UVoiceApplication.getInstance().getAppCache().updateInfo = null;
			}

			@Override
			public void onExit() {
				// 退出程序
				exitApp();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Both release steps check for null, so repeated calls do nothing.
		releaseEvents();
		unregisterSynthReceiver();
		
	}

	private void releaseEvents() {
		if (eventBus != null) {
			eventBus.unbind(this);
			eventBus.unregister(this);
		}
	}

	private void registerSynthReceiver() {
		// Nulling the field on unregister lets the receiver be registered again later.
		if(synthReceiver == null) {
			synthReceiver = new SynthSuccessReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("action_video_synth_success");
			filter.addAction("action_audio_synth_success");
			LocalBroadcastManager.getInstance(this).registerReceiver(synthReceiver, filter);
		}
	}
	
	private void unregisterSynthReceiver() {
		if(synthReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(synthReceiver);
			synthReceiver = null;
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Message 11 is the fallback path: it drops the event subscription and starts the service
		// with no synth result.
		case 11: {
			releaseEvents();
			UVoiceService.start(this, null);
			break;
		}
		default:
			break;
		}
	}

	public void onEventMainThread(SynthEvent event) {
		// The SynthEvent path cancels any pending message 11, so the service is not also started
		// by the fallback, and then starts it with the event's result.
		handler.removeMessages(11);
		eventBus.unregister(this);
		UVoiceService.start(this, event.getResult());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// The key_switch_tab_mine extra moves to tab 1, which also hides the badge.
			if (intent.getBooleanExtra("key_switch_tab_mine", false)) {
				// 切换至“我的”标签
				selectTab(1);
			}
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
		// Runs both for taps, through setCurrentItem, and for any other page change, keeping
		// currentTab and the styles in step before the onTabChanged hook.
		currentTab = position;
		updateTabStyle(currentTab);
		
		onTabChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Broadcasts may have changed the flags while paused, so the badge is rebuilt from them
		// here; with tab 1 in front it stays hidden.
		if(currentTab != 1 && (AppFlags.getInstance().hasNewVideoWorks() || AppFlags.getInstance().newAudioWorks)) {
			newMsgView.setVisibility(View.VISIBLE);
		} else {
			newMsgView.setVisibility(View.GONE);
		}
	}
}
