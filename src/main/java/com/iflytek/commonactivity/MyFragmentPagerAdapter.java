/*
 * Pager adapter that serves fragments directly from a list owned by the caller.
 */
package com.iflytek.commonactivity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 页面列表的适配器；列表由调用方持有，追加后 notifyDataSetChanged
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Holds the caller's list object itself, so items the caller adds show up once
	 * notifyDataSetChanged is called.
	 */
	private final List<? extends BaseFragment> fragments;

	/**
	 * @param name 区分用途的标签（"sample"、"videotab"、"bgmusic"）
	 */
	public MyFragmentPagerAdapter(FragmentManager fm, List<? extends BaseFragment> fragments, String name) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem is only
		// called for positions that have not been created yet.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
