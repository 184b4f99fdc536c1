package com.iflytek.uvoice.create;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.config.AppConfigManager;
import com.iflytek.base.utils.DeviceUtils;
import com.iflytek.base.utils.EditTextLimitFilter;
import com.iflytek.common.util.HashUtils;
import com.iflytek.base.utils.KeyboardUtils;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.LyricHelper;
import com.iflytek.commonbizhelper.StatisticsHelper;
import com.iflytek.commonbizhelper.download.DownloadBatch;
import com.iflytek.commonbizhelper.download.DownloadExtra;
import com.iflytek.commonbizhelper.download.DownloadListener;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.task.DownloadItem;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.ResizeLayout;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.domain.config.ApiConfig;
import com.iflytek.domain.session.UserSession;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Category;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.musicplayer.LocalPlaySource;
import com.iflytek.musicplayer.LrcLine;
import com.iflytek.musicplayer.PlayItem;
import com.iflytek.musicplayer.PlaySource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.PlaybackStates.PlaybackState;
import com.iflytek.musicplayer.TtsPlaySource;
import com.iflytek.uvoice.create.pay.PayOrderActivity;
import com.iflytek.uvoice.helper.CreateDraft;
import com.iflytek.uvoice.helper.LyricsParser;
import com.iflytek.uvoice.helper.MusicServiceHelper;
import com.iflytek.uvoice.helper.SpeakerCache;
import com.iflytek.uvoice.helper.SynthParamBuilder;
import com.iflytek.uvoice.http.works.WorksSynthAddRequest;
import com.iflytek.uvoice.http.works.config.AppCfgSynthServerRequest;
import com.iflytek.uvoice.http.works.pay.PayOrderGenRequest;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.http.result.Works_synth_addResult;
import com.iflytek.uvoice.http.result.Works_synth_qryResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.user.LoginActivity;
import com.iflytek.uvoice.user.LoginPresenter;
import com.uvoice.ckvideoshow.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * 创建作品页面
 */
