/*
 * Shows a list of text portions as chat-style rows that alternate between a left-aligned and a
 * right-aligned layout, each tagged with the avatar and name of its speaker. The speaker for a row
 * is found by matching the portion's speaker_no against the speaker list. Both lists come from the
 * constructor or setData, and each bind reads them directly. One row can be highlighted:
 * setSelectedPosition stores the index and redraws every row, so the old row returns to the normal
 * colour and the new one takes the highlight colour.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.SpeakerSimple;
import com.iflytek.domain.bean.WorksTextPortion;
import com.iflytek.uvoice.UVoiceApplication;
import com.uvoice.ckvideoshow.R;

import java.util.List;

public class MultiAnchorPlayAdapter
        extends RecyclerView.Adapter
{
    private Context context;

    private LayoutInflater inflater;

    private List<WorksTextPortion> portions;

    private List<SpeakerSimple> speakers;

    /**
     * -1 highlights no row, because RecyclerView positions are never negative.
     */
    private int selectedPosition = -1;

    public MultiAnchorPlayAdapter(Context context, List<WorksTextPortion> portions, List<SpeakerSimple> speakers)
    {
        this.context = context;
        this.portions = portions;
        this.speakers = speakers;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Returns the first speaker whose speaker_no equals the portion's, so with duplicate numbers
     * the earlier entry in the list wins. Returns null when the speaker list is null, the portion
     * is null, its number is empty, or nothing matches.
     */
    private SpeakerSimple findSpeaker(WorksTextPortion portion)
    {
        if (speakers == null || portion == null || !StringUtils.isNotEmpty(portion.speaker_no))
        {
            return null;
        }

        for (SpeakerSimple speaker : speakers)
        {
            if (portion.speaker_no.equals(speaker.speaker_no))
            {
                return speaker;
            }
        }

        return null;
    }

    public class AnchorHolder
            extends RecyclerView.ViewHolder
    {
        public SimpleDraweeView avatar;

        public TextView nameView;

        public TextView textView;

        public AnchorHolder(View itemView)
        {
            super(itemView);

            avatar = (SimpleDraweeView) itemView.findViewById(R.id.anchor_header);
            nameView = (TextView) itemView.findViewById(R.id.anchor_name);
            textView = (TextView) itemView.findViewById(R.id.text);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createAnchorHolder(parent, viewType);
    }

    // even rows use the left-aligned layout, odd rows the right-aligned one
    @Override
    public int getItemViewType(int position)
    {
        // Types 1 and 2 are the two cases in createAnchorHolder. For example, position 3 gives 3 %
        // 2 = 1, so it gets type 2 and the right-aligned layout.
        return position % 2 == 0 ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindAnchorHolder((AnchorHolder) holder, position);
    }

    public AnchorHolder createAnchorHolder(ViewGroup parent, int viewType)
    {
        View view = null;
        switch (viewType)
        {
            case 1:
                view = inflater.inflate(R.layout.works_play_leftanchor, parent, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.works_play_rightanchor, parent, false);
                break;
            // getItemViewType only returns 1 or 2, so this branch is a fallback to the left
            // layout.
            default:
                view = inflater.inflate(R.layout.works_play_leftanchor, parent, false);
                break;
        }

        return new AnchorHolder(view);
    }

    public void setSelectedPosition(int position)
    {
        // The full redraw is skipped when the highlight does not move. When it does move, every
        // row is rebound, so the previously highlighted row is also recoloured.
        if (position != selectedPosition)
        {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    public void bindAnchorHolder(AnchorHolder holder, int position)
    {
        WorksTextPortion portion = portions.get(position);
        if (portion != null)
        {
            holder.textView.setText(portion.getDisplayText_content());

            SpeakerSimple speaker = findSpeaker(portion);
            if (speaker != null)
            {
                if (StringUtils.isNotEmpty(speaker.img_url))
                {
                    ImageLoader.loadImage(holder.avatar, speaker.img_url);
                }
                else
                {
                    holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.auther_img));
                }

                holder.nameView.setText(speaker.speaker_name);
            }
        }

        // The colour is applied even when the portion is null, so every bound row ends up with
        // either the highlight colour or the normal colour.
        if (selectedPosition == position)
        {
            holder.textView.setTextColor(UVoiceApplication.getInstance().getResources().getColor(R.color.pay_tips_color));
        }
        else
        {
            holder.textView.setTextColor(UVoiceApplication.getInstance().getResources().getColor(R.color.client_title_color));
        }
    }

    /**
     * Both lists are replaced together and all rows are redrawn. selectedPosition is kept as an
     * index, so after the swap it may highlight a different portion.
     */
    public void setData(List<WorksTextPortion> portions, List<SpeakerSimple> speakers)
    {
        this.portions = portions;
        this.speakers = speakers;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        // A null portion list counts as empty.
        return portions == null ? 0 : portions.size();
    }
}
