package com.iflytek.uvoice.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.uvoice.user.TabItem;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;

public class TabItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<TabItem> items;

	public TabItemAdapter(Context context, ArrayList<TabItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public TabItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.minetab_item, parent, false);
		}
		TabItem item = items.get(position);
		convertView.findViewById(R.id.tab_gap).setVisibility(item.groupStart ? View.VISIBLE : View.GONE);
		((ImageView) convertView.findViewById(R.id.tab_icon)).setImageResource(item.iconResId);
		((TextView) convertView.findViewById(R.id.tab_name)).setText(item.name);
		convertView.findViewById(R.id.tab_dot).setVisibility(item.showDot ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
