/*
 * Wraps one MediaPlayer, keeps a numeric state code in step with each call and callback, and
 * passes the buffering, completion, seek, error and prepared events to a PlayerListener. The
 * normal order is: construct (state 1), prepare(url), then onPrepared (3), then start (4) and
 * pause (5). reset returns to 1. release sets 9 and nulls the MediaPlayer, and after that every
 * call that checks for it does nothing. An error resets the MediaPlayer and sets 8. The completion
 * callback that follows an error moves the state back to 1 without telling the listener.
 */
package com.iflytek.uvoice.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.iflytek.common.util.StringUtils;

/**
 * 音乐播放器对MediaPlayer的封装
 */
public class MusicPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener
{
    /**
     * Null only after release; each method checks for null before using it.
     */
    private MediaPlayer mediaPlayer;

    // 1 空闲, 2 准备中, 3 已准备, 4 播放中, 5 暂停, 7 播放完成, 8 出错, 9 已释放
    private int state;

    private PlayerListener listener;

    public PlayerListener getListener()
    {
        return listener;
    }

    /**
     * 设置监听
     * 
     * @param playerListener 播放监听
     */
    public void setListener(PlayerListener playerListener)
    {
        this.listener = playerListener;
    }

    public int getState()
    {
        return state;
    }

    public MusicPlayer()
    {
        initPlayer();
    }

    /**
     * 初始化播放器设置
     */
    private void initPlayer()
    {
        mediaPlayer = new MediaPlayer();
        // STREAM_MUSIC makes playback follow the device's media volume.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        state = 1;
    }

    public void prepare(String url)
    {
        // A null or empty url is ignored, and the state stays as it was.
        if (!StringUtils.isEmpty(url))
        {
            try
            {
                if (mediaPlayer != null)
                {
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.prepareAsync();
                    // The state only moves to 2 once prepareAsync returns. If setDataSource
                    // throws, for example when the player is not idle, onError reports it.
                    state = 2;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // The exception takes the normal error path: the MediaPlayer is reset, state
                // becomes 8, and the listener gets MEDIA_ERROR_UNKNOWN with extra 0.
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }

        }

    }

    public void start()
    {
        if (mediaPlayer != null)
        {
            // The state is not checked here. Call this after onPrepared (3) or from pause (5),
            // because MediaPlayer rejects start while idle or still preparing.
            mediaPlayer.start();
            state = 4;
        }
    }

    public void pause()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.pause();
            state = 5;
        }
    }

    // 重置播放器
    public void reset()
    {
        if (mediaPlayer != null)
            mediaPlayer.reset();
        state = 1;
    }

    public void release()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            // After this the wrapper cannot play again; a new MusicPlayer is needed.
            mediaPlayer = null;
        }
        state = 9;
    }

    // 播放器Listener

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        // 更新缓冲
        if (listener != null)
        {
            listener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer completeMp)
    {
        // 监听播放完毕
        if (state == 8)
        {
            state = 1;
        }
        else
        {
            state = 7;
            if (listener != null)
            {
                listener.onCompletion(completeMp);
            }
        }
    }

    public boolean isPlaying()
    {
        // This reads the tracked state code, not MediaPlayer.isPlaying, so it is true only after
        // start and until another call or callback changes the state.
        return state == 4;
    }

    public int getDuration()
    {
        // Time in milliseconds, or 0 once the player has been released.
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition()
    {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void onSeekComplete(MediaPlayer seekMp)
    {
        // 拖动完成时调用
        if (listener != null)
        {
            listener.onSeekComplete(seekMp);
        }
    }

    public void setDisplay(SurfaceHolder holder)
    {
        // 设置mediaplayer显示的ui
        if (holder == null)
        {
            // A null holder is ignored, and any display already set stays in place.
            return;
        }
        if (mediaPlayer != null)
        {
            mediaPlayer.setDisplay(holder);
        }

    }

    public void seekTo(int time)
    {
        // 跳至指定位置
        if (mediaPlayer != null)
        {
            // The target is in milliseconds; the result arrives later through onSeekComplete.
            mediaPlayer.seekTo(time);
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra)
    {
        if (mediaPlayer != null)
        {
            // reset puts the MediaPlayer back to idle, so prepare can set a new data source later;
            // state 8 records that an error happened.
            mediaPlayer.reset();
            state = 8;
        }
        if (listener != null)
        {
            listener.onError(player, what, extra);
        }
        // Returning false is what makes MediaPlayer call onCompletion next, which that method
        // detects through state 8.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer player)
    {
        // Reached only after prepareAsync succeeds; start is valid from here on.
        state = 3;
        if (listener != null)
        {
            listener.onPrepared(player);
        }
    }
}
