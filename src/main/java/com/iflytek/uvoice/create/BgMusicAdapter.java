/*
 * A RecyclerView adapter for a list of background music rows. The entry whose music_id is "-1"
 * shows an image in place of a play button. Play button state is worked out the same way as in the
 * speaker list: the row whose position equals selectedPosition checks PlayerService, and only if
 * currentPlayer is also set. On its own, setPlayState chooses one row and a state, and setProgress
 * updates a value shown in that row's progress bar when the state is 1. Each of these calls
 * rebinds only the rows it touches. Clicks are passed to OnBgMusicSelectListener.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.common.util.DensityUtil;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.PlaybackStates.PlaybackState;
import com.iflytek.musicplayer.PlayItem;
import com.iflytek.uvoice.helper.MusicServiceHelper;
import com.iflytek.uvoice.helper.PlayButton;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;

/** 
 * 背景音乐适配器 
 *  
 */
public class BgMusicAdapter extends RecyclerView.Adapter
{
    private LayoutInflater inflater;
    private ArrayList<BgMusic> musicList;
    private OnBgMusicSelectListener listener;
    private Context context;
    /**
     * -1 means no row is selected for play button state.
     */
    private int selectedPosition = -1;
    private PlayItem currentPlayer;

    /** 进度值 */
    private int progress;
    /** 状态，为1时显示进度条 */
    private int playState = 0;
    /** 显示进度的条目位置 */
    private int playingPosition = -1;

    public BgMusicAdapter(Context context, ArrayList<BgMusic> list, OnBgMusicSelectListener listener)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.musicList = list;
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
        bindHolder((BgMusicHolder) holder, position);
    }

    @Override
    public int getItemCount()
    {
        return musicList != null ? musicList.size() : 0;
    }

    public BgMusicHolder createHolder(ViewGroup container, int type)
    {
        View item = inflater.inflate(R.layout.bgmusic_item, container, false);
        return new BgMusicHolder(item);
    }

    public class BgMusicHolder extends RecyclerView.ViewHolder
    {
        public TextView nameView;
        public PlayButton playButton;
        public ImageView noBgMusicImage;
        /** 进度条 */
        public ProgressBar progressBar;

        public BgMusicHolder(View itemView)
        {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            playButton = (PlayButton) itemView.findViewById(R.id.play);
            playButton.setContentSize(DensityUtil.dip2px(40.0F, context));
            noBgMusicImage = (ImageView) itemView.findViewById(R.id.nobgmusic_img);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        }
    }

    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
    }

    /**
     * 设置播放状态
     * 
     * @param state 状态
     * @param position 显示进度的条目位置
     */
    public void setPlayState(int state, int position)
    {
        // Only notifies when the state or position actually changes. The row that showed the
        // progress before is rebound too, so its bar is hidden.
        if (state != this.playState || position != this.playingPosition)
        {
            // Example: moving the progress from row 2 to row 5 rebinds row 2 while it is still the
            // old position, and row 2 then binds as a non-matching row and hides its bar; row 5 is
            // rebound after the fields change.
            notifyItemChanged(this.playingPosition);
            this.playingPosition = position;
            this.playState = state;
            // With state 1, this row now shows the bar with the stored progress; any other state
            // hides it.
            notifyItemChanged(position);
        }
    }

    public void setCurrentPlayer(PlayItem player)
    {
        this.currentPlayer = player;
    }

    public void bindHolder(BgMusicHolder holder, final int position)
    {
        if (holder != null)
        {
            // position must be within musicList, otherwise get throws IndexOutOfBoundsException.
            final BgMusic music = musicList.get(position);
            holder.nameView.setText(music.music_name);
            // "-1" marks the no-music entry. It has no play button, and its listener is cleared so
            // the hidden button keeps no callback from a row bound earlier into this view.
            if ("-1".equals(music.music_id))
            {
                holder.playButton.setVisibility(View.GONE);
                holder.noBgMusicImage.setVisibility(View.VISIBLE);
                holder.playButton.setOnClickListener(null);
            }
            else
            {
                holder.noBgMusicImage.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.VISIBLE);

                // The button state is recomputed on every bind, so rebinding this row refreshes
                // it.
                updatePlayButton(holder.playButton, position);
                holder.playButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (listener != null)
                        {
                            listener.onBgMusicClick(music, position);
                        }
                    }
                });
            }
            // The row click is set for every entry, including the no-music entry.
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onBgMusicItemClick(music, position);
                    }
                }
            });

            // Only the row at playingPosition, and only with playState 1, shows the bar. Every
            // other row hides it explicitly because views are recycled.
            if (playingPosition == position)
            {
                if (playState == 1)
                {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // Shows the value last passed to setProgress, which is shared across calls and
                    // not stored per row.
                    holder.progressBar.setProgress(progress);
                }
                else
                {
                    holder.progressBar.setVisibility(View.GONE);
                }
            }
            else
            {
                holder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
        // Each progress update rebinds the whole row at playingPosition, including its play button
        // and listeners.
        notifyItemChanged(playingPosition);
    }

    private void updatePlayButton(final PlayButton playButton, int position)
    {
        if (playButton != null)
        {
            playButton.setPauseBgImg(R.drawable.list_play_pause);
            PlayerService service;
            // Selected only when this is the selected row and the owner has set a player.
            boolean selected = position == selectedPosition && currentPlayer != null;
            boolean playing = false;
            boolean waiting = false;

            if (selected && (service = MusicServiceHelper.getPlayerService()) != null)
            {
                PlayItem item = service.getCurrentItem();
                PlaybackState state = service.getPlaybackState();
                // Reference equality: a different current item in the service leaves this row on
                // the start icon.
                if (currentPlayer == item)
                {
                    playing = state == PlaybackState.PLAYING;
                    // OPENING and PREPARE both show the loading state.
                    if (state == PlaybackState.OPENING || state == PlaybackState.PREPARE)
                    {
                        waiting = true;
                    }
                }
            }

            if (playing)
            {
                playButton.showPlaying(MusicServiceHelper.getPlayerService().getPlayProgress());
            }
            else if (waiting)
            {
                playButton.showLoading();
            }
            else
            {
                // Used whenever the row is not playing and not loading, including when no service
                // is connected.
                playButton.setPlayStatusIcon(R.drawable.list_play_start);
            }
        }
    }

    /**
     * @ClassName OnBgMusicSelectListener
     * @Description 播放点击回调
     */
    public interface OnBgMusicSelectListener
    {
        /**
         * Fired from the play button, which the no-music entry does not have.
         */
        void onBgMusicClick(BgMusic music, int position);

        /**
         * Fired from a row click, including on the no-music entry.
         */
        void onBgMusicItemClick(BgMusic music, int position);
    }

}
