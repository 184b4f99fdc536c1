/*
 * Adapter for lyric lines. It shows each LrcLine's text in a TextView, colours the one selected
 * row with the highlight colour and colours all other rows with the normal colour.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.musicplayer.LrcLine;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;

public class LrcLineAdapter extends BaseAdapter {

    private Context             context;
    private ArrayList<LrcLine>  lines;
    /**
     * -1 means no row is highlighted, since positions start at 0.
     */
    private int                 selected = -1;

    public LrcLineAdapter(Context context, ArrayList<LrcLine> lines) {
        this.context = context;
        this.lines = lines;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        // Redraws only when the selection actually changes, so repeated calls with the same
        // position cost nothing.
        if (this.selected != selected) {
            this.selected = selected;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return lines != null ? lines.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Lines cannot be fetched through getItem; getView indexes lines directly by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. The colour is set in both branches on every call, so a reused row
        // that was highlighted does not keep the highlight.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.lrc_item_layout, null);
        }

        LrcLine lrc = lines.get(position);
        ((TextView)convertView).setText(lrc.text);
        if (position == selected)
            ((TextView)convertView).setTextColor(context.getResources().getColor(R.color.lrc_heightlight_color));
        else
            ((TextView)convertView).setTextColor(context.getResources().getColor(R.color.lrc_other_color));

        return convertView;
    }
}
