/*
 * Builds the "mine" tab: a ListView whose header shows the avatar, caller name and coin balance,
 * followed by fixed menu rows that open works, recharge, consumption records, recommend-friends,
 * recommend-code and settings screens. Every row except settings, and the header, checks
 * UserSession first; when logged out, requireLogin saves a pending action code and opens
 * LoginActivity with request code 1, and onActivityResult replays that action on RESULT_OK. The
 * coin balance is refreshed by asking UVoiceService for coins and listening for the local
 * "reqcoins_success" broadcast, and the works row shows a dot when AppFlags reports new audio or
 * video works. The header and badges are refreshed on resume, when the tab becomes visible and in
 * onRefreshView.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.PreferenceHelper;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.session.UserSession;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.uvoice.helper.AppFlags;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.adapter.TabItemAdapter;
import com.iflytek.uvoice.user.settings.SettingsActivity;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;

public class MineTabFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View headerView;
    private SimpleDraweeView headerImage;
    private TextView callerText;
    private TextView shengbiText;
    private View loginButton;
    private View arrowView;

    private ListView tabList;
    private TabItemAdapter tabAdapter;
    private ArrayList<TabItem> tabItems;
    private TabItem coinsItem;

    private CoinsReceiver coinsReceiver;

    /**
     * Action to replay after login: 1 refreshes the header, 2 opens works, 3 recharge, 4
     * consumption, 5 recommend friends, 6 recommend code. These codes differ from the TabItem
     * types; works, for example, is type 1 but pending action 2.
     */
    private int pendingAction;

    private void initViews(View view) {
        tabList = (ListView) view.findViewById(R.id.tablist);
        headerView = LayoutInflater.from(activity).inflate(R.layout.minetab_header_layout, null);
        headerImage = (SimpleDraweeView) headerView.findViewById(R.id.header_img);
        callerText = (TextView) headerView.findViewById(R.id.caller);
        shengbiText = (TextView) headerView.findViewById(R.id.shengbi);
        loginButton = headerView.findViewById(R.id.loginbtn);
        arrowView = headerView.findViewById(R.id.arrow);

        headerView.setOnClickListener(this);
        // The header is added before initTabItems calls setAdapter, since list views on older
        // Android versions accept headers only before an adapter is set; it takes list position 0,
        // which onItemClick allows for.
        tabList.addHeaderView(headerView);
        tabList.setOnItemClickListener(this);

        initTabItems();
        updateUserInfo();
    }

    /**
     * Dispatches on TabItem type: 1 works, 2 recharge, 3 consumption, 4 settings, 5 recommend
     * friends, 6 recommend code; any other type is ignored.
     */
    private void handleTabItem(TabItem item) {
        if(item != null) {
            switch (item.type) {
                case 1:
                    openWorks();
                    break;
                case 2:
                    openRecharge();
                    break;
                case 3:
                    openConsumption();
                    break;
                case 4:
                    openSettings();
                    break;
                case 5:
                    openRecommendFds();
                    break;
                case 6:
                    openRecommendCode();
                    break;
            }
        }
    }

    /**
     * The action is stored before LoginActivity starts, so onActivityResult can replay it for
     * request code 1.
     */
    private void requireLogin(int action) {
        pendingAction = action;
        Intent intent = new Intent(activity, LoginActivity.class);
        startActivityForResultWithAnim(intent, 1, R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * The rows run works, recharge, consumption, recommend friends, recommend code, settings,
     * which is not type order, so onItemClick picks rows by list index rather than by type.
     */
    private void initTabItems() {
        tabItems = new ArrayList<TabItem>();
        tabItems.add(new TabItem(1, R.drawable.minetab_works, getString(R.string.minetab_works), true));
        tabItems.add(new TabItem(2, R.drawable.minetab_recharge, getString(R.string.minetab_recharge), true));
        tabItems.add(new TabItem(3, R.drawable.minetab_cosumption, getString(R.string.minetab_comsumption), false));
        coinsItem = new TabItem(5, R.drawable.minetab_recommendfds, getString(R.string.minetab_recommendfds), true);
        // The preference defaults to true, so the recommend-friends dot shows until
        // openRecommendFds first writes false.
        if (PreferenceHelper.getPreferences(activity, "recommend_make_coin").getBoolean("key_make_coin", true)) {
            coinsItem.showDot = true;
        } else {
            coinsItem.showDot = false;
        }
        tabItems.add(coinsItem);
        tabItems.add(new TabItem(6, R.drawable.minetab_recommendcode, getString(R.string.minetab_recommendcode), false));
        tabItems.add(new TabItem(4, R.drawable.minetab_settings, getString(R.string.minetab_settings), true));
        tabAdapter = new TabItemAdapter(activity, tabItems);
        tabList.setAdapter(tabAdapter);
    }

    private void updateUserInfo() {
        UserSession session = UserSession.getInstance();
        UserInfo user = session.userInfo;
        // The avatar loads whenever userInfo is present, whether or not the session is logged in.
        if (user != null) {
            ImageLoader.loadImage(headerImage, user.poster);
        }
        if (session.isLogin()) {
            loginButton.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
            callerText.setText(session.getCallerName());
            // A coins value of -1 hides the balance line; any other value shows getCoinCount()
            // through the my_shengbi format string.
            if (session.coins != -1) {
                shengbiText.setVisibility(View.VISIBLE);
                shengbiText.setText(String.format(getString(R.string.my_shengbi), session.getCoinCount()));
            } else {
                shengbiText.setVisibility(View.GONE);
            }
        } else {
            loginButton.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
            shengbiText.setVisibility(View.GONE);
            callerText.setText("未登录");
        }
    }

    /**
     * Only the type 1 row's dot is set, shown if either new audio or new video works are flagged;
     * the whole adapter is then redrawn.
     */
    private void refreshWorksBadge() {
        for(TabItem item : tabItems) {
            if(item.type == 1) {
                if(AppFlags.getInstance().hasNewAudioWorks() || AppFlags.getInstance().hasNewVideoWorks()) {
                    item.showDot = true;
                } else {
                    item.showDot = false;
                }
            }
        }
        tabAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on each coins broadcast and shows the balance line without checking the login state.
     */
    private void showCoins() {
        shengbiText.setVisibility(View.VISIBLE);
        shengbiText.setText(String.format(getString(R.string.my_shengbi), UserSession.getInstance().getCoinCount()));
    }

    /**
     * Registered in createView and unregistered in onDestroy; the null check keeps a second call
     * from registering twice.
     */
    private void registerCoinsReceiver() {
        if (coinsReceiver == null) {
            coinsReceiver = new CoinsReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("reqcoins_success");
            LocalBroadcastManager.getInstance(activity).registerReceiver(coinsReceiver, filter);
        }
    }

    private void unregisterCoinsReceiver() {
        if (coinsReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(coinsReceiver);
            coinsReceiver = null;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.minetab_layout, null);
        initViews(rootView);
        registerCoinsReceiver();
        return rootView;
    }

    @Override
    protected void onVisibilityChanged(boolean show) {
        if(show) {
            updateUserInfo();
            refreshWorksBadge();
            // Each time the tab becomes visible a fresh balance is requested, and it arrives
            // through CoinsReceiver.
            UVoiceService.requestCoins(activity);
            onFragmentShown();
        } else {
            onFragmentHidden();
        }
    }

    @Override
    protected void onRefreshView() {
        updateUserInfo();
        refreshWorksBadge();
        onFragmentShown();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled: request 1 is the login screen, and 2 and 3, from the
        // recommend-friends and recommend-code screens, start a new coin request.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == 1) {
                switch (pendingAction) {
                    // A login started from the header only refreshes the header rather than
                    // opening account editing.
                    case 1:
                        updateUserInfo();
                        break;
                    case 2:
                        openWorks();
                        break;
                    case 3:
                        openRecharge();
                        break;
                    case 4:
                        openConsumption();
                        break;
                    case 5:
                        openRecommendFds();
                        break;
                    case 6:
                        openRecommendCode();
                        break;
                    default:
                        break;
                }
            } else if (requestCode == 2 || requestCode == 3) {
                UVoiceService.requestCoins(activity);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v == headerView) {
            openAccountEdit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterCoinsReceiver();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so list position 1 maps to the works row at index 0; header
        // taps give -1, are skipped here and are handled by onClick instead.
        int pos = position - 1;
        if(tabItems != null && pos >= 0 && pos < tabItems.size()) {
            handleTabItem(tabItems.get(pos));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUserInfo();
        refreshWorksBadge();
    }

    private void openWorks() {
        if(UserSession.getInstance().isLogin()) {
            Intent intent = new Intent(activity, MyWorksActivity.class);
            startActivityWithAnim(intent);
        } else {
            requireLogin(2);
        }
    }

    private void openRecharge() {
        if(UserSession.getInstance().isLogin()) {
            Intent intent = new Intent(activity, RechargeActivity.class);
            startActivityWithAnim(intent);
        } else {
            requireLogin(3);
        }
    }

    private void openConsumption() {
        if(UserSession.getInstance().isLogin()) {
            Intent intent = new Intent(activity, ConsumptionRecordActivity.class);
            startActivityWithAnim(intent);
        } else {
            requireLogin(4);
        }
    }

    private void openSettings() {
        Intent intent = new Intent(activity, SettingsActivity.class);
        startActivityWithAnim(intent);
    }

    private void openRecommendFds() {
        // The dot preference is cleared before the login check, so the dot goes away even when the
        // user is sent to log in.
        PreferenceHelper.getPreferences(activity, "recommend_make_coin").edit().putBoolean("key_make_coin", false).apply();
        if (coinsItem != null && tabAdapter != null) {
            coinsItem.showDot = false;
            tabAdapter.notifyDataSetChanged();
        }
        if(UserSession.getInstance().isLogin()) {
            Intent intent = new Intent(activity, RecommendFdsActivity.class);
            // Request code 2 makes onActivityResult request the coin balance again when this
            // screen returns RESULT_OK.
            startActivityForResultWithAnim(intent, 2, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            requireLogin(5);
        }
    }

    private void openRecommendCode() {
        if(UserSession.getInstance().isLogin()) {
            Intent intent = new Intent(activity, RecommendCodeActivity.class);
            // Request code 3 also leads to a coin request on RESULT_OK.
            startActivityForResultWithAnim(intent, 3, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            requireLogin(6);
        }
    }

    private void openAccountEdit() {
        if(UserSession.getInstance().isLogin()) {
            Intent intent = new Intent(activity, UserAccountEditActivity.class);
            startActivityWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            requireLogin(1);
        }
    }

    private class CoinsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                if("reqcoins_success".equals(intent.getAction())) {
                    showCoins();
                }
            }
        }
    }
}
