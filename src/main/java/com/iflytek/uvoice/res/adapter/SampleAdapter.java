/*
 * Lists works as rows, each with a name (prefixed by its category when there is one), up to as
 * many coloured labels as the row layout holds, a usage count, and a cover image. The cover's
 * shape and source depend on works_type. Each row's play button mirrors the shared player service,
 * but only for the row at selectedPosition, and only while the service's current item is the
 * PlayItem given through setPlayer. setSelectedPosition and setPlayer only store values, so the
 * caller must notify the adapter for them to show. Taps on a row or on its play button go to the
 * listener with the work and its position.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtil;
import com.iflytek.common.util.NumberFormatUtils;
import com.iflytek.common.util.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.PlayItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.PlaybackStates;
import com.iflytek.uvoice.helper.GradientBackgroundFactory;
import com.iflytek.uvoice.helper.MusicServiceHelper;
import com.iflytek.uvoice.helper.PlayButton;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;
import java.util.List;

public class SampleAdapter
        extends RecyclerView.Adapter
{
    private Context context;

    private LayoutInflater inflater;

    private ArrayList<Works> works;

    private GradientBackgroundFactory labelHelper;

    /**
     * Width forced onto every row's divider: the screen width minus 86dp converted to pixels,
     * computed once in the constructor.
     */
    private int itemWidth;

    /**
     * -1 means no row. Together with player, this decides which single row asks the service for
     * its playback state.
     */
    private int selectedPosition = -1;

    /**
     * Compared by reference with the service's current item. Any other object, even an equal one,
     * leaves the button idle.
     */
    private PlayItem player;

    public interface OnSampleClickListener
    {
        void onItemClick(Works works, int position);

        void onPlayClick(Works works, int position);
    }

    private OnSampleClickListener listener;

    public SampleAdapter(Context context, ArrayList<Works> works, OnSampleClickListener listener)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.works = works;
        this.listener = listener;
        this.labelHelper = new GradientBackgroundFactory(this.context);
        this.itemWidth = ScreenUtils.getScreenWidth(this.context) - DensityUtil.dip2px(86.0f, this.context);
    }

    public static class SampleHolder
            extends RecyclerView.ViewHolder
    {
        public SimpleDraweeView cover;
        public TextView nameView;
        public TextView useTimesView;
        public PlayButton playButton;
        public View infoLayout;
        public LinearLayout labelLayout;
        public View divider;

        public SampleHolder(View itemView, Context context)
        {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.header_img);
            infoLayout = itemView.findViewById(R.id.info_layout);
            nameView = (TextView) itemView.findViewById(R.id.name);
            useTimesView = (TextView) itemView.findViewById(R.id.usetimes);
            playButton = (PlayButton) itemView.findViewById(R.id.play);
            // The play button's content is sized to 40dp converted to pixels, once per holder.
            playButton.setContentSize(DensityUtil.dip2px(40.0f, context));
            labelLayout = (LinearLayout) itemView.findViewById(R.id.label_layout);
            divider = itemView.findViewById(R.id.line);
        }
    }

    /**
     * Only the selected row with a player set consults the service. OPENING or PREPARE shows the
     * loading state, PLAYING shows progress, and any other state, including paused, shows the
     * start icon. A missing service also leaves the button idle.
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
            // The service is fetched again here. isPlaying is only true after it was found
            // non-null above.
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
                playButton.setPlayStatusIcon(R.drawable.list_play_start);
            }
        }
    }

    /**
     * First every child of the layout is hidden. Then the first N children are shown, one per
     * label in list order. Labels beyond the child count are dropped, and spare children stay
     * hidden. For example, 3 children and 2 labels leave children 0 and 1 visible and child 2
     * gone. Every child must be a TextView or the cast throws. A null or empty list returns before
     * any child is touched.
     */
    public static void bindLabels(ArrayList<Label> labels, LinearLayout layout, GradientBackgroundFactory labelHelper)
    {
        if (labels == null || labels.isEmpty())
        {
            return;
        }

        List<TextView> labelView = new ArrayList<TextView>();
        for (int i = 0; i < layout.getChildCount(); ++i)
        {
            TextView texView = (TextView) layout.getChildAt(i);
            texView.setVisibility(View.GONE);
            labelView.add(texView);
        }

        int labelSize = labels.size();
        for (int i = 0; i < labelSize && i < labelView.size(); ++i)
        {
            Label label = labels.get(i);
            labelView.get(i).setVisibility(View.VISIBLE);
            labelView.get(i).setText(label.text);

            // From API 16 the background is a drawable built from the label's rgb. Earlier
            // versions get a flat colour parsed from the helper's default colour string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                labelView.get(i).setBackground(labelHelper.createDrawable(label.rgb));
            }
            else
            {
                labelView.get(i).setBackgroundColor(Color.parseColor(labelHelper.getDefaultColor()));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createSampleHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindSampleHolder((SampleHolder) holder, position);
    }

    public SampleHolder createSampleHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.sample_item_layout, parent, false);
        return new SampleHolder(view, context);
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

    public void bindSampleHolder(SampleHolder holder, int position)
    {
        if (holder == null)
        {
            return;
        }

        // The position must lie within works. A null entry skips all content binding, but the
        // divider below is still resized.
        final Works works = this.works.get(position);

        if (works != null)
        {
            String name = works.works_name;
            if (StringUtils.isNotEmpty(works.category_name))
            {
                // For example, category "News" and name "Hello" give "[News] - Hello".
                name = String.format("[%1$s] - %2$s", works.category_name, works.works_name);
            }
            else
            {
                name = works.works_name;
            }
            holder.nameView.setText(name);

            if (works.labelSize() > 0)
            {
                holder.labelLayout.setVisibility(View.VISIBLE);
                bindLabels(works.labels, holder.labelLayout, labelHelper);
            }
            else
            {
                holder.labelLayout.setVisibility(View.GONE);
            }

            // The rounding params are changed in whichever branch runs and are written back after
            // the branch, so the hierarchy picks up the circle setting.
            RoundingParams roundingParams = holder.cover.getHierarchy().getRoundingParams();
            // Type "2" gets a square cover from img_url with a transparent background. Every other
            // value, including null, gets a round speaker avatar from speaker_img_url on the
            // author background. Both branches write the same usage-count text.
            if ("2".equals(works.works_type))
            {
                holder.useTimesView.setText(NumberFormatUtils.formatCount(works.used_times_int) + "次采用");

                roundingParams.setRoundAsCircle(false);
                holder.cover.getHierarchy().setPlaceholderImage(R.drawable.sample_item_placeholder_icon);
                if (StringUtils.isNotEmpty(works.img_url))
                {
                    ImageLoader.loadImage(holder.cover, works.img_url);
                }
                else
                {
                    holder.cover.setImageDrawable(context.getResources().getDrawable(R.drawable.sample_item_placeholder_icon));
                }
                holder.cover.setBackgroundResource(R.drawable.transparent_background);
            }
            else
            {
                holder.useTimesView.setText(NumberFormatUtils.formatCount(works.used_times_int) + "次采用");

                roundingParams.setRoundAsCircle(true);
                holder.cover.getHierarchy().setPlaceholderImage(R.drawable.auther_img);
                if (StringUtils.isNotEmpty(works.speaker_img_url))
                {
                    ImageLoader.loadImage(holder.cover, works.speaker_img_url);
                }
                else
                {
                    holder.cover.setImageDrawable(context.getResources().getDrawable(R.drawable.auther_img));
                }
                holder.cover.setBackgroundResource(R.drawable.author_head_bg);
            }
            holder.cover.getHierarchy().setRoundingParams(roundingParams);

            updatePlayButton(holder.playButton, position);

            // The listeners are replaced on every bind, so the work and position they capture
            // always belong to the row as currently bound.
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onItemClick(works, position);
                    }
                }
            });

            holder.playButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onPlayClick(works, position);
                    }
                }
            });
        }

        // The cast requires the divider's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
        lineParams.width = itemWidth;
        holder.divider.setLayoutParams(lineParams);
    }

    public void setWorks(ArrayList<Works> works)
    {
        // selectedPosition is not reset, so after a swap it may point at a different work.
        this.works = works;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return works == null ? 0 : works.size();
    }
}
