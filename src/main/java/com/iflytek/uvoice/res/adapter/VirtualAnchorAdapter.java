/*
 * Lists speakers, each with an avatar (or a default image), the first of its labels, its name, a
 * line with language and usage count, an optional specialty text, and an optional play button. The
 * play button shows loading, progress or idle for the row at selectedPosition, and only while the
 * shared player service's current item is the exact PlayItem given through setPlayer.
 * setSelectedPosition and setPlayer only store values, so the caller must notify the adapter
 * afterwards. The adapter also supplies divider drawables to FlexibleDividerDecoration, using one
 * drawable below every row but the last and a different one below the last.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtil;
import com.iflytek.common.util.NumberFormatUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.divider.FlexibleDividerDecoration;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.musicplayer.PlayItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.PlaybackStates;
import com.iflytek.uvoice.helper.GradientBackgroundFactory;
import com.iflytek.uvoice.helper.MusicServiceHelper;
import com.iflytek.uvoice.helper.PlayButton;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;

public class VirtualAnchorAdapter
        extends RecyclerView.Adapter
        implements FlexibleDividerDecoration.DividerDrawableProvider
{
    private Context context;

    private LayoutInflater inflater;

    private ArrayList<Speaker> speakers;

    private GradientBackgroundFactory labelHelper;

    /**
     * Set only through the constructor, so every row of one adapter either has a working play
     * button or has it hidden.
     */
    private boolean showPlayButton = true;

    /**
     * -1 selects no row. Only the selected row queries the player service.
     */
    private int selectedPosition = -1;

    /**
     * Checked by reference against the service's current item, not by equals.
     */
    private PlayItem player;

    public interface OnVirtualAnchorClickListener
    {
        void onItemClick(Speaker speaker, int position);

        void onPlayClick(Speaker speaker, int position);
    }

    private OnVirtualAnchorClickListener listener;

    /**
     * showPlayButton decides whether the play button is shown and wired; false hides it in
     * bindAnchorHolder.
     */
    public VirtualAnchorAdapter(Context context, ArrayList<Speaker> speakers, OnVirtualAnchorClickListener listener, boolean showPlayButton)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.speakers = speakers;
        this.listener = listener;
        this.showPlayButton = showPlayButton;
    }

    public class VirtualAnchorHolder
            extends RecyclerView.ViewHolder
    {
        public View divider;
        public SimpleDraweeView avatar;
        public TextView labelView;
        public TextView nameView;
        public TextView useTimesView;
        public TextView descView;
        public PlayButton playButton;

        public VirtualAnchorHolder(View itemView, Context context)
        {
            super(itemView);
            divider = itemView.findViewById(R.id.line);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.header_img);
            labelView = (TextView) itemView.findViewById(R.id.header_label);
            nameView = (TextView) itemView.findViewById(R.id.name);
            useTimesView = (TextView) itemView.findViewById(R.id.usetimes);
            descView = (TextView) itemView.findViewById(R.id.desc);
            playButton = (PlayButton) itemView.findViewById(R.id.play);
            playButton.setContentSize(DensityUtil.dip2px(40.0f, context));
        }
    }

    /**
     * Works like SampleAdapter's version: OPENING or PREPARE shows loading, PLAYING shows
     * progress, and any other state, a missing service or a non-selected row shows the idle icon.
     * Only the idle icon differs.
     */
    private void updatePlayButton(PlayButton playButton, int position)
    {
        if (playButton == null) return;
        playButton.setPauseBgImg(R.drawable.list_play_pause);
        boolean isPlaying = false;
        boolean isLoading = false;
        if (position == selectedPosition && player != null)
        {
            PlayerService service = MusicServiceHelper.getPlayerService();
            if (service != null)
            {
                PlayItem playItem = service.getCurrentItem();
                PlaybackStates.PlaybackState playbackState = service.getPlaybackState();
                if (player == playItem)
                {
                    if (playbackState == PlaybackStates.PlaybackState.OPENING
                            || playbackState == PlaybackStates.PlaybackState.PREPARE)
                    {
                        isLoading = true;
                    }
                    else if (playbackState == PlaybackStates.PlaybackState.PLAYING)
                    {
                        isPlaying = true;
                    }
                }
            }
        }

        if (isPlaying)
        {
            playButton.showPlaying(MusicServiceHelper.getPlayerService().getPlayProgress());
        }
        else
        {
            if (isLoading)
            {
                playButton.showLoading();
            }
            else
            {
                playButton.setPlayStatusIcon(R.drawable.anchor_list_play_start);
            }
        }
    }

    /**
     * The background follows the API level as in SampleAdapter. The text is set only when
     * non-empty; otherwise the view keeps whatever text it already holds.
     */
    public static void bindLabel(GradientBackgroundFactory labelHelper, Label label, TextView labelView)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            labelView.setBackground(labelHelper.createDrawable(label.rgb));
        }
        else
        {
            labelView.setBackgroundColor(Color.parseColor(labelHelper.getDefaultColor()));
        }

        if (StringUtils.isNotEmpty(label.text))
        {
            labelView.setText(label.text);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createAnchorHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindAnchorHolder((VirtualAnchorHolder) holder, position);
    }

    @Override
    public Drawable getDividerDrawable(int position, RecyclerView recyclerView)
    {
        // The count is read at call time. For example, with 5 items positions 0 to 3 get
        // editor_list_divider and position 4 gets def_list_divider.
        if (position < getItemCount() - 1)
        {
            return context.getResources().getDrawable(R.drawable.editor_list_divider);
        }
        else
        {
            return context.getResources().getDrawable(R.drawable.def_list_divider);
        }
    }

    public VirtualAnchorHolder createAnchorHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.virtualanchor_item_layout, parent, false);
        return new VirtualAnchorHolder(view, context);
    }

    public void setSelectedPosition(int position)
    {
        // Only stores the index. Nothing is redrawn until the caller notifies the adapter.
        selectedPosition = position;
    }

    public void setPlayer(PlayItem player)
    {
        this.player = player;
    }

    public void bindAnchorHolder(VirtualAnchorHolder holder, int position)
    {
        if (holder == null)
        {
            return;
        }

        // The position must lie within speakers. A null entry binds nothing, not even the click
        // listener.
        final Speaker speaker = speakers.get(position);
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

            if (speaker.labels != null && speaker.labels.size() > 0)
            {
                holder.labelView.setVisibility(View.VISIBLE);
                // The label helper is created on the first row that has labels and then reused for
                // all later rows.
                if (labelHelper == null)
                {
                    labelHelper = new GradientBackgroundFactory(context);
                }
                // Only the first label is shown, since the holder has a single label view.
                bindLabel(labelHelper, speaker.labels.get(0), holder.labelView);
            }
            else
            {
                holder.labelView.setVisibility(View.GONE);
            }

            holder.nameView.setText(speaker.speaker_name);

            // With a language the line reads "language | count"; without one, only the count
            // phrase is shown. Both use the formatted used_times.
            if (StringUtils.isNotEmpty(speaker.speaker_language))
            {
                holder.useTimesView.setText(String.format("%1$s | 点播%2$s次",
                        speaker.speaker_language,
                        NumberFormatUtils.formatCount(speaker.used_times)));
            }
            else
            {
                holder.useTimesView.setText(String.format("点播%s次", NumberFormatUtils.formatCount(speaker.used_times)));
            }

            if (StringUtils.isNotEmpty(speaker.speaker_specialty))
            {
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(speaker.speaker_specialty);
            }
            else
            {
                holder.descView.setVisibility(View.GONE);
            }

            // Once hidden, the play button is never made visible again on this holder, which
            // matters only if showPlayButton could differ per row; here it is fixed per adapter.
            if (showPlayButton)
            {
                updatePlayButton(holder.playButton, position);
                holder.playButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (listener != null)
                        {
                            listener.onPlayClick(speaker, position);
                        }
                    }
                });
            }
            else
            {
                holder.playButton.setVisibility(View.GONE);
            }

            // The row click is wired whether or not the play button is shown.
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onItemClick(speaker, position);
                    }
                }
            });
        }
    }

    public void setSpeakers(ArrayList<Speaker> speakers)
    {
        // selectedPosition is kept as an index, so after the swap it may refer to a different
        // speaker.
        this.speakers = speakers;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        // A null speaker list counts as empty.
        return speakers == null ? 0 : speakers.size();
    }
}