public class CreateWorkActivity extends AnimationActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener, EditTextLimitFilter.LengthListener,
        HttpResponseListener, DownloadListener, ResizeLayout.OnSizeChangedListener,
        EditNameDialog.NameSelectListener
{
    /**
     * View references are assigned in bindViews, which onCreate calls right after setContentView,
     * so none of them may be touched before that point.
     */
    private ResizeLayout rootLayout;
    private View titleLayout;
    private View backButton;
    private TextView titleView;
    private TextView createButton;
    private ImageView rightNavIcon;
    private View editLayout;
    private EditText editText;
    private TextView textCounter;
    private View operateLayout;
    private View ttsMenu;
    private View editMenu;
    private View editTipsView;
    private SeekBar seekBar;
    private TextView startTimeView;
    private TextView endTimeView;
    private View feedbackView;
    private TextView speedView;
    private ImageView playButton;
    private ProgressBar loadingBar;
    private View anchorLayout;
    private SimpleDraweeView anchorHeader;
    private TextView anchorName;
    private View bgMusicLayout;
    private ImageView bgMusicImage;
    private TextView bgMusicName;
    private TextView halfSecondView;
    private TextView secondView;
    private TextView twoSecondView;
    private View countLayout;

    /**
     * Lyric list shown only while setEditMode(true) is in effect; it displays textSegments through
     * lyricsAdapter and is rebuilt for each new preview.
     */
    private ListView lyricsListView;

    /**
     * Counts buffering notices while toasts are allowed: the first two show a toast, the third
     * opens a dialog, and later ones show nothing because the counter only grows.
     */
    private int slowNetworkCount = 0;

    /**
     * Message codes handled in handleMessage; MSG_RESET_PROC and MSG_RESET_BAR both zero the seek
     * bar.
     */
    private static final int MSG_SHIFT_OPERAET = 10;
    private static final int MSG_RESET_PROC = 11;
    private static final int MSG_SHOW_SPEAKER = 12;
    private static final int MSG_HIGHLIGHT_SEG = 13;
    private static final int MSG_LRC_PROC = 14;
    private static final int MSG_SHOW_LOADING = 15;
    private static final int MSG_START_PLAY = 16;
    private static final int MSG_RESET_BAR = 17;
    private static final int MSG_ALLOW_TOAST = 18;

    /**
     * Request codes passed to startActivityForResultWithAnim and matched again in
     * onActivityResult.
     */
    private static final int REQ_ANCHOR = 10;
    private static final int REQ_BGMUSIC = 11;
    private static final int REQ_LOGIN = 12;
    private static final int REQ_PAY_ORDER = 13;

    /**
     * Cleared when the user starts dragging the seek bar and restored by MSG_ALLOW_TOAST two
     * seconds after release, so buffering right after a seek shows no slow-network tip.
     */
    private boolean allowToast = true;

    /**
     * Speaker-to-server mapping, loaded lazily from SpeakerCache or fetched through
     * serverConfigTask; getServerUrl and playSynth both fill it when it is null or empty.
     */
    private App_cfg_synth_serverResult serverConfig;
    private AppCfgSynthServerRequest serverConfigTask;
    private BgMusic selectedBgMusic;
    /**
     * Serves two roles: text restored into the editor by refreshText, and the snapshot of the last
     * settings sent for synthesis, which prepareSynth and onCreateWork compare with isSame to
     * reuse earlier results.
     */
    private SynthInfo draftSynthInfo;
    /**
     * 0 is normal speed; refreshSpeed also recognises SynthInfo.RATE__500 and SynthInfo.RATE_500,
     * and buildSynthInfo sends the value as a string.
     */
    private int speakingRate = 0;
    private Speaker defaultSpeaker;
    private Speaker selectedSpeaker;
    /**
     * Number of textSegments that fit within maxSynthLength, set by computeSegments;
     * getSegmentTotal falls back to the full list size when it is 0.
     */
    private int segmentCount;
    private ArrayList<LrcLine> textSegments;
    /**
     * The PlaySource this screen last handed to the player. Play, pause, stop and seek act only
     * when the service's current item matches it, so playback started elsewhere in the shared
     * service is left alone.
     */
    private PlayItem playingItem;
    private PlaybackReceiver playbackReceiver;
    /**
     * True when no preview is in flight; onPlaybackIdle checks it so its reset runs once per
     * preview and playSynthInfo clears it when a new one starts.
     */
    private boolean playbackIdle = true;
    private LrcLineAdapter lyricsAdapter;
    /**
     * Caret end captured in beforeTextChanged; afterTextChanged compares the new caret against it
     * to detect a deletion.
     */
    private int lastSelectionEnd;
    private WorksSynthAddRequest synthTask;
    private PayOrderGenRequest payOrderTask;
    /**
     * Last seek-bar value in the 0..100 range; seeking is true while the finger is down so lyric
     * updates do not move the bar under it.
     */
    private int seekProgress;
    private boolean seeking = false;
    /**
     * 1 while the text without time tags is at most textLimit characters, 2 above that;
     * updateCounter sets it and both the synthesis and pay-order requests carry it.
     */
    private int synthMode = 1;
    /**
     * Read from the app base config in computeSegments, 20000 when no config is cached, and shown
     * in the truncation notice after playback completes.
     */
    private int maxSynthLength;
    private int textLimit = 450;
    private boolean editMenuShown;
    /**
     * Comes from the launching intent and is sent with the synthesis request.
     */
    private String sampleId;
    /**
     * Category returned by the music picker and passed back to it on the next open.
     */
    private Category category;
    /**
     * Position returned by the speaker picker and sent back to it on the next open.
     */
    private int anchorPosition;
    private ProgressTimerHolder progressTimer;
    /**
     * Reset to 0 by clearSynthResults before each synthesis request.
     */
    private int synthStatus;
    /**
     * Settings of the current preview, built with time tags kept; the download callbacks,
     * getSynthLength and cacheSynthLength all read it after playSynth has set it.
     */
    private SynthInfo pendingSynthInfo;

    /**
     * All delayed or cross-thread UI work goes through the activity handler, so receivers,
     * download callbacks and the background speaker loader only post messages here.
     */
    @Override
    protected void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case MSG_RESET_BAR:
                seekBar.setProgress(0);
                break;
            case MSG_LRC_PROC:
                updateLyricsProgress();
                break;
            case MSG_HIGHLIGHT_SEG:
                // The object is the Integer index posted by the streamdata_playingindex branch of
                // PlaybackReceiver.
                highlightSegment((Integer) msg.obj);
                break;
            case MSG_SHIFT_OPERAET:
                setOperateHeight(msg.arg1);
                break;
            case MSG_SHOW_SPEAKER:
                refreshSpeaker();
                break;
            case MSG_SHOW_LOADING:
                showLoadingState();
                break;
            case MSG_RESET_PROC:
                seekBar.setProgress(0);
                break;
            case MSG_START_PLAY:
                playSynth();
                break;
            case MSG_ALLOW_TOAST:
                allowToast = true;
                break;
            default:
                break;
        }
    }

    /**
     * Captured when a picker or the speed dialog opens; resetPlayback restarts the preview after a
     * change only if it was playing when the user left.
     */
    private boolean wasPlaying;

    /**
     * Validates input and logs the click. For a logged-in user the settings are rebuilt with
     * server-form tags so they compare like the snapshot prepareSynth stored; an unchanged
     * snapshot with a cached pay order reopens that order without new requests. Otherwise the name
     * dialog opens. A logged-out user goes to login, and REQ_LOGIN in onActivityResult resumes at
     * showCreateDialog.
     */
    private void onCreateWork()
    {
        if (checkInput())
        {
            onEventEnter("create_createclick");

            if (UserSession.getInstance().isLogin())
            {
                SynthInfo newInfo = buildSynthInfo(false);
                if (newInfo.isSame(draftSynthInfo) && payOrder != null)
                {
                    openPayOrder(payOrder);
                } else
                {
                    showCreateDialog();
                }
            } else
            {
                startActivityForResultWithAnim(new Intent(this, LoginActivity.class), REQ_LOGIN,
                        R.anim.push_left_in, R.anim.push_right_out);
            }
        }
    }

    private void showCreateDialog()
    {
        // The dialog is prefilled with the name suggested by getInputText and reports the chosen
        // name through onNameSelected.
        EditNameDialog dialog = new EditNameDialog(this, getInputText(), this);
        dialog.show();
    }

    /**
     * Moves the chosen music near the top of the cached list stored under "-1": any existing copy
     * is removed and the selection is inserted at index 1, right after the first entry. For
     * example, the cache [none, A, B, C] with C selected becomes [none, C, A, B]. When the cache
     * is empty, a new list is built from a "-1" placeholder followed by the selection. Nothing
     * happens when no music or the "-1" entry is selected.
     */
    private void updateBgMusicCache()
    {
        if (selectedBgMusic != null && !"-1".equals(selectedBgMusic.music_id))
        {
            Bgmusics_qry_by_categResult result = SpeakerCache.getBgMusics("-1");
            if (result != null && result.size() > 0)
            {
                int size = result.size();
                for (int i = 0; i < size; i++)
                {
                    BgMusic bgMusic = result.bgmusics.get(i);
                    if (bgMusic != null && bgMusic.music_id.equals(selectedBgMusic.music_id))
                    {
                        result.bgmusics.remove(i);
                        break;
                    }
                }
                result.bgmusics.add(1, selectedBgMusic);

            } else
            {
                result = new Bgmusics_qry_by_categResult();
                result.status = "0";
                BgMusic dummyMusic = new BgMusic();
                dummyMusic.music_id = "-1";
                dummyMusic.music_name = "无音乐";
                result.add(dummyMusic);
                result.add(selectedBgMusic);
            }

            SpeakerCache.saveBgMusics(result, "-1");
        }
    }

    private void openSpeakerSelect()
    {
        // The picker receives the current raw text and the last list position; wasPlaying is
        // sampled as the picker opens.
        Intent intent = new Intent(this, AnchorSelectActivity.class);
        intent.putExtra("content", editText.getText().toString());
        intent.putExtra("position", anchorPosition);

        startActivityForResultWithAnim(intent, REQ_ANCHOR, R.anim.push_left_in, R.anim.push_right_out);

        wasPlaying = isPlaying();
    }

    private void openBgMusicSelect()
    {
        // Prog and category are attached only when present, so the picker can tell a missing value
        // from an empty one.
        Intent intent = new Intent(this, BgMusicSelectActivity.class);

        if (prog != null)
        {
            intent.putExtra("prog", prog);
        }

        if (category != null)
        {
            intent.putExtra("category", category);
        }

        startActivityForResultWithAnim(intent, REQ_BGMUSIC, R.anim.push_left_in, R.anim.push_right_out);

        wasPlaying = isPlaying();
    }

    private void openFeedback()
    {
        // Opens the help page in the web activity with a right-hand action of type 2 and its
        // label, then logs the feedback event.
        Intent prefixIntent = new Intent(this, CommonH5Activity.class);
        prefixIntent.putExtra("link_url", LoginPresenter.buildUrl(getString(R.string.help_url_make), this));
        prefixIntent.putExtra("title", getString(R.string.create_help));
        prefixIntent.putExtra("right_action", 2);
        prefixIntent.putExtra("righttv_text", "反馈");
        startActivityWithAnim(prefixIntent);

        onEventEnter("feedback_create");
    }

    private void showSpeedDialog()
    {
        // The dialog starts at the current rate. A different rate updates the label and restarts a
        // preview that was playing; picking the same rate changes nothing.
        SpeedAdjustDialog dialog = new SpeedAdjustDialog(this, speakingRate,
                new SpeedAdjustDialog.SpeedChangeListener()
        {
            @Override
            public void onRateChanged(int rate)
            {
                if (speakingRate != rate)
                {
                    speakingRate = rate;
                    refreshSpeed();
                    resetPlayback();
                }
            }
        });

        dialog.show();

        wasPlaying = isPlaying();
    }

    /**
     * Does nothing unless a preview was playing when the user left and the text holds more than
     * time tags. If playback is still running it is stopped, the timer, clock and bar are reset,
     * and the new preview starts through a message delayed by 100 ms rather than directly. If it
     * is no longer playing, for example paused, playSynth runs at once with the new settings.
     */
    private void resetPlayback()
    {
        String text = stripTimeTags(editText.getText().toString());
        if (wasPlaying && StringUtils.isNotEmpty(text))
        {
            if (isPlaying())
            {
                stopPlayer();
                if (progressTimer != null)
                {
                    progressTimer.cancel();
                    progressTimer = null;
                }

                startTimeView.setText("00:00");
                seekBar.setProgress(0);
                playbackIdle = true;

                handler.sendEmptyMessageDelayed(MSG_START_PLAY, 100);
            } else
            {
                playSynth();
            }
        }
    }

    /**
     * Prepares the screen for a new work after the pay screen returns without going home. The
     * snapshot is dropped so refreshText leaves the cleared editor empty, the speaker falls back
     * to the default or the first cached speaker, music and rate are cleared, and the player and
     * clock are reset.
     */
    private void resetPage()
    {
        editLayout.setVisibility(View.VISIBLE);
        setEditMode(false);
        editText.setText("");

        draftSynthInfo = null;

        if (defaultSpeaker == null)
        {
            SpeakersQryByCategResult result = SpeakerCache.getSpeakers();
            if (result != null && result.size() > 0)
            {
                defaultSpeaker = result.speakers.get(0);
            }
        }

        selectedSpeaker = defaultSpeaker;
        selectedBgMusic = null;

        speakingRate = 0;
        refreshViews();

        stopPlayer();
        startTimeView.setText("00:00");
        endTimeView.setText("00:00");
        seekBar.setProgress(0);
    }

    /**
     * The text is checked with time tags removed, so a text made only of tags such as [1秒] counts
     * as empty; a speaker must also be chosen. A toast names the first missing item.
     */
    private boolean checkInput()
    {
        boolean valid = false;
        String text = stripTimeTags(editText.getText().toString());
        if (StringUtils.isEmpty(text))
        {
            showToast("请输入文本");
        } else if (selectedSpeaker == null)
        {
            showToast("您还没有选择播报主播哟！");
        } else
        {
            valid = true;
        }
        return valid;
    }

    /**
     * Results of the creation chain; clearSynthResults drops them before each new synthesis so a
     * stale order cannot be reused.
     */
    private Pay_order_genResult payOrder;
    private String synthKey;
    private Works_synth_addResult worksAddResult;
    private Works_synth_qryResult worksQueryResult;

    /**
     * When the current settings equal the stored snapshot and a temporary work already exists,
     * synthesis is skipped and a new pay order is requested directly. Otherwise the settings
     * become the new snapshot and a synthesis request starts. The waiting dialog is dismissed in
     * onPayOrderResult or when synthesis fails.
     */
    private void prepareSynth()
    {
        SynthInfo pendingInfo = buildSynthInfo(false);
        if (pendingInfo.isSame(draftSynthInfo) && worksAddResult != null)
        {
            submitWorkOrder();
            showWaitingDialog(-1, false, 0);
        } else
        {
            draftSynthInfo = pendingInfo;
            ArrayList<SynthInfo> infoList = new ArrayList<SynthInfo>();
            infoList.add(pendingInfo);
            synthesizeList(infoList);
        }
    }

    private void clearSynthResults()
    {
        synthStatus = 0;
        synthKey = null;
        worksAddResult = null;
        worksQueryResult = null;
        payOrder = null;
    }

    /**
     * Builds the preview settings with display tags kept so LyricsParser can split them. Playback
     * needs the server config: without a cached one a request is sent and onServerConfigResult
     * resumes the same path. When a music download starts, onFinish resumes instead.
     */
    private void playSynth()
    {
        pendingSynthInfo = buildSynthInfo(true);

        if (serverConfig == null || serverConfig.size() <= 0)
        {
            serverConfig = SpeakerCache.getSynthServerConfig();
        }

        if (serverConfig != null && serverConfig.size() > 0)
        {
            if (!startBgMusicDownload(this))
            {
                playSynthInfo(pendingSynthInfo);
            }
        } else
        {
            requestServerConfig(null);
        }
    }

    /**
     * Nulling the field also means a late reply from the cancelled request no longer matches in
     * onResponse.
     */
    private void cancelServerConfigTask()
    {
        if (serverConfigTask != null)
        {
            serverConfigTask.cancel();
            serverConfigTask = null;
        }
    }

    /**
     * As with the config task, a cleared field makes any late synthesis reply fall through
     * onResponse.
     */
    private void cancelSynthTask()
    {
        if (synthTask != null)
        {
            synthTask.cancel();
            synthTask = null;
        }
    }

    /**
     * Pause icon with spinner, used while waiting for the server config, a music download or the
     * first audio.
     */
    private void showLoadingState()
    {
        playButton.setImageResource(R.drawable.list_play_pause);
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Play icon without spinner, the idle look after a failure or cancelled download.
     */
    private void showStartState()
    {
        playButton.setImageResource(R.drawable.list_play_start_sel);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Builds one order line from the work name, the selected speaker and music, and the text and
     * rate of the snapshot, so draftSynthInfo and worksAddResult must be set first. Content is
     * filled only when a speaker is selected. payOrder is cleared so the old order cannot be
     * reopened while the new request runs.
     */
    private void submitWorkOrder()
    {
        PayOrderSpeaker payOrderSpeaker = new PayOrderSpeaker();

        payOrderSpeaker.order_name = worksName;

        if (selectedSpeaker != null)
        {
            payOrderSpeaker.speaker_id = selectedSpeaker.speaker_no;
            payOrderSpeaker.speaker_name = selectedSpeaker.speaker_name;
            payOrderSpeaker.speaker_poster = selectedSpeaker.img_url;
            payOrderSpeaker.content = draftSynthInfo.speaking_text;
        }

        if (selectedBgMusic != null)
        {
            payOrderSpeaker.bg_music_id = selectedBgMusic.music_id;
        }

        payOrderSpeaker.speed = draftSynthInfo.speaking_rate;
        payOrderSpeaker.sort = "";

        ArrayList<PayOrderSpeaker> speakers = new ArrayList<PayOrderSpeaker>();
        speakers.add(payOrderSpeaker);

        payOrder = null;
        payOrderTask = new PayOrderGenRequest(this, worksName, worksAddResult.temp_works_id,
                DeviceUtils.getDeviceSn(), synthMode, speakers);
        payOrderTask.execute(this);
    }

    private void cancelPayOrderTask()
    {
        if (payOrderTask != null)
        {
            payOrderTask.cancel();
            payOrderTask = null;
        }
    }

    /**
     * Name chosen in EditNameDialog and used for the pay order.
     */
    private String worksName;

    /**
     * Suggests a work name: trims the text, drops the three time tags, removes every character the
     * pattern rejects, and keeps at most the first 10 remaining characters.
     */
    private String getInputText()
    {
        String text = editText.getText().toString().trim();
        text = text.replace("[0.5秒]", "");
        text = text.replace("[1秒]", "");
        text = text.replace("[2秒]", "");
        String source = Pattern
                .compile(
                        "[^[\\u4E00-\\u9FA5][\\uF900-\\uFA2D][a-zA-Z0-9],.\\-_!@#$%&*《》()（）]")
                .matcher(text).replaceAll("");
        if (source.length() > 10)
        {
            source = source.substring(0, 10);
        }
        return source;
    }

    /**
     * Listens on the local broadcast manager for player-service events; the receiver stays
     * registered until onDestroy.
     */
    private void registerPlaybackReceiver()
    {
        playbackReceiver = new PlaybackReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.somusicbeta.playstatechanged");
        filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        filter.addAction("com.iflytek.somusicbeta.playbackerror");
        filter.addAction("com.iflytek.somusicbeta.volchenged");
        filter.addAction("com.iflytek.somusicbeta.buffering");
        filter.addAction("com.iflytek.somusicbeta.playbackprepare");
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction("com.iflytek.woting.phone");

        filter.addAction("com.iflytek.somusicbeta.streamdata_end");
        filter.addAction("com.iflytek.somusicbeta.streamdata_playingindex");
        filter.addAction("com.iflytek.somusicbeta.forcemusiccomplete");

        LocalBroadcastManager.getInstance(this).registerReceiver(
                playbackReceiver, filter);
    }

    private void unregisterPlaybackReceiver()
    {
        if (playbackReceiver != null)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    playbackReceiver);
        }
    }

    /**
     * True only while this screen's item is current and opening, preparing or playing; a paused
     * preview counts as not playing, so togglePlay resumes it through playSynth.
     */
    private boolean isPlaying()
    {
        boolean isPlaying = false;
        PlayerService service = MusicServiceHelper.getPlayerService();
        if (service != null && playingItem != null)
        {
            PlayItem playItem = service.getCurrentItem();
            if (playingItem.matches(playItem))
            {
                PlaybackState state = service.getPlaybackState();
                if (state == PlaybackState.OPENING
                        || state == PlaybackState.PLAYING
                        || state == PlaybackState.PREPARE)
                {
                    isPlaying = true;
                }
            }
        }
        return isPlaying;
    }

    /**
     * Unlike isPlaying, a paused item is stopped too; any other item in the service is left alone.
     */
    private void stopPlayer()
    {
        PlayerService service = MusicServiceHelper.getPlayerService();
        if (service != null && playingItem != null)
        {
            PlayItem playItem = service.getCurrentItem();
            if (playingItem.matches(playItem))
            {
                PlaybackState state = service.getPlaybackState();
                if (state == PlaybackState.OPENING
                        || state == PlaybackState.PLAYING
                        || state == PlaybackState.PREPARE
                        || state == PlaybackState.PAUSED)
                {
                    service.stop();
                }
            }
        }
    }

    /**
     * An item still opening or preparing is stopped, a playing one is paused, and other states are
     * left unchanged.
     */
    private void pausePlayer()
    {
        PlayerService service = MusicServiceHelper.getPlayerService();
        if (service != null && playingItem != null)
        {
            PlayItem playItem = service.getCurrentItem();
            if (playingItem.matches(playItem))
            {
                PlaybackState state = service.getPlaybackState();
                if (state == PlaybackState.OPENING
                        || state == PlaybackState.PREPARE)
                {
                    service.stop();
                } else if (state == PlaybackState.PLAYING)
                {
                    service.pause();
                }
            }
        }
    }

    /**
     * Extras here are read back in onCreate; prog is added only when non-null, and since no
     * fromtype is set, events from such a start log an empty source.
     */
    public static final Intent newIntent(Context context, SynthInfo synthInfo,
                                         Speaker speaker, BgMusic bgMusic, int rate, String sampleId, Prog prog)
    {
        Intent intent = new Intent(context, CreateWorkActivity.class);
        intent.putExtra("synthinfo", synthInfo);
        intent.putExtra("anchor", speaker);
        intent.putExtra("bgmusic", bgMusic);
        intent.putExtra("rate", rate);
        intent.putExtra("sampleid", sampleId);

        if (prog != null)
        {
            intent.putExtra("prog", prog);
        }

        return intent;
    }

    private String getQueryParam(Uri uri, String key)
    {
        String value = null;
        if (uri != null)
        {
            value = uri.getQueryParameter(key);
            if (value == null)
            {
                final String prefix = uri.getScheme() + "://";
                value = Uri.parse(
                        prefix + "query?" + uri.toString().substring(prefix.length()))
                        .getQueryParameter(key);
            }
        }

        return value;
    }

    /**
     * Full path in the cache directory, named by a hash of text, speaker number and rate joined
     * with '_'. The same string names the cached audio file, the ".tmp" stream output, and the key
     * in synthLengthCache; background music is not part of it.
     */
    public static String buildCacheKey(String text, String speakerNo, String rate)
    {
        return AppConfigManager.getInstance().getCacheDir()
                + HashUtils.hash(text + "_" + speakerNo + "_" + rate);
    }

    private void selectTab(TextView tabView)
    {
        // Every pause tab is reset to unselected gray before the tapped one is selected, so only
        // one looks active.
        halfSecondView.setSelected(false);
        halfSecondView
                .setTextColor(getResources().getColor(R.color.sgray));
        secondView.setSelected(false);
        secondView.setTextColor(getResources()
                .getColor(R.color.sgray));
        twoSecondView.setSelected(false);
        twoSecondView.setTextColor(getResources().getColor(
                R.color.sgray));
        tabView.setSelected(true);
        tabView.setTextColor(getResources().getColor(
                R.color.client_color));
    }

    /**
     * Static, so recorded lengths outlive this activity instance; maps a cache key to the player
     * duration as a string, and clearCache empties it.
     */
    private static HashMap<String, String> synthLengthCache = new HashMap<String, String>();
    private boolean cachedAudio;
    private String streamCachePath;
    private String streamOutputPath;

    /**
     * Starts, pauses or resumes the preview for the given settings. Segments are parsed and
     * trimmed to the length limit first. A local file is used only when it exists, is non-empty
     * and has a recorded length, because seeking and lyric timing need that length. Otherwise a
     * TTS stream is written to key + ".tmp", which the streamdata_end broadcast renames to the
     * key. If this source is already current, the call pauses or resumes it instead. A new preview
     * drops the lyric adapter so showLyrics rebuilds it.
     */
    private void playSynthInfo(SynthInfo info)
    {
        playbackIdle = false;

        String serverUrl = getServerUrl(info.speaker_no);
        PlayerService service = MusicServiceHelper.getPlayerService();
        if (service != null)
        {
            String key = buildCacheKey(info.speaking_text, info.speaker_no,
                    info.speaking_rate);
            File cacheFile = new File(key);
            int synthLength = NumberUtils.parseInt(synthLengthCache.get(key));
            cachedAudio = false;
            PlaySource source;
            textSegments = LyricsParser.parseLyrics(info.speaking_text);
            segmentCount = computeSegments();
            if (cacheFile.exists() && cacheFile.length() > 0 && synthLength > 0)
            {
                source = new LocalPlaySource(key, info.mBgMusic_path);
                cachedAudio = true;
            } else
            {
                source = new TtsPlaySource(serverUrl, info.mBgMusic_path);
                ((TtsPlaySource) source).setSegments(textSegments);
                SynthParamBuilder paramBuilder = new SynthParamBuilder(this);
                paramBuilder.setSynthInfo(info);
                paramBuilder.setSegmentCount(segmentCount);
                ((TtsPlaySource) source).setParamBuilder(paramBuilder);
                streamCachePath = key;
                streamOutputPath = key + ".tmp";
                ((TtsPlaySource) source).setOutputPath(streamOutputPath);
            }

            if (selectedBgMusic != null)
            {
                source.setFade(selectedBgMusic.head_fade_down_duration,
                        selectedBgMusic.end_fade_down_duration,
                        selectedBgMusic.bgmusic_fade_dest_percent);
            }

            PlaybackState state = service.getPlaybackState();
            PlayItem currentItem = service.getCurrentItem();
            if (source.matches(currentItem) && playingItem != null
                    && playingItem.matches(currentItem))
            {
                if (state == PlaybackState.OPENING
                        || state == PlaybackState.PREPARE
                        || state == PlaybackState.PLAYING)
                {
                    service.pause();
                    return;
                } else if (state == PlaybackState.PAUSED)
                {
                    service.resume();
                    return;
                }
            }

            if (!cachedAudio)
            {
                // The spinner appears only if playback has not begun within 200 ms, because
                // onPlaybackPlaying removes this pending message.
                handler.sendEmptyMessageDelayed(MSG_SHOW_LOADING, 200);
            }

            playingItem = source;
            service.play(playingItem);
            lyricsAdapter = null;
        }
    }

    private void openPayOrder(Pay_order_genResult payOrder)
    {
        // The preview is paused before leaving; the pay screen gets the order and the temporary
        // work id, and the chosen music is promoted in the cached list.
        pausePlayer();
        Intent intent = new Intent(this, PayOrderActivity.class);
        intent.putExtra("payorder", payOrder);
        intent.putExtra("workid", worksAddResult.temp_works_id);
        startActivityForResultWithAnim(intent, REQ_PAY_ORDER, R.anim.push_left_in, R.anim.push_right_out);

        updateBgMusicCache();
    }

    private void synthesizeList(ArrayList<SynthInfo> infoList)
    {
        // Any running synthesis is cancelled and earlier results cleared before the new request,
        // so one reply is routed at a time.
        cancelSynthTask();
        clearSynthResults();
        synthTask = new WorksSynthAddRequest(this, infoList, synthMode,
                ApiConfig.sessionId, sampleId);
        synthTask.execute(this);

        showWaitingDialog(-1, false, 0);
    }

    /**
     * "Edit mode" here only toggles the lyric list, the tips view and the counter background; it
     * is separate from the menu swap in onSizeChanged.
     */
    private void setEditMode(boolean editing)
    {
        if (editing)
        {
            lyricsListView.setVisibility(View.VISIBLE);
            editTipsView.setVisibility(View.VISIBLE);
            countLayout.setBackgroundResource(R.drawable.create_edit_bg);
        } else
        {
            lyricsListView.setVisibility(View.GONE);
            editTipsView.setVisibility(View.GONE);
            countLayout.setBackgroundResource(R.drawable.create_count_bg);
        }
    }

    private DownloadItem bgMusicDownloadTask;

    /**
     * Returns true only when a download was started, which tells callers to wait for onFinish
     * before playing. A cached non-empty file sets the path on the selected music and on
     * pendingSynthInfo, so pendingSynthInfo must already be built. No music or an empty URL
     * returns false with nothing changed.
     */
    private boolean startBgMusicDownload(DownloadListener listener)
    {
        boolean started = false;
        if (selectedBgMusic != null
                && StringUtils.isNotEmpty(selectedBgMusic.audio_url))
        {
            String fileName = BgMusicFragment.buildCacheFileName(
                    selectedBgMusic.music_name, selectedBgMusic.audio_url);
            String musicDir = AppConfigManager.getInstance().getCachePath();
            File musicFile = new File(musicDir + fileName);
            if (musicFile.exists() && musicFile.length() > 0)
            {
                selectedBgMusic.mFilePath = musicDir + fileName;
                pendingSynthInfo.mBgMusic_path = selectedBgMusic.mFilePath;
            } else
            {
                cancelBgMusicDownload();

                bgMusicDownloadTask = new DownloadItem(selectedBgMusic.music_id,
                        selectedBgMusic.audio_url, fileName, musicDir);
                DownloadManager.getInstance().startDownload(this,
                        bgMusicDownloadTask, listener, null);
                started = true;
            }
        }
        return started;
    }

    private String originalText;

    /**
     * Returns true when the back press was handled here. An open lyric list is closed first.
     * Otherwise non-empty text that differs from the text the screen opened with brings up a
     * dialog whose confirm saves a draft, stops the player and finishes; the other button keeps
     * the user here. False tells onClick to stop and finish directly.
     */
    private boolean confirmExit()
    {
        boolean confirming = false;

        if (lyricsListView.getVisibility() == View.VISIBLE)
        {
            setEditMode(false);
            confirming = true;
        } else
        {
            final String text = editText.getText().toString();
            if (StringUtils.isNotEmpty(text) && !text.equals(originalText))
            {
                String title = getString(R.string.exit_create_tips);
                ConfirmDialog dialog = new ConfirmDialog(this, title, null,
                        "确认", "暂不退出", false);

                dialog.setListener(new ConfirmDialog.ConfirmDialogListener()
                {
                    @Override
                    public void onConfirm()
                    {
                        // The draft stores the raw editor text with display tags, so restoring it
                        // puts the same tags back into the editor.
                        SynthInfo synthInfo = new SynthInfo();
                        synthInfo.speaking_text = text;
                        CreateDraft draft = new CreateDraft(selectedSpeaker,
                                selectedBgMusic, synthInfo, speakingRate);
                        SpeakerCache.saveDraft(draft);

                        stopPlayer();
                        finish();
                    }

                    @Override
                    public void onCancel()
                    {
                    }
                });
                dialog.show();

                confirming = true;
            }
        }

        return confirming;
    }

    /**
     * 展示字幕
     */
    private void showLyrics()
    {
        // The adapter is created once per preview over the current segments. For cached audio with
        // buffered data, segment times are rescaled to the recorded length and progress is polled
        // every 300 ms; streamed previews are highlighted by the playing-index broadcast instead.
        setEditMode(true);

        if (lyricsAdapter == null)
        {
            lyricsAdapter = new LrcLineAdapter(this, textSegments);
            lyricsListView.setAdapter(lyricsAdapter);
        }
        if (cachedAudio)
        {
            if (MusicServiceHelper.getPlayerService().getBufferedLength() > 0)
            {
                LyricsParser.shiftTimes(textSegments, getSynthLength(),
                        segmentCount);
            }
            handler.sendEmptyMessageDelayed(MSG_LRC_PROC, 300);
        }
    }

    /**
     * Clears the highlight, scrolls the list to the top and stops the progress polling.
     */
    private void resetLyricsHighlight()
    {
        if (lyricsAdapter != null)
        {
            lyricsAdapter.setSelected(-1);
        }

        lyricsListView.setSelection(0);
        handler.removeMessages(MSG_LRC_PROC);
    }

    /**
     * Looks up the recorded length for the pending preview's cache key.
     */
    private int getSynthLength()
    {
        String text = pendingSynthInfo.speaking_text;
        String cacheKey;
        String speakerId = pendingSynthInfo.speaker_no;
        String speakRate = pendingSynthInfo.speaking_rate;
        cacheKey = buildCacheKey(text, speakerId, speakRate);
        return NumberUtils.parseInt(synthLengthCache.get(cacheKey));

    }

    /**
     * Cancels through the download manager and forgets the task, so togglePlay stops treating a
     * download as running.
     */
    private void cancelBgMusicDownload()
    {
        if (bgMusicDownloadTask != null)
        {
            DownloadManager.getInstance().cancelDownload(bgMusicDownloadTask);
            bgMusicDownloadTask = null;
        }
    }

    /**
     * Set when computeSegments drops text past the length limit; onPlaybackComplete reads it once
     * to show a notice.
     */
    private boolean truncated;

    // 计算可合成的段数，超过最大合成长度的部分被截掉
    private int computeSegments()
    {
        // Sizes come from LyricHelper.repl with the pause-marker pattern, added up across
        // segments. A segment that lands exactly on the limit ends the count, flagged when more
        // follow: limit 10 with sizes 4, 6, 3 returns 2. One that overshoots is trimmed from its
        // end, a trailing [p500] as 6 characters and [p1000] or [p2000] as 7 at once, otherwise
        // one character, until it fits; sizes 4, 4, 5 keep 3 segments with the last cut to 2. A
        // limit of 0 or less means no limit.
        int segments = 0;

        truncated = false;
        if (textSegments != null)
        {
            AppBaseConfigResult appCfg = SpeakerCache.getAppBaseConfig();
            maxSynthLength = appCfg != null ? appCfg.temp_worsk_synth_max_len
                    : 20000;
            if (maxSynthLength > 0)
            {
                segments = textSegments.size();
                int len = 0;
                boolean trimmed = false;
                for (int i = 0; i < segments; i++)
                {
                    LrcLine line = textSegments.get(i);
                    String text = line.text;
                    String key = "\\[p([0-9]+)\\]";
                    int size = LyricHelper.repl(text, key).length();

                    if (len + size == maxSynthLength)
                    {
                        if (i < segments - 1)
                        {
                            truncated = true;
                        }

                        return i + 1;
                    }

                    while (len + size > maxSynthLength)
                    {
                        if (text.endsWith("[p500]"))
                        {
                            text = text.substring(0, text.length() - 6);
                        } else if (text.endsWith("[p1000]")
                                || text.endsWith("[p2000]"))
                        {
                            text = text.substring(0, text.length() - 7);
                        } else
                        {
                            text = text.substring(0, text.length() - 1);
                        }
                        size = LyricHelper.repl(text, key)
                                .length();
                        trimmed = true;
                    }

                    if (trimmed)
                    {
                        // The trimmed text is written back into the shared LrcLine, so the TTS
                        // source and the lyric list both see the cut version.
                        line.text = text;
                        segments = i + 1;
                        truncated = true;
                        break;
                    }

                    len += size;
                }
            } else
            {
                segments = textSegments.size();
            }
        }

        return segments;
    }

    /**
     * Source screen read from the intent; onEventEnter maps 1 to 4 to labels and any other value
     * to an empty one.
     */
    public int fromType;

    /**
     * With keepParagraph true the display tags such as [1秒] stay for preview parsing; with false
     * they become [ddN] tags for the server. Volume is fixed at "0", and the music path is
     * whatever the selected music holds so far, possibly null until its download finishes.
     */
    private SynthInfo buildSynthInfo(boolean keepParagraph)
    {
        String text = editText.getText().toString();
        SynthInfo synthInfo = new SynthInfo();
        synthInfo.speaker_no = selectedSpeaker != null ? selectedSpeaker.speaker_no
                : null;
        synthInfo.bgmusic_no = selectedBgMusic != null ? selectedBgMusic
                .getMusicId() : null;
        synthInfo.speaking_text = keepParagraph ? text : markTimeTags(text);
        synthInfo.speaking_rate = String.valueOf(speakingRate);
        synthInfo.speaking_volumn = "0";
        synthInfo.speaker_name = selectedSpeaker != null ? selectedSpeaker.speaker_name
                : null;
        synthInfo.speaker_img_url = selectedSpeaker != null ? selectedSpeaker.img_url
                : null;
        synthInfo.bgmusic_name = selectedBgMusic != null ? selectedBgMusic.music_name
                : null;
        synthInfo.mBgMusic_path = selectedBgMusic != null ? selectedBgMusic.mFilePath
                : null;

        return synthInfo;
    }

    /**
     * Plays three roles: pauses an active preview, cancels a running music download while
     * resetting the button, or validates input and starts a preview.
     */
    private void togglePlay()
    {
        if (isPlaying())
        {
            pausePlayer();
        } else if (bgMusicDownloadTask != null
                && DownloadManager.getInstance().hasRunningTasks())
        {
            cancelBgMusicDownload();
            showStartState();
        } else
        {
            if (checkInput())
            {
                playSynth();
            }
        }
    }

    /**
     * Error 1 is a network failure and 2 a timeout; both reset the button and show a toast. A
     * successful reply is cached and playback continues as in playSynth; a rejected one shows the
     * server message.
     */
    private void onServerConfigResult(HttpResult httpResult, int error)
    {
        cancelServerConfigTask();
        if (error == 1)
        {
            showStartState();
            showToast(R.string.network_exception_retry_later);
        } else if (error == 2)
        {
            showStartState();
            showToast(R.string.network_timeout);
        } else
        {
            App_cfg_synth_serverResult result = (App_cfg_synth_serverResult) httpResult;
            if (result.requestSuccess())
            {
                SpeakerCache.saveServerConfig(result);
                serverConfig = result;

                if (!startBgMusicDownload(this))
                {
                    playSynthInfo(pendingSynthInfo);
                }
            } else
            {
                showStartState();

                showToast(result.getMessage());
            }
        }
    }

    /**
     * Ignores indexes outside the allowed segments. The list scrolls so the highlighted row sits
     * two rows below the top. When not dragging, the bar shows the index as a percentage, for
     * example index 3 of 12 gives 25.
     */
    private void highlightSegment(int segIndex)
    {
        if (textSegments != null && segIndex >= 0
                && segIndex < getSegmentTotal())
        {
            if (lyricsAdapter != null)
            {
                lyricsAdapter.setSelected(segIndex);
                if (segIndex - 2 >= 0)
                {
                    lyricsListView.setSelection(segIndex - 2);
                } else
                {
                    lyricsListView.setSelection(0);
                }
            }

            if (!seeking)
            {
                int segCount = getSegmentTotal();
                int progress = segIndex * 100 / segCount;
                seekBar.setProgress(progress);
            }
        }
    }

    /**
     * Success needs a non-empty temporary work id and then goes straight on to the pay order with
     * the waiting dialog still shown; failures dismiss it with a message.
     */
    private void onSynthResult(HttpResult httpResult, int error)
    {
        cancelSynthTask();
        if (error == 1)
        {
            dismissWaitingDialog();
            showToast(R.string.network_exception_retry_later);
        } else if (error == 2)
        {
            dismissWaitingDialog();
            showToast(R.string.network_timeout);
        } else
        {
            Works_synth_addResult result = (Works_synth_addResult) httpResult;
            if (result.requestSuccess()
                    && StringUtils.isNotEmpty(result.temp_works_id))
            {
                worksAddResult = result;

                submitWorkOrder();
            } else
            {
                dismissWaitingDialog();

                showToast(result.getMessage());
            }
        }
    }

    /**
     * Removes only the three exact tags, for example "ab[1秒]cd" becomes "abcd" with length 4;
     * counting, validation and the input filter all use it.
     */
    public static String stripTimeTags(String text)
    {
        text = text.replace("[0.5秒]", "");
        text = text.replace("[1秒]", "");
        text = text.replace("[2秒]", "");
        return text;
    }

    /**
     * Applies the menu height posted by onSizeChanged to the operate area.
     */
    private void setOperateHeight(int height)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) operateLayout
                .getLayoutParams();
        params.height = height;
        operateLayout.setLayoutParams(params);
    }

    /**
     * The waiting dialog is always dismissed first. A successful order is kept in payOrder so
     * onCreateWork can reopen it while the settings stay the same.
     */
    private void onPayOrderResult(HttpResult httpResult, int error)
    {
        dismissWaitingDialog();
        cancelPayOrderTask();
        if (error == 1)
        {
            showToast(R.string.network_exception_retry_later);
        } else if (error == 2)
        {
            showToast(R.string.network_timeout);
        } else
        {
            Pay_order_genResult result = (Pay_order_genResult) httpResult;
            if (result.requestSuccess())
            {
                payOrder = result;
                openPayOrder(result);
            } else
            {
                showToast(result.getMessage());
            }
        }
    }

    /**
     * Inserts at the selection start without replacing a selected range.
     */
    private void insertText(String tag)
    {
        int pos = editText.getSelectionStart();
        editText.getText().insert(pos, tag);
    }

    /**
     * Counts characters with time tags removed and picks the synthesis mode: 450 characters keep
     * mode 1, while 451 switch to mode 2.
     */
    private void updateCounter(String text)
    {
        String filtered = stripTimeTags(text);
        int length = filtered == null ? 0 : filtered.length();
        filtered = String.format("%1$s字", String.valueOf(length));
        textCounter.setText(filtered);

        if (length > textLimit)
        {
            synthMode = 2;
        } else
        {
            synthMode = 1;
        }
    }

    /**
     * Converts display tags to the server form: [0.5秒], [1秒] and [2秒] become [dd500], [dd1000] and
     * [dd2000].
     */
    private String markTimeTags(String text)
    {
        text = text.replace("[0.5秒]", "[dd500]");
        text = text.replace("[1秒]", "[dd1000]");
        text = text.replace("[2秒]", "[dd2000]");
        return text;
    }

    /**
     * Any earlier config request is cancelled first and the loading look stays until
     * onServerConfigResult.
     */
    private void requestServerConfig(String speaker)
    {
        cancelServerConfigTask();

        serverConfigTask = new AppCfgSynthServerRequest(this, speaker);
        serverConfigTask.execute(this);
        showLoadingState();
    }

    /**
     * Uses the speaker's entry from the server config, loading it from SpeakerCache when needed;
     * an empty speaker, missing config or missing entry falls back to the default URL resource.
     */
    private String getServerUrl(String speaker)
    {
        String url = null;
        if (StringUtils.isNotEmpty(speaker))
        {
            if (serverConfig == null || serverConfig.size() <= 0)
            {
                serverConfig = SpeakerCache.getSynthServerConfig();
            }

            if (serverConfig != null && serverConfig.size() > 0)
            {
                url = serverConfig.getServer(speaker);
            }
        }

        if (StringUtils.isEmpty(url))
        {
            url = getString(R.string.default_synth_serverurl);
        }

        return url;
    }

    /**
     * Drops all recorded lengths, so later previews stream again until new lengths are recorded.
     */
    public static void clearCache()
    {
        if (synthLengthCache != null)
        {
            synthLengthCache.clear();
        }
    }

    private void showSlowNetworkTip()
    {
        if (allowToast)
        {
            slowNetworkCount++;
            if (slowNetworkCount < 3)
            {
                showToast(R.string.netslow_pleasewait);
            } else if (slowNetworkCount == 3)
            {
                // Shown once, on the third buffering notice; its only button closes it.
                final ConfirmDialog dialog = new ConfirmDialog(this, "",
                        getResources().getString(R.string.not_affect_work_result),
                        getResources().getString(R.string.know_that), "", false);
                dialog.setListener(new ConfirmDialog.ConfirmDialogListener()
                {

                    @Override
                    public void onConfirm()
                    {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel()
                    {
                    }
                });
                dialog.prepare();
                dialog.show();
            }
        }
    }

    /**
     * When segmentCount is 0 the full segment list is used, so textSegments must not be null then.
     */
    private int getSegmentTotal()
    {
        return segmentCount > 0 ? segmentCount : textSegments.size();
    }

    /**
     * 更新字幕的进度
     */
    private void updateLyricsProgress()
    {
        // Each segment's time is treated as its end: the first segment whose time is at or after
        // the player position is current. With times 1000, 2500 and 4000 and position 1800, index
        // 1 is highlighted; past the last time the index is -1 and the highlight clears. The bar
        // only moves for a percentage above 0. The method reposts itself every 300 ms until the
        // message is removed.
        if (textSegments != null && getSegmentTotal() > 0)
        {
            int pos = MusicServiceHelper.getPlayerService().getCurrentPosition();
            int segCount = getSegmentTotal();
            int curIndex = -1;
            LrcLine lrcLine = null;
            for (int i = 0; i < segCount; i++)
            {
                lrcLine = textSegments.get(i);
                if (pos <= lrcLine.time)
                {
                    curIndex = i;
                    break;
                }
            }

            if (lyricsAdapter != null && curIndex != lyricsAdapter.getSelected())
            {
                lyricsAdapter.setSelected(curIndex);
                if (curIndex - 2 >= 0)
                {
                    lyricsListView.setSelection(curIndex - 2);
                } else
                {
                    lyricsListView.setSelection(0);
                }

                if (!seeking)
                {
                    int progress = curIndex * 100 / getSegmentTotal();

                    if (progress > 0)
                    {
                        seekBar.setProgress(progress);
                    }
                }
            }

            handler.sendEmptyMessageDelayed(MSG_LRC_PROC, 300);
        }
    }

    /**
     * Every event carries the source screen label under "fromtype", empty for unknown sources.
     */
    private void onEventEnter(String event)
    {
        String typeName = "";
        switch (fromType)
        {
            // 首页
            case 1:
                typeName = "首页";
                break;
            // 模板
            case 2:
                typeName = "模板";
                break;
            // 作品
            case 3:
                typeName = "作品";
                break;
            // 虚拟主播
            case 4:
                typeName = "虚拟主播";
                break;

            default:
                break;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("fromtype", typeName);
        StatisticsHelper.logEventWithParams(this, event, map);
    }

    /**
     * Holds a timer and its task; cancel stops and releases both and may be called more than once.
     */
    private class ProgressTimerHolder
    {
        protected Timer timer;
        protected TimerTask timerTask;

        private boolean running;

        public void cancel()
        {
            if (timerTask != null)
            {
                timerTask.cancel();
                timerTask = null;
            }

            if (timer != null)
            {
                timer.cancel();
                timer = null;
            }

            running = false;
        }
    }

    /**
     * Called when the stream's music finishes; for a streamed preview with a positive duration,
     * the duration is recorded under the preview's key. Together with the renamed file, this lets
     * the next identical preview play locally.
     */
    private void cacheSynthLength()
    {
        if (!cachedAudio)
        {
            int duration = MusicServiceHelper.getPlayerService().getDuration();
            if (duration > 0)
            {
                String cacheKey = buildCacheKey(pendingSynthInfo.speaking_text,
                        pendingSynthInfo.speaker_no,
                        pendingSynthInfo.speaking_rate);
                synthLengthCache.put(cacheKey, String.valueOf(duration));
            }
        }
    }

    /**
     * Player events about another item, or with no item, only reset this screen to idle; state,
     * buffering, stream and index events act only while this screen's item is current.
     */
    private class PlaybackReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            PlayerService service = MusicServiceHelper.getPlayerService();
            if (action == null || service == null)
            {
                return;
            }

            PlayItem activePlayItem = service.getCurrentItem();
            // Identity of the current item is compared, so a completion for this screen's own item
            // is handled before the generic mismatch branch.
            if (activePlayItem == playingItem
                    && "com.iflytek.somusicbeta.playbackcomplete".equals(action))
            {
                onPlaybackIdle();
                onPlaybackComplete();
            } else if (playingItem == null || activePlayItem == null
                    || activePlayItem != playingItem)
            {
                onPlaybackIdle();
            } else if ("com.iflytek.somusicbeta.playstatechanged".equals(action))
            {
                String state = intent.getStringExtra("playstate");
                // The player sends the state name as text and it is mapped back to the enum.
                PlaybackState playbackState = PlaybackState.valueOf(state);
                if (playbackState == null)
                {
                    onPlaybackIdle();
                } else
                {
                    switch (playbackState)
                    {
                        case PAUSED:
                            onPlaybackStopped();
                            break;
                        case OPENING:
                            onPlaybackOpening();
                            break;
                        case PLAYING:
                            onPlaybackPlaying();
                            break;
                        default:
                            break;
                    }
                }

            } else if ("com.iflytek.somusicbeta.buffering".equals(action))
            {
                // Buffering shows the slow-network tip and puts the button back into its loading
                // look.
                showSlowNetworkTip();
                showLoadingState();
            } else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action))
            {
                onPlaybackIdle();
                onPlaybackComplete();
            } else if ("com.iflytek.somusicbeta.forcemusiccomplete".equals(action))
            {
                // 缓存合成长度
                cacheSynthLength();
            } else if ("com.iflytek.somusicbeta.playbackerror".equals(action))
            {
                onPlaybackError();
            } else if ("com.iflytek.somusicbeta.volchenged".equals(action))
            {
                intent.getIntExtra("volumevalue", 0);
            } else if ("com.iflytek.somusicbeta.playbackprepare".equals(action))
            {

            } else if ("com.iflytek.woting.phone".equals(action))
            {

            } else if ("com.iflytek.somusicbeta.streamdata_end".equals(action))
            {
                // Once the stream has been fully written, any old cache file is deleted and the
                // ".tmp" output is renamed over it. Clearing both paths makes this run once per
                // streamed preview.
                if (streamCachePath != null && streamOutputPath != null)
                {
                    File cacheFile = new File(streamCachePath);
                    if (cacheFile.exists())
                    {
                        cacheFile.delete();
                    }
                    File outputFile = new File(streamOutputPath);
                    if (outputFile.exists())
                    {
                        outputFile.renameTo(cacheFile);
                    }

                    streamCachePath = null;
                    streamOutputPath = null;
                }
            } else if ("com.iflytek.somusicbeta.streamdata_playingindex".equals(action))
            {
                // Highlighting is debounced by 500 ms so only the latest index is applied.
                int playingIndex = intent.getIntExtra("playing_index", 0);

                // Removing any pending highlight before posting makes only the latest index within
                // 500 ms take effect.
                handler.removeMessages(MSG_HIGHLIGHT_SEG);
                handler.sendMessageDelayed(
                        Message.obtain(handler, MSG_HIGHLIGHT_SEG,
                                playingIndex), 500);
            }
        }
    }

    /**
     * A truncated preview shows the length-limit notice once. The bar is then set far past its
     * maximum of 100, which ProgressBar clamps to full, and it is zeroed 500 ms later.
     */
    private void onPlaybackComplete()
    {
        if (truncated)
        {
            truncated = false;
            String message = String.format(
                    getString(R.string.synth_maxlength_tips), maxSynthLength);
            final ConfirmDialog dialog = new ConfirmDialog(this, null, message,
                    "我知道了", null, false);
            dialog.prepare();
            dialog.show();
        }

        seekBar.setProgress(20000);
        handler.sendEmptyMessageDelayed(MSG_RESET_BAR, 500);
    }

    /**
     * Binds views and listeners. The input filter reports to this activity as its LengthListener,
     * so getLength, which ignores time tags, is used for measuring the text. The seek bar works in
     * percent with a maximum of 100.
     */
    private void bindViews()
    {
        rootLayout = (ResizeLayout) findViewById(R.id.rootview);
        rootLayout.setOnSizeChangedListener(this);
        titleLayout = findViewById(R.id.title_layout);
        backButton = findViewById(R.id.go_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        createButton = (TextView) findViewById(R.id.right_tv);
        createButton.setOnClickListener(this);
        createButton.setText(R.string.create_creatework);
        rightNavIcon = (ImageView) findViewById(R.id.right_nav_icon);
        rightNavIcon.setVisibility(View.GONE);
        rightNavIcon.setOnClickListener(this);
        editLayout = findViewById(R.id.edit_layout);
        editText = (EditText) findViewById(R.id.edittext);
        textCounter = (TextView) findViewById(R.id.text_counter);
        operateLayout = findViewById(R.id.operate_layout);
        ttsMenu = findViewById(R.id.tts_menu);
        editMenu = findViewById(R.id.edit_menu);
        editTipsView = findViewById(R.id.edit_tips);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        startTimeView = (TextView) findViewById(R.id.time_start);
        endTimeView = (TextView) findViewById(R.id.time_end);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
        feedbackView = findViewById(R.id.feedback);
        speedView = (TextView) findViewById(R.id.speed);
        playButton = (ImageView) findViewById(R.id.play_btn);
        loadingBar = (ProgressBar) findViewById(R.id.loadingbar);
        anchorLayout = findViewById(R.id.anchor);
        anchorHeader = (SimpleDraweeView) findViewById(R.id.anchor_header);
        anchorName = (TextView) findViewById(R.id.anchor_name);
        bgMusicLayout = findViewById(R.id.bgmusic);
        bgMusicImage = (ImageView) findViewById(R.id.bgmusic_img);
        bgMusicName = (TextView) findViewById(R.id.bgmusic_name);
        feedbackView.setOnClickListener(this);
        speedView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        anchorLayout.setOnClickListener(this);
        bgMusicLayout.setOnClickListener(this);
        halfSecondView = (TextView) findViewById(R.id.half_secd);
        secondView = (TextView) findViewById(R.id.secd);
        twoSecondView = (TextView) findViewById(R.id.two_secd);
        halfSecondView.setOnClickListener(this);
        secondView.setOnClickListener(this);
        twoSecondView.setOnClickListener(this);
        countLayout = findViewById(R.id.count_layout);
        EditTextLimitFilter filter = new EditTextLimitFilter(editText, this,
                3, 20000);
        filter.setCountEnabled(false);
        filter.setLengthListener(this);
        editText.setFilters(new InputFilter[]{filter});
        editText.addTextChangedListener(this);
        lyricsListView = (ListView) findViewById(R.id.lyricesplayer);
        lyricsListView.setOnItemClickListener(this);
    }

    private void refreshViews()
    {
        // Text, speaker, music and speed are refreshed from the current fields, so callers set
        // those fields first.
        refreshText();
        refreshSpeaker();
        refreshBgMusic();
        refreshSpeed();
    }

    private void refreshText()
    {
        // The editor is filled only from a non-empty snapshot, with the caret placed at the end of
        // the text.
        if (draftSynthInfo != null
                && StringUtils.isNotEmpty(draftSynthInfo.speaking_text))
        {
            editText.setText(draftSynthInfo.speaking_text);
            editText.setSelection(draftSynthInfo.speaking_text.length());
        }
    }

    private void refreshSpeaker()
    {
        // No speaker leaves the previous label in place; the avatar loads only when the speaker
        // has an image URL.
        if (selectedSpeaker != null)
        {
            anchorName.setText(selectedSpeaker.speaker_name);
            if (StringUtils.isNotEmpty(selectedSpeaker.img_url))
            {
                ImageLoader.loadImage(anchorHeader, selectedSpeaker.img_url);
            }
        }
    }

    private void refreshBgMusic()
    {
        // Three states: nothing chosen, the "-1" entry for no music, or a real track.
        if (selectedBgMusic != null)
        {
            if ("-1".equals(selectedBgMusic.music_id))
            {
                bgMusicImage.setImageResource(R.drawable.bgmusic_nomusic);
            } else
            {
                bgMusicImage.setImageResource(R.drawable.bgmusic_hasmusic);
            }

            bgMusicName.setText(selectedBgMusic.music_name);
        } else
        {
            bgMusicImage.setImageResource(R.drawable.bgmusic_nochoose);
            bgMusicName.setText("未选择");
        }
    }

    private void refreshSpeed()
    {
        // Only the three known rates get their own label; any other value keeps the generic one.
        String msg = "语速";
        if (speakingRate == SynthInfo.RATE__500)
        {
            msg = getString(R.string.anchor_rate_slow);
        } else if (speakingRate == 0)
        {
            msg = getString(R.string.anchor_rate_normal);
        } else if (speakingRate == SynthInfo.RATE_500)
        {
            msg = getString(R.string.anchor_rate_fast);
        }
        speedView.setText(msg);
    }

    /**
     * Loads on a background thread and posts MSG_SHOW_SPEAKER so the label updates on the handler
     * thread. The first cached speaker is used only if none is selected yet, and it also becomes
     * the default that resetPage returns to.
     */
    private void loadDefaultSpeaker()
    {
        SpeakerCache.runInBackground(new Runnable(){
            @Override
            public void run()
            {
                if (selectedSpeaker == null)
                {
                    SpeakersQryByCategResult result = SpeakerCache
                            .getSpeakers();
                    if (result != null && result.size() > 0)
                    {
                        selectedSpeaker = result.speakers.get(0);
                        defaultSpeaker = selectedSpeaker;

                        handler.sendEmptyMessage(MSG_SHOW_SPEAKER);
                    }
                }
            }
        });
    }

    /**
     * A saved draft is offered only when the screen opened with neither text nor speaker. Continue
     * restores speaker, music, text and rate and clears the draft; cancel or back clears it and
     * loads the default speaker. The key listener returns false so the dialog still handles back
     * as usual.
     */
    private void showDraftDialog()
    {
        if (draftSynthInfo != null || selectedSpeaker != null)
        {
            loadDefaultSpeaker();
        } else
        {
            final CreateDraft draft = SpeakerCache.getDraft();
            if (draft != null && draft.synthInfo != null)
            {
                String title = getString(R.string.draft_tips);
                ConfirmDialog dialog = new ConfirmDialog(this, title, null, "继续", "取消", false);
                dialog.setListener(new ConfirmDialog.ConfirmDialogListener()
                {

                    @Override
                    public void onConfirm()
                    {
                        selectedSpeaker = draft.speaker;
                        selectedBgMusic = draft.bgMusic;
                        draftSynthInfo = draft.synthInfo;
                        speakingRate = draft.speakingRate;

                        refreshViews();
                        SpeakerCache.clearDraft();
                    }

                    @Override
                    public void onCancel()
                    {
                        SpeakerCache.clearDraft();
                        loadDefaultSpeaker();
                    }
                });
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event)
                    {
                        if (keyCode == KeyEvent.KEYCODE_BACK)
                        {
                            SpeakerCache.clearDraft();
                            loadDefaultSpeaker();
                        }
                        return false;
                    }
                });
                dialog.show();
            } else
            {
                loadDefaultSpeaker();
            }
        }
    }

    /**
     * Program passed by the launching intent and forwarded to the music picker.
     */
    private Prog prog;

    /**
     * Reads deep-link parameters only when the extras gave neither text nor speaker. A speaker id
     * is matched against the cached speakers; an unknown id gets a bare Speaker holding just the
     * number. A non-empty text parameter becomes the snapshot shown in the editor.
     */
    private void readIntentData()
    {
        if (draftSynthInfo == null && selectedSpeaker == null)
        {
            Uri uri = getIntent().getData();
            String speakerId = getQueryParam(uri, "speakerid");
            if (StringUtils.isNotEmpty(speakerId))
            {
                SpeakersQryByCategResult result = SpeakerCache.getSpeakers();
                if (result != null && result.size() > 0)
                {
                    for (Speaker s : result.speakers)
                    {
                        if (speakerId.equals(s.speaker_no))
                        {
                            selectedSpeaker = s;
                            break;
                        }
                    }
                }

                if (selectedSpeaker == null)
                {
                    selectedSpeaker = new Speaker();
                    selectedSpeaker.speaker_no = speakerId;
                }
            }

            String text = getQueryParam(uri, "text");
            Log.e("jdoe", "speakerid = " + speakerId + "text = " + text);
            if (StringUtils.isNotEmpty(text))
            {
                draftSynthInfo = new SynthInfo();
                draftSynthInfo.speaking_text = text;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Views are bound before the extras are read, because refreshViews writes into them. The
        // default speaker and the original text are taken after the deep link, and the receiver is
        // registered before the draft dialog can start anything.
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.create_layout);
        bindViews();

        Intent intent = getIntent();
        draftSynthInfo = (SynthInfo) intent.getSerializableExtra("synthinfo");
        selectedSpeaker = (Speaker) intent.getSerializableExtra("anchor");
        selectedBgMusic = (BgMusic) intent.getSerializableExtra("bgmusic");
        speakingRate = intent.getIntExtra("rate", 0);
        sampleId = intent.getStringExtra("sampleid");
        prog = (Prog) intent.getSerializableExtra("prog");
        fromType = intent.getIntExtra("fromtype", 0);

        readIntentData();

        // May be null here; loadDefaultSpeaker fills it later in that case.
        defaultSpeaker = selectedSpeaker;
        if (draftSynthInfo != null)
        {
            // Kept for confirmExit, which asks only when the text has changed from this value.
            originalText = draftSynthInfo.speaking_text;
        }

        refreshViews();

        registerPlaybackReceiver();

        showDraftDialog();

        onEventEnter("create_enter");
    }

    @Override
    protected void onDestroy()
    {
        // The receiver is removed, this screen's preview is stopped, and the synthesis, pay-order
        // and download work is cancelled.
        super.onDestroy();

        unregisterPlaybackReceiver();

        stopPlayer();

        cancelSynthTask();
        cancelPayOrderTask();

        cancelBgMusicDownload();
    }

    /**
     * Called by the name dialog; the name is stored before prepareSynth, because submitWorkOrder
     * reads it.
     */
    @Override
    public void onNameSelected(String name)
    {
        onEventEnter("create_editname_confirm");
        worksName = name;

        prepareSynth();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A new track is assigned before resetPlayback, because the restart builds its settings
        // from selectedBgMusic. The same track only refreshes the label, and the category is kept
        // for the next open.
        if (requestCode == REQ_BGMUSIC)
        {
            if (resultCode == RESULT_OK && data != null)
            {
                BgMusic music = (BgMusic) data.getSerializableExtra("bgmusic");
                category = (Category) data.getSerializableExtra("category");
                if (music != null)
                {
                    if (selectedBgMusic == null || !music.music_id.equals(selectedBgMusic.music_id))
                    {
                        selectedBgMusic = music;
                        resetPlayback();
                    }

                    selectedBgMusic = music;
                    refreshBgMusic();
                }
            }
        } else if (requestCode == REQ_ANCHOR)
        {
            // Same pattern for speakers: assign first, then restart the preview, then refresh the
            // label.
            if (resultCode == RESULT_OK && data != null)
            {
                Speaker speaker = (Speaker) data.getSerializableExtra("speaker");
                anchorPosition = data.getIntExtra("position", 0);
                if (speaker != null)
                {
                    if (selectedSpeaker == null || !speaker.speaker_no.equals(selectedSpeaker.speaker_no))
                    {
                        selectedSpeaker = speaker;
                        resetPlayback();
                    }

                    selectedSpeaker = speaker;
                    refreshSpeaker();
                }
            }
        } else if (requestCode == REQ_LOGIN)
        {
            if (resultCode == RESULT_OK)
            {
                showCreateDialog();
            }
        } else if (requestCode == REQ_PAY_ORDER)
        {
            // When the pay screen asks to go home, its result is passed up and this screen closes;
            // any other success clears the page for a new work.
            if (resultCode == RESULT_OK)
            {
                if (data != null && data.getBooleanExtra("gohomepage", false))
                {
                    setResult(RESULT_OK, data);
                    finish();
                } else
                {
                    resetPage();
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // Captured before every edit so afterTextChanged can tell a deletion from an insertion.
        lastSelectionEnd = editText.getSelectionEnd();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    /**
     * A caret that moved left of its previous end means a deletion. If what remains before the
     * caret ends with a tag that lost its closing bracket, the rest of that tag is removed too.
     * For example, backspace after "ab[1秒]" leaves "ab[1秒" with the caret at 5, and three
     * characters are deleted to give "ab". The counter is updated from the final text.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        if (s == null)
        {
            updateCounter("");
        } else
        {
            String text = s.toString();
            int pos = editText.getSelectionStart();

            if (pos < lastSelectionEnd)
            {
                String beforeCaret = text.substring(0, pos);
                if (beforeCaret.endsWith("[0.5秒"))
                {
                    s.delete(pos - 5, pos);
                } else if (beforeCaret.endsWith("[1秒") || beforeCaret.endsWith("[2秒"))
                {
                    s.delete(pos - 3, pos);
                }
            }

            updateCounter(s.toString());
        }
    }

    /**
     * Callback for the input filter; time tags do not count toward the measured length.
     */
    @Override
    public int getLength(String text)
    {
        String filtered = stripTimeTags(text);
        return filtered == null ? 0 : filtered.length();
    }

    /**
     * Back closes lyrics or asks to save a draft before finishing; the right icon is visible only
     * in the keyboard layout and hides the keyboard. The pause tabs insert their tag at the caret
     * and then mark themselves selected.
     */
    @Override
    public void onClick(View v)
    {
        if (v == backButton)
        {
            if (!confirmExit())
            {
                stopPlayer();
                finish();
            }
        } else if (v == createButton)
        {
            onCreateWork();
        } else if (v == rightNavIcon)
        {
            KeyboardUtils.hideKeyboard(editText);
        } else if (v == playButton)
        {
            togglePlay();
        } else if (v == anchorLayout)
        {
            openSpeakerSelect();
        } else if (v == bgMusicLayout)
        {
            openBgMusicSelect();
        } else if (v == feedbackView)
        {
            openFeedback();
        } else if (v == speedView)
        {
            showSpeedDialog();
        } else if (v == halfSecondView)
        {
            insertText("[0.5秒]");
            selectTab(halfSecondView);
        } else if (v == secondView)
        {
            insertText("[1秒]");
            selectTab(secondView);
        } else if (v == twoSecondView)
        {
            insertText("[2秒]");
            selectTab(twoSecondView);
        }
    }

    /**
     * Tapping any lyric row returns to the text editor.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id)
    {
        editLayout.setVisibility(View.VISIBLE);
        setEditMode(false);
    }

    /**
     * The layout's edit flag swaps the pause-tag menu in for the speech menu and the hide-keyboard
     * icon in for the create button. The operate area is resized to the visible menu's height
     * through a 10 ms message, replacing any pending one.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh, int leastHeight, boolean isEditMode)
    {
        this.editMenuShown = isEditMode;
        int offset = 0;
        if (isEditMode)
        {
            ttsMenu.setVisibility(View.GONE);
            editMenu.setVisibility(View.VISIBLE);
            offset = getResources().getDimensionPixelSize(R.dimen.create_editmenu_height);

            createButton.setVisibility(View.GONE);
            rightNavIcon.setVisibility(View.VISIBLE);
        } else
        {
            ttsMenu.setVisibility(View.VISIBLE);
            editMenu.setVisibility(View.GONE);
            offset = getResources().getDimensionPixelSize(R.dimen.create_ttsmenu_height);

            createButton.setVisibility(View.VISIBLE);
            rightNavIcon.setVisibility(View.GONE);
        }

        handler.removeMessages(MSG_SHIFT_OPERAET);
        handler.sendMessageDelayed(
                handler.obtainMessage(MSG_SHIFT_OPERAET, offset, 0), 10);
    }

    /**
     * Replies are routed by comparing the originating request with each task field; a reply from a
     * cancelled or replaced task matches none and is dropped.
     */
    @Override
    public void onResponse(HttpResult httpResult, int error)
    {
        if (httpResult.getHttpRequest() == synthTask)
        {
            onSynthResult(httpResult, error);
        } else if (httpResult.getHttpRequest() == payOrderTask)
        {
            onPayOrderResult(httpResult, error);
        } else if (httpResult.getHttpRequest() == serverConfigTask)
        {
            onServerConfigResult(httpResult, error);
        }
    }

    /**
     * Download callbacks switch to the UI thread before touching views or fields.
     */
    @Override
    public void onStart(DownloadBatch batch, DownloadExtra extra)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showLoadingState();
            }
        });
    }

    /**
     * Progress is not shown; the spinner from onStart stays until finish or failure.
     */
    @Override
    public void onProgress(DownloadBatch batch, long curTaskBytes,
                           long totalTaskBytes, DownloadExtra extra)
    {

    }

    @Override
    public void onFailed(DownloadBatch batch, int failedType,
                         DownloadExtra extra)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Clearing the task stops togglePlay from treating a download as running.
                bgMusicDownloadTask = null;
                showStartState();
            }
        });
    }

    @Override
    public void onFinish(DownloadBatch batch, DownloadExtra extra)
    {
        // May come on the download thread, so it hops to the UI thread like onStart and onFailed.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The saved file path is copied into both the selected music and the pending
                // preview before playSynthInfo runs with them.
                selectedBgMusic.mFilePath = bgMusicDownloadTask != null ? bgMusicDownloadTask
                        .getFilePath() : null;
                pendingSynthInfo.mBgMusic_path = selectedBgMusic.mFilePath;
                bgMusicDownloadTask = null;
                playSynthInfo(pendingSynthInfo);
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser)
    {
        // Stores every change, including the ones made in code, but the value is only used when a
        // drag ends.
        seekProgress = progress;
    }

    @Override
    protected void onPause()
    {
        // Pause and resume only forward to the tracking hooks of the base activity.
        super.onPause();
        trackPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        trackResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // Marks a drag so lyric and segment updates leave the bar alone, and silences slow-network
        // toasts.
        seeking = true;

        allowToast = false;
    }

    /**
     * Seeks only a playing or paused preview of this screen. Cached audio seeks to an absolute
     * position, percentage times recorded length divided by 100, for example 40 of 90000 gives
     * 36000; a stream is seeked by percentage. Toasts come back two seconds later.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        PlayerService service = MusicServiceHelper.getPlayerService();
        if (service != null && playingItem != null)
        {
            PlayItem playItem = service.getCurrentItem();
            if (playingItem.matches(playItem))
            {
                PlaybackState state = service.getPlaybackState();
                if (state == PlaybackState.PLAYING
                        || state == PlaybackState.PAUSED)
                {
                    if (cachedAudio)
                    {
                        service.seekTo(seekProgress * getSynthLength()
                                / 100);
                    } else
                    {
                        service.seekToPercent(seekProgress);
                    }
                }
            }
        }
        seeking = false;
        handler.sendEmptyMessageDelayed(MSG_ALLOW_TOAST, 2000);
    }

    /**
     * A pause keeps the bar and highlight where they are but stops the progress polling.
     */
    protected void onPlaybackStopped()
    {
        if (progressTimer != null)
        {
            progressTimer.cancel();
            progressTimer = null;
        }

        playButton.setImageResource(R.drawable.list_play_start_sel);
        loadingBar.setVisibility(View.GONE);

        handler.removeMessages(MSG_LRC_PROC);
    }

    /**
     * Runs its reset only once per preview: the timer is cancelled, the button and spinner are
     * reset, the highlight cleared, and the bar zeroed.
     */
    protected void onPlaybackIdle()
    {
        if (!playbackIdle)
        {
            playbackIdle = true;
            if (progressTimer != null)
            {
                progressTimer.cancel();
                progressTimer = null;
            }

            playButton.setImageResource(R.drawable.list_play_start_sel);
            loadingBar.setVisibility(View.GONE);

            resetLyricsHighlight();

            seekBar.setProgress(0);
        }
    }

    /**
     * Cancels the pending 200 ms loading message, shows the pause icon and opens the lyric view.
     */
    protected void onPlaybackPlaying()
    {
        handler.removeMessages(MSG_SHOW_LOADING);
        playButton.setImageResource(R.drawable.list_play_pause);
        loadingBar.setVisibility(View.GONE);

        showLyrics();
    }

    /**
     * Shows the error toast, resets the button and clears the highlight, but leaves the seek bar
     * as it was.
     */
    protected void onPlaybackError()
    {
        showToast(R.string.playback_error);
        if (progressTimer != null)
        {
            progressTimer.cancel();
            progressTimer = null;
        }

        playButton.setImageResource(R.drawable.list_play_start_sel);
        loadingBar.setVisibility(View.GONE);

        resetLyricsHighlight();
    }

    /**
     * The pause icon with spinner signals that opening has started but audio has not.
     */
    protected void onPlaybackOpening()
    {
        playButton.setImageResource(R.drawable.list_play_pause);
        loadingBar.setVisibility(View.VISIBLE);
    }
}
