/*
 * Supplies square speaker avatar views for a Gallery. The item at the selected position is 100 dp
 * and every other item is 80 dp. Each call to getView reuses a recycled view through a holder
 * stored in the view tag. It then loads the speaker's image URL, or the bundled default drawable
 * when the URL is empty. Last it sets Gallery layout params by comparing the row with
 * selectedPosition.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Speaker;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;

public class SpeakerGalleryAdapter extends BaseAdapter {
	private Context context;

	private LayoutInflater inflater;

	private ArrayList<Speaker> speakers;

	private int selectedPosition;

	private int selectedSize;
	
	private int normalSize;

	public SpeakerGalleryAdapter(Context context,
			ArrayList<Speaker> speakers, int selectedPosition) {
		this.context = context;
		this.speakers = speakers;
		inflater = LayoutInflater.from(context);
		
		this.selectedPosition = selectedPosition;
		
		// Both sizes are converted from dp to pixels once here, and getSelectedSize and
		// getNormalSize expose them so callers can compute gallery spacing.
		selectedSize = DensityUtil.dip2px(100f, context);
		normalSize = DensityUtil.dip2px(80f, context);
	}
	
	public int getSelectedSize() {
		return selectedSize;
	}
	
	public void setSelectedPosition(int selectedPosition) {
		// An unchanged position returns early, so the gallery is not rebound for nothing.
		if (this.selectedPosition != selectedPosition) {
			this.selectedPosition = selectedPosition;
			notifyDataSetChanged();
		}
	}
	
	public int getNormalSize() {
		return normalSize;
	}

	@Override
	public int getCount() {
		return speakers != null ? speakers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GalleryItemHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.virtualanchor_gallery_item, null);
			holder = new GalleryItemHolder();
			holder.headerImage = (SimpleDraweeView) convertView
					.findViewById(R.id.header_img);
			
			convertView.setTag(holder);
		} else {
			holder = (GalleryItemHolder) convertView.getTag();
		}
		
		Speaker speaker = speakers.get(position);

		// With a null speaker the recycled view keeps whatever image it showed last.
		if (speaker != null) {
			if (StringUtils.isNotEmpty(speaker.img_url)) {
				ImageLoader.loadImage(holder.headerImage, speaker.img_url);
			} else {
				holder.headerImage.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.auther_img));
			}
		}

		// the selected speaker is drawn larger than the others
		if (selectedPosition == position) {
			// Params are set on every bind because a recycled view may still carry the other size.
			convertView.setLayoutParams(new Gallery.LayoutParams(
					selectedSize, selectedSize));
		} else {
			convertView.setLayoutParams(new Gallery.LayoutParams(
					normalSize, normalSize));
		}
		
		return convertView;
	}

	private class GalleryItemHolder {
		public SimpleDraweeView headerImage;
	}
}
