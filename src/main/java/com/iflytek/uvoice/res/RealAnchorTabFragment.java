/*
 * Shows the anchor list for category "2" on top of the shared anchor-tab base. It reuses the base
 * view and sets its title and a visible tips line. It takes its speaker data from SpeakerCache's
 * real-anchor result and builds a VirtualAnchorAdapter with a false flag. Visibility changes are
 * passed on to the shown and hidden hooks.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.helper.SpeakerCache;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;

public class RealAnchorTabFragment extends BaseAnchorTabFragment {

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// titleView and tipsView are used only after the base has built the view.
		View view = super.createView(inflater, container, savedInstanceState);
		titleView.setText(R.string.home_tab_3_text);
		tipsView.setText(R.string.realanchor_tips);
		tipsView.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public String getCategoryId() {
		return "2";
	}

	@Override
	public SpeakersQryByCategResult getSpeakersResult() {
		return SpeakerCache.getRealAnchorResult();
	}

	@Override
	public VirtualAnchorAdapter createAdapter(ArrayList<Speaker> speakers) {
		return new VirtualAnchorAdapter(activity, speakers, this, false);
	}

	@Override
	protected void onVisibilityChanged(boolean visibile) {
		super.onVisibilityChanged(visibile);
		// Runs after the base handling: true triggers onFragmentShown and false triggers
		// onFragmentHidden.
		if(visibile) {
			onFragmentShown();
		} else {
			onFragmentHidden();
		}
	}
}
