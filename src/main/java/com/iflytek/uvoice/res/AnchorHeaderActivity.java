/*
 * Shows a gallery of the speakers passed in the launching intent under the "speakers" extra,
 * starting at position 1. Each item click stores the clicked index, and 200 ms later that stored
 * index is passed to the gallery adapter as the selected position.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.view.View;

import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.ItemList;
import android.support.v4.view.ViewPager;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.res.adapter.SpeakerGalleryAdapter;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;

public class AnchorHeaderActivity extends AnimationActivity implements ItemList.ItemClickListener {
	private ViewPager viewPager;
	private SpeakerGalleryAdapter adapter;
	private int position;

	@Override
	public void onItemClick(ItemList<?> item, View view, int index, long position) {
		this.position = index;
		// The runnable reads the field when it runs, not the index at click time, so if several
		// clicks land within 200 ms every posted run applies the latest index.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.setSelectedPosition(AnchorHeaderActivity.this.position);
			}
		}, 200);
	}

	@Override
	public void onItemDeselected(ItemList<?> item) {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anchorheader_layout);

		viewPager = findViewById(R.id.viewpager);

		position = 1;

		ArrayList<Speaker> speakersList = (ArrayList<Speaker>) getIntent().getSerializableExtra("speakers");
		adapter = new SpeakerGalleryAdapter(this, speakersList, position);
	}
}
