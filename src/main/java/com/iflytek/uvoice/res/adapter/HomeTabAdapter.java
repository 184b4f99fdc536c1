/*
 * Feeds a pager from a fixed list of fragments, returning the same instance for a position and
 * using the list size as the page count.
 */
package com.iflytek.uvoice.res.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.iflytek.commonactivity.BaseFragment;

import java.util.List;

/**
 * 首页底部标签对应的页面
 */
public class HomeTabAdapter extends FragmentPagerAdapter {

	private final List<BaseFragment> fragments;

	public HomeTabAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		super(fm);
		// The list is kept by reference, so later changes to it reach the pager.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
