/*
 * Switches between two child pages, VideoTabFragment at index 0 and AudioTabFragment at index 1,
 * with two top labels. createView binds the labels and then calls initTabs, which adds both
 * children hidden to one container and selects index 0. selectTab shows the chosen child, hides
 * the other and recolors the labels in a single transaction. Each click also logs a statistics
 * event.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.StatisticsHelper;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendTabFragment extends BaseFragment implements View.OnClickListener{
    private View rootView;
	//顶部标签页
	private TextView[] tabTextViews = new TextView[2];
	
	/************************************** Fragment ***************************************/
	//多Tab fragment组合
	private List<BaseFragment> tabFragments = new ArrayList<BaseFragment>();
	//fragment 管理类
	private FragmentManager childFragmentManager;
	//当前tab索引
	private int currentTab = -1;
	
	/**************************************************************************************/
	private void selectTab(int newTab) {
		// currentTab starts at -1, so the first selectTab(0) always runs; reselecting the current
		// tab does nothing.
		if(currentTab != newTab) {
			currentTab = newTab;
			
			FragmentTransaction transaction = childFragmentManager.beginTransaction();
			// White marks the selected label and recommend_tab_normal the other; both loops cover
			// exactly the two fixed indices.
			for(int i = 0; i < 2; i++) {
				if(i == newTab) {
					tabTextViews[i].setTextColor(getResources().getColor(R.color.white));
					transaction.show(tabFragments.get(i));
				} else {
					tabTextViews[i].setTextColor(getResources().getColor(R.color.recommend_tab_normal));
					transaction.hide(tabFragments.get(i));
				}
			}
			// commitAllowingStateLoss commits even after the state has been saved, without
			// throwing.
			transaction.commitAllowingStateLoss();
		}
	}

	private void initTabs() {
		tabFragments.add(0, new VideoTabFragment());
		tabFragments.add(1, new AudioTabFragment());

		childFragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = childFragmentManager.beginTransaction();
		for(int i = 0; i < 2; i++) {
			// Both children are added once and hidden, so a later switch only shows or hides them
			// and never re-creates them.
			transaction.add(R.id.rl_container, tabFragments.get(i));
			transaction.hide(tabFragments.get(i));
		}
		transaction.commitAllowingStateLoss();
		selectTab(0);
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with no parent; initTabs runs only after the labels are bound, because
		// selectTab recolors them.
		rootView = inflater.inflate(R.layout.fragment_recommendtab, null);
		tabTextViews[0] = (TextView) rootView.findViewById(R.id.tv_videotab);
		tabTextViews[1] = (TextView) rootView.findViewById(R.id.tv_audiotab);

		for(int i = 0; i < 2; i ++){
			tabTextViews[i].setOnClickListener(this);
		}
        initTabs();
		
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		if(v == tabTextViews[0]){
			selectTab(0);
			StatisticsHelper.logEvent(activity, "tab_videosample_click");
		}else if(v == tabTextViews[1]){
			selectTab(1);
			StatisticsHelper.logEvent(activity, "tab_audiosample_click");
		}
	}

}
