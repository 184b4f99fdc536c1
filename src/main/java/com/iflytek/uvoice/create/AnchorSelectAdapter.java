/*
 * A RecyclerView adapter that shows one row per Speaker, with a styled name, an optional specialty
 * label, an avatar and a play button. The owner sets selectedPosition and currentPlayer. Rows are
 * then rebound to redraw. While binding, only the row that matches both values checks
 * PlayerService to choose a playing, loading or start icon. Clicks on the play button, the row and
 * the avatar are passed to OnAnchorSelectListener with the speaker and its position.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtil;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.PlaybackStates.PlaybackState;
import com.iflytek.musicplayer.PlayItem;
import com.iflytek.uvoice.helper.MusicServiceHelper;
import com.iflytek.uvoice.helper.PlayButton;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;

/**
 * 主播选择列表适配器
 */

public class AnchorSelectAdapter extends RecyclerView.Adapter
{

    private LayoutInflater inflater;
    private ArrayList<Speaker> speakers;
    private OnAnchorSelectListener listener;
    private Context context;
    /**
     * -1 means no row is selected; no valid adapter position equals it.
     */
    private int selectedPosition = -1;
    /**
     * The item the owner asked to play; it is compared by reference with the item the service
     * reports as current.
     */
    private PlayItem currentPlayer;

    public AnchorSelectAdapter(Context context, ArrayList<Speaker> list, OnAnchorSelectListener listener)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Keeps the caller's list reference, so the caller's later changes show up once rows are
        // rebound.
        this.speakers = list;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder returns what createHolder builds, which is
        // always an AnchorSelectHolder.
        bindHolder((AnchorSelectHolder) holder, position);
    }

    @Override
    public int getItemCount()
    {
        // A null list is shown as an empty list.
        return speakers != null ? speakers.size() : 0;
    }

    public AnchorSelectHolder createHolder(ViewGroup container, int type)
    {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        View item = inflater.inflate(R.layout.anchor_select_item, container, false);
        return new AnchorSelectHolder(item);
    }

    public class AnchorSelectHolder extends RecyclerView.ViewHolder
    {

        private SimpleDraweeView avatar;
        private PlayButton playButton;
        private TextView nameView;
        private View shengbiIcon;
        private TextView feeView;
        private View feeLayout;

        public AnchorSelectHolder(View itemView)
        {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.anchor);
            playButton = (PlayButton) itemView.findViewById(R.id.play);
            // Makes the button content 40dp, converted to pixels for the current screen density.
            playButton.setContentSize(DensityUtil.dip2px(40.0F, context));
            nameView = (TextView) itemView.findViewById(R.id.name);
            shengbiIcon = itemView.findViewById(R.id.shengbi_icon);
            feeView = (TextView) itemView.findViewById(R.id.fee);
            feeLayout = itemView.findViewById(R.id.fee_layout);
        }
    }

    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
    }

    public void setCurrentPlayer(PlayItem player)
    {
        this.currentPlayer = player;
    }

    public void bindHolder(AnchorSelectHolder holder, final int position)
    {
        if (holder != null)
        {
            // position must be within the list, otherwise get throws IndexOutOfBoundsException.
            final Speaker speaker = speakers.get(position);
            if (StringUtils.isNotEmpty(speaker.speaker_language))
            {
                // Example: name "Amy" and language "English" give "Amy · English", and both spans
                // below cover only characters 0 to 3.
                String nameLang = speaker.speaker_name + " · " + speaker.speaker_language;
                SpannableString nameText = new SpannableString(nameLang);
                if (StringUtils.isNotEmpty(speaker.speaker_name))
                {
                    // The title color and a 16dp size are applied only to the name part, so the
                    // separator and the language keep the TextView's own style.
                    nameText.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                            R.color.client_title_color)), 0, speaker.speaker_name.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameText.setSpan(new AbsoluteSizeSpan(16, true), 0, speaker.speaker_name.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }

                holder.nameView.setText(nameText);
            }
            else
            {
                // With no language the plain name is shown, without any spans.
                holder.nameView.setText(speaker.speaker_name);
            }
            if (StringUtils.isNotEmpty(speaker.speaker_specialty))
            {
                // The specialty text goes into the fee view. The layout is hidden when the text is
                // empty, so a recycled row does not keep showing another speaker's text.
                holder.feeLayout.setVisibility(View.VISIBLE);
                holder.feeView.setText(speaker.speaker_specialty);
            }
            else
            {
                holder.feeLayout.setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmpty(speaker.img_url))
            {
                ImageLoader.loadImage(holder.avatar, speaker.img_url);
            }
            else
            {
                ImageLoader.loadImage(holder.avatar, null);
            }

            // The button state is set before the listeners, and it is recomputed on every bind, so
            // a rebind is how the owner refreshes it.
            updatePlayButton(holder.playButton, position);
            holder.playButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onSpeakerPlayClick(speaker, position);
                    }
                }
            });
            // Each bind replaces all three listeners, so each one fires with this bind's speaker
            // and position.
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onSpeakerItemClick(speaker, position);
                    }
                }
            });
            holder.avatar.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onSpeakerClick(speaker, position);
                    }
                }
            });
        }
    }

    private void updatePlayButton(PlayButton playButton, int position)
    {
        if (playButton != null)
        {
            playButton.setPauseBgImg(R.drawable.list_play_pause);
            PlayerService service;
            // A row counts as selected only when it is the selected position and the owner has set
            // a player.
            boolean selected = position == selectedPosition && currentPlayer != null;
            boolean playing = false;
            boolean waiting = false;

            if (selected && (service = MusicServiceHelper.getPlayerService()) != null)
            {
                PlayItem item = service.getCurrentItem();
                PlaybackState state = service.getPlaybackState();
                // Reference equality: if the service has moved on to a different item, this row
                // falls through to the start icon.
                if (currentPlayer == item)
                {
                    playing = state == PlaybackState.PLAYING;
                    // OPENING and PREPARE both count as loading, so the row shows a spinner rather
                    // than the start icon.
                    if (state == PlaybackState.OPENING || state == PlaybackState.PREPARE)
                    {
                        waiting = true;
                    }
                }
            }

            if (playing)
            {
                // The playing icon shows the service's current play progress.
                playButton.showPlaying(MusicServiceHelper.getPlayerService().getPlayProgress());
            }
            else if (waiting)
            {
                playButton.showLoading();
            }
            else
            {
                // Used for every other case: not selected, no service, a different item, or any
                // state other than playing or loading.
                playButton.setPlayStatusIcon(R.drawable.list_play_start);
            }
        }
    }

    /**
     * Callbacks for the three click targets of a row, each given the bound speaker and its adapter
     * position.
     */
    public interface OnAnchorSelectListener
    {
        public void onSpeakerPlayClick(Speaker speaker, int position);

        public void onSpeakerItemClick(Speaker speaker, int index);

        public void onSpeakerClick(Speaker speaker, int position);
    }

}
