/*
 * Drives the detail screen for one video template, from showing the template to starting video
 * creation. The cached detail is read off the main thread in loadData and posted to handleMessage,
 * which fills the material list and plays the preview video. A fresh detail is then fetched over
 * the network, and its response replaces the template and rebuilds the list after a short delay.
 * Tapping a text material previews it as synthesized speech through the shared PlayerService, and
 * a local broadcast receiver keeps the highlighted row in step with playback. The create button
 * runs a chain of steps: sanitize texts, count edits, check login, check materials, load prices,
 * then either create directly or open the creation screen.
 */
package com.iflytek.uvoice.create.video;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtil;
import com.iflytek.common.util.HashUtils;
import com.iflytek.common.util.NumberFormatUtils;
import com.iflytek.common.util.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.config.AppConfigManager;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonbizhelper.StatisticsHelper;
import com.iflytek.commonbizhelper.zoom.ImageZoomHelper;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.ConfirmDialogWithResult;
import com.iflytek.domain.session.UserSession;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.musicplayer.LocalPlaySource;
import com.iflytek.musicplayer.LrcLine;
import com.iflytek.musicplayer.PlaybackStates;
import com.iflytek.musicplayer.PlayItem;
import com.iflytek.musicplayer.PlaySource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.TtsPlaySource;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.helper.ImagePickHelper;
import com.iflytek.uvoice.helper.ImageReplaceHelper;
import com.iflytek.uvoice.helper.MaterialChecker;
import com.iflytek.uvoice.helper.MusicServiceHelper;
import com.iflytek.uvoice.helper.SpeakerCache;
import com.iflytek.uvoice.helper.SynthParamBuilder;
import com.iflytek.uvoice.http.works.config.AppCfgSynthServerRequest;
import com.iflytek.uvoice.http.works.VideoPriceRequest;
import com.iflytek.uvoice.http.works.VideoTemplateRequest;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.BaseDetailPage;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.share.ShareDialog;
import com.iflytek.uvoice.user.LoginActivity;
import com.iflytek.uvoice.user.MyWorksActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.ckvideoshow.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the listener for several collaborators at once: HTTP responses, adapter row events, the
 * pay task, image cropping and the material checker. All of them report back into the shared
 * fields below, so the order of these callbacks decides what the page shows.
 */
public class VideoTemplateDetailPage extends BaseDetailPage implements HttpResponseListener, VideoCreateAdapter.VideoCreateListener, VideoPayTask.PayTaskListener, ImagePickHelper.CropResultListener, MaterialChecker.MaterialCheckListener {

    /**
     * The first message is posted once the background cache read in loadData finishes. The second
     * is posted 100 ms after a fresh detail arrives, so that the material list is rebuilt from the
     * new template.
     */
    private final static int msg_detail_got = 1501;
    private final static int msg_filter_text = 1502;

    /**
     * request_price is also the id of the loading dialog shown while prices load, and onCancel
     * switches on it. request_login is the activity request code for the login screen and is
     * checked in onActivityResult.
     */
    private final static int request_price = 4;
    private final static int request_login = 1;
    private VideoTemplate template;

    private RelativeLayout container;
    private SimpleDraweeView zoomView;
    private ImageZoomHelper zoomHelper;

    /**
     * Set by the pay task through onOrderNoReceived and handed back into the next
     * VideoPayTask.start call. A retried direct creation therefore carries the order number
     * reported earlier.
     */
    private String pendingOrderNo;

    private MaterialChecker materialChecker;

    private XRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MusicStateReceiver musicReceiver;
    private VideoCreateAdapter adapter;
    private VideoPriceRequest priceRequest;
    private Video_price_listResult priceResult;
    private VideoTemplateRequest templateDetailRequest;
    private TextView createButton;
    private View dividerLine;

    /**
     * When false, requestTemplateDetail does nothing. The page then shows only the template it was
     * given plus whatever the cache held.
     */
    private boolean requestEnabled = true;
    private Video_template_detailResult templateDetailResult;

    // 音乐播放有关变量
    private final static int request_synth_server = 2;

    private ImageMaterial selectedImage; // 用户选中待取图片的素材
    private ImageReplaceHelper imageReplaceHelper;

    /**
     * -1 means no row is selected, and refreshItem ignores negative indexes, so refreshing an
     * unset position does nothing. The same index is shared by image replacement and text preview,
     * so whichever happened last owns it.
     */
    private int selectedPosition = -1;
    private int previousPosition = -1;
    private SynthInfo synthInfo;
    /**
     * The PlaySource this page last handed to the player. The receiver compares it by reference
     * with the player's current item to decide whether a broadcast concerns this page.
     */
    private PlayItem currentTrack;
    private AppCfgSynthServerRequest synthServerRequest;
    private App_cfg_synth_serverResult synthServerConfig;
    /**
     * Both paths are set only when speech is synthesized over the network. They are cleared once
     * the stream-end broadcast has moved the temp file into place.
     */
    private String synthOutputPath; // 合成后要落地保存的文件路径
    private String synthTempPath; // 合成过程中的临时文件保存路径

    public VideoTemplateDetailPage(Context context, Application application, AnimationActivity acitivty, VideoTemplate template, RelativeLayout container, boolean requestEnabled) {
        super(context, application, acitivty);
        this.template = template;
        this.container = container;
        this.requestEnabled = requestEnabled;
    }

    /**
     * Used to keep error toasts quiet while a preview video is already available to play.
     */
    private boolean hasVideoUrl() {
        return template != null && StringUtils.isNotEmpty(template.video_url);
    }

    /**
     * The create button and its divider appear only when the template has at least one material.
     * With no template they are hidden, and the price and usage texts keep their previous values.
     */
    private void refreshTemplateViews() {
        if (template != null) {
            if (StringUtils.isNotEmpty(template.price_desc)) {
                priceText.setText(template.price_desc);
            }
            // Builds the usage label from the formatted count followed by the fixed suffix.
            usedTimesText.setText(String.format("%s次 使用", NumberFormatUtils.formatCount(template.used_times)));
            if (template.materialsSize() > 0) {
                createButton.setVisibility(View.VISIBLE);
                dividerLine.setVisibility(View.VISIBLE);
            } else {
                createButton.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
            }
            loadCover(template.thumb_url);
        } else {
            createButton.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
    }

    private void cancelTemplateDetailRequest() {
        // Nulling the field as well as cancelling means a late response for the old request no
        // longer matches in onResponse and is dropped.
        if (templateDetailRequest != null) {
            templateDetailRequest.cancel();
            templateDetailRequest = null;
        }
    }

    private void cancelSynthServerRequest() {
        if (synthServerRequest != null) {
            synthServerRequest.cancel();
            synthServerRequest = null;
        }
    }

    /**
     * 重置正在播放条目的展示
     */
    private void resetPlayingItem() {
        if (adapter != null) {
            // Clearing the adapter's track removes the playing state from the row before it is
            // redrawn.
            adapter.setCurrentTrack(null);
            refreshItem(selectedPosition);
        }
    }

    /**
     * 播放时刷新列表显示
     */
    private void refreshPlayingItem() {
        if (adapter != null) {
            refreshItem(selectedPosition);
        }
    }

    /**
     * Clears the row's playing state exactly as resetPlayingItem does, then tells the user that
     * playback failed.
     */
    private void onPlaybackError() {
        if (adapter != null) {
            adapter.setCurrentTrack(null);
            refreshItem(selectedPosition);
        }
        showToast(R.string.playback_error);
    }


    /**
     * 用户点击【立即制作】按钮
     */
    private void onCreateClick() {
        // Texts are sanitized before counting, so a text reduced to nothing by filtering also
        // loses its destinate and may no longer count as modified.
        filterMaterialText(template.materials);
        int modifiedCount = LocalVideoDetailPage.countModifiedMaterials(template.materials);
        HashMap<String, String> map = new HashMap<>();
        map.put("id", template != null ? template.id : "");
        map.put("num", String.valueOf(modifiedCount));
        StatisticsHelper.logEventWithParams(activity, "video_template_create_click", map);

        int size =  template != null ? template.materialsSize() : 0;

        // With 4 materials and 2 edited, the user is asked to confirm. With 4 edited, creation
        // goes straight on. With 0 edited out of 4, only a toast appears. With no materials at
        // all, both counts are 0 and creation proceeds without a dialog.
        if (modifiedCount > 0 || size <= 0) {
            if (modifiedCount < size) {
                // 未选择素材弹出提示
                ConfirmDialog dialog = new ConfirmDialog(context, context.getString(R.string.video_create_addparam), "", true);
                dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming continues into the same login and check path as a fully
                        // edited template; cancelling leaves the page as it is.
                        checkLoginAndCreate();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            } else {
                checkLoginAndCreate();
            }
        } else {
            showToast(R.string.video_create_nomodify);
        }
    }

    /**
     * 根据价格情况进行对应的跳转和操作
     */
    private void navigateToCreate() {
        if (priceResult != null) {
            // A price list holding exactly one entry with a real amount of 0 means the video is
            // free, so it is created here without the payment screen. Any other list, including a
            // single paid entry, opens VideoCreateActivity with the template and all prices.
            if (priceResult.size() == 1 && priceResult.videoPrices.get(0).real_amount == 0) {
                createDirectly();
            } else {
                Intent intent = new Intent(activity, VideoCreateActivity.class);
                intent.putExtra("videotemplate", template);
                intent.putExtra("priceresult", priceResult);
                activity.startActivityWithAnim(intent);
            }
        }
    }

    private void createDirectly() {
        // Always uses the first and only price entry, as chosen in navigateToCreate. It reports
        // back through the PayTaskListener methods, such as openPayOrder and onOrderNoReceived.
        VideoPayTask task = new VideoPayTask(context, template, priceResult.videoPrices.get(0), false, null, this);
        task.start(pendingOrderNo);
        // Shows loading dialog id 5, which onCancel does not handle.
        showLoading(-1, false, 5);
    }

    private void checkLoginAndCreate() {
        if (template != null) {
            // A user who is not logged in is sent to the login screen. A RESULT_OK return
            // re-enters this method from onActivityResult.
            if (!UserSession.getInstance().isLogin()) {
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivityForResultWithAnim(intent, request_login, R.anim.push_left_in, R.anim.push_right_out);
            } else {
                // A new checker is kept in a field so that cancelling dialog 3 can stop it.
                materialChecker = new MaterialChecker(template, this);
                // A false result lets creation continue at once, using cached prices when present
                // and otherwise fetching them with a loading dialog. A true result shows
                // cancelable dialog 3 while the check runs.
                if (!materialChecker.check(context)) {
                    if (priceResult != null && priceResult.size() > 0) {
                        navigateToCreate();
                    } else {
                        requestPrice(true);
                    }
                } else {
                    showLoading(-1, true, 3);
                }
            }
        }
    }

    private void cancelPriceRequest() {
        // Nulling the field stops a late price response from being dispatched by onResponse.
        if (priceRequest != null) {
            priceRequest.cancel();
            priceRequest = null;
        }
    }

    private String buildImagePath(Material material) {
        // The current time is mixed into the hash, so each replacement or edit writes a new file
        // name in the image directory instead of overwriting an earlier crop.
        return AppConfigManager.getInstance().getImageDir() + HashUtils.hash(material.source + material.edit_ref + System.currentTimeMillis()) + ".jpg";
    }

    private void initViews(LayoutInflater inflater, View layout) {
        createButton = (TextView) layout.findViewById(R.id.create_btn);
        // The page itself handles the click, and onClick routes it to onCreateClick.
        createButton.setOnClickListener(this);
        dividerLine = layout.findViewById(R.id.line);

        recyclerView = (XRecyclerView) layout.findViewById(R.id.listview);
        layoutManager = new LinearLayoutManager(activity,  LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.c();
        recyclerView.a(createPlayerView(inflater));

        // The cast assumes the divider sits in a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dividerLine.getLayoutParams();
        // Indents the divider past the first third of the screen plus 11 dp. For example, a 1080
        // px wide screen at density 3 gives 360 + 33 = 393 px.
        params.leftMargin = ScreenUtils.getScreenWidth(context) / 3 + DensityUtil.dip2px(11, context);
    }

    /**
     * Error code 1 means a network failure and 2 a timeout, as in the other response handlers.
     * Otherwise the server's own success flag decides. Only a successful result is kept in
     * priceResult and moves on to navigateToCreate.
     */
    private void onPriceResult(Video_price_listResult listResult, int errorCode) {
        dismissLoading();
        if (errorCode == 1) {
            showToast(R.string.network_exception_retry_later);
        } else if (errorCode == 2) {
            showToast(R.string.network_timeout);
        } else {
            if (listResult.requestSuccess()) {
                priceResult = listResult;
                navigateToCreate();
            } else {
                showToast(listResult.getMessage());
            }
        }
    }

    /**
     * The list is changed in place: when several materials share a non-empty source, all but one
     * move into template.mSameMaterials. The adapter then shows only the remaining ones.
     */
    private void updateMaterials(List<Material> materials) {
        if (materials != null && !materials.isEmpty()) {
            if (template.mSameMaterials != null) {
                // The side list is cleared first, so rebuilding from a fresh template does not
                // pile up entries from an earlier pass.
                template.mSameMaterials.clear();
            }

            for (int i = 0; i < materials.size(); ++i) {
                Material m1 = materials.get(i);
                if (StringUtils.isNotEmpty(m1.source)) {
                    // Only the first later match is handled, because of the break below. Any
                    // further duplicate is met again when the loop reaches the item that stayed.
                    for (int j = i + 1; j < materials.size(); ++j) {
                        Material m2 = materials.get(j);
                        if (m1.source.equals(m2.source)) {
                            if (template.mSameMaterials == null) {
                                template.mSameMaterials = new ArrayList<>();
                            }
                            // With materials [A(source x, type 3), B(source x)], B moves to the
                            // side list and A stays. With [A(source x, type 1), B(source x)], A is
                            // removed and i steps back, so the next pass reads B, now at index 0,
                            // and finds no match.
                            if (m1.type == 3) {
                                template.mSameMaterials.add(m2);
                                materials.remove(m2);
                            } else {
                                template.mSameMaterials.add(m1);
                                materials.remove(m1);
                                --i;
                            }
                            break;
                        }
                    }
                }
            }
        }
        // The adapter is created on the first call and then only given new lists, so its playing
        // state survives later rebuilds.
        if (adapter == null) {
            adapter = new VideoCreateAdapter(context, materials, this, false);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setMaterials(materials);
        }
    }

    private void requestTemplateDetail(boolean showLoading) {
        if (template != null && requestEnabled) {
            // Any request still in flight is cancelled first, so only the newest detail response
            // is handled.
            cancelTemplateDetailRequest();
            templateDetailRequest = new VideoTemplateRequest(this, template.id);
            templateDetailRequest.execute(context);
            if (showLoading) {
                // Loading dialog id 1, which onCancel handles by cancelling this request.
                showLoading(-1, true, 1);
            }
        }
    }

    /**
     * Returns true only when a new item was started. It returns false when no player service
     * exists or when the call acted as a stop toggle.
     */
    private boolean playSynthesizedSpeech(SynthInfo synthInfo) {
        boolean toSynth = false;
        String synthServer = getSynthServerUrl(synthInfo.speaker_no);
        PlayerService playerService = MusicServiceHelper.getPlayerService();
        if (playerService != null) {
            // 构造待合成的音频
            String synthesizedPath = CreateWorkActivity.buildCacheKey(synthInfo.speaking_text, synthInfo.speaker_no, synthInfo.speaking_rate);
            File synthesizedFile = new File(synthesizedPath);
            ArrayList<LrcLine> lrcLines = new ArrayList<>();
            LrcLine line = new LrcLine();
            line.text = synthInfo.speaking_text;
            lrcLines.add(line);
            PlaySource playSource;
            // A non-empty cached file is played locally. Otherwise the text is sent as a single
            // lyric segment to the TTS server with parameters built from synthInfo. Both sources
            // mix in the background music path.
            if (synthesizedFile.exists() && synthesizedFile.length() > 0) {
                playSource = new LocalPlaySource(synthesizedPath, synthInfo.mBgMusic_path);
            } else {
                playSource = new TtsPlaySource(synthServer, synthInfo.mBgMusic_path);
                ((TtsPlaySource)playSource).setSegments(lrcLines);
                SynthParamBuilder builder = new SynthParamBuilder(activity);
                builder.setSynthInfo(synthInfo);
                ((TtsPlaySource)(playSource)).setParamBuilder(builder); // 设置tts合成参数
            }

            PlaybackStates.PlaybackState playstate = playerService.getPlaybackState();
            PlayItem runningTrack = playerService.getCurrentItem();
            // Tapping the row that is already opening, preparing or playing stops it instead of
            // restarting it. This needs the new source to match the running item and this page's
            // own track to match it too.
            if (playSource.matches(runningTrack) &&
                    currentTrack != null && currentTrack.matches(runningTrack) &&
                    (playstate == PlaybackStates.PlaybackState.OPENING
                            || playstate == PlaybackStates.PlaybackState.PREPARE
                            || playstate == PlaybackStates.PlaybackState.PLAYING)) {
                // 同一首歌
                playerService.stop();
            } else {
                // 保存音频路径
                if (!(playSource instanceof LocalPlaySource)) {
                    // Network synthesis writes to a .tmp file, and any stale one is deleted first.
                    // The stream-end broadcast later renames it to the cache path, so an
                    // interrupted synthesis never leaves a partial file where the cache check
                    // above would accept it.
                    synthOutputPath = synthesizedPath;
                    synthTempPath = synthesizedPath + ".tmp";
                    File targetFile = new File(synthTempPath);
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    playSource.setOutputPath(synthTempPath);
                }

                // currentTrack must be set before play, because broadcasts fired by play are
                // matched against it.
                currentTrack = playSource;
                playerService.play(currentTrack);
                toSynth = true;
            }
        }
        return toSynth;
    }

    /**
     * Strips every character the pattern matches and trims the rest. Null or empty input gives an
     * empty string, never null. Being static, it can run on any string without a page.
     */
    public static String filterInvalidChars(String oldContent) {
        String result = "";
        if (StringUtils.isNotEmpty(oldContent)) {
            String regEx = "[^[\\u4E00-\\u9FA5][\\uF900-\\uFA2D][a-zA-Z0-9].,\\-_，。！？《》（）]"; // 清除掉所有特殊字符
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(oldContent);
            result = m.replaceAll("").trim();
        }
        return result;
    }

    /**
     * Error toasts appear only when no video URL is known yet, so a failed silent refresh leaves a
     * working preview untouched. A successful result that has no template is ignored.
     */
    private void onTemplateDetailResult(HttpResult httpResult, int errorCode) {
        dismissLoading();
        if (errorCode == 1) {
            if (!hasVideoUrl()) {
                showToast(R.string.network_exception_retry_later);
            }
        } else if (errorCode == 2) {
            if (!hasVideoUrl()) {
                showToast(R.string.network_timeout);
            }
        } else {
            Video_template_detailResult detailResult = (Video_template_detailResult) httpResult;
            if (detailResult.requestSuccess()) {
                if (detailResult.template != null) {
                    templateDetailResult = detailResult;
                    // The fresh template replaces the current one, then the title, video, header
                    // views and cache are all updated from it.
                    template = templateDetailResult.template;
                    ((BaseTitleActivity)activity).refreshTitle();
                    playVideo(template.video_url);
                    refreshTemplateViews();
                    SpeakerCache.saveTemplateDetail(templateDetailResult, template.id);
                    // The material list is rebuilt through msg_filter_text after 100 ms instead of
                    // directly here.
                    handler.sendEmptyMessageDelayed(msg_filter_text, 100);
                }
            } else {
                if (!hasVideoUrl()) {
                    showToast(detailResult.getMessage());
                }
            }
        }

    }

    /**
     * Works on both the visible text and its replaceable part. A text whose replaceable part
     * filters down to empty has its destinate cleared, so it counts as unedited again.
     */
    private void filterMaterialText(List<Material> materials) {
        if (materials != null && !materials.isEmpty()) {
            int N = materials.size();
            for (int i = 0; i < N; ++i) {
                Material m = materials.get(i);
                if (m != null && m instanceof TextMaterial) {
                    if (StringUtils.isNotEmpty(((TextMaterial) m).destinate)) {
                        ((TextMaterial) m).destinate = filterInvalidChars(((TextMaterial) m).destinate);
                        String old = ((TextMaterial) m).mDesReplaceable;
                        ((TextMaterial) m).mDesReplaceable = filterInvalidChars(((TextMaterial) m).mDesReplaceable);
                        if (StringUtils.isEmpty(((TextMaterial) m).mDesReplaceable)) {
                            ((TextMaterial) m).destinate = null;
                        }
                        // Redraws the row only when filtering actually changed the text; a null
                        // original never triggers a redraw.
                        if (old != null && !old.equals(((TextMaterial) m).mDesReplaceable)) {
                            refreshItem(i);
                        }
                    }
                }
            }
        }
    }

    private void requestPrice(boolean showLoading) {
        if (template != null) {
            // An earlier price request is cancelled, so only the latest response fills
            // priceResult.
            cancelPriceRequest();
            priceRequest = new VideoPriceRequest(this, template.id);
            priceRequest.execute(context);
            if (showLoading) {
                showLoading(-1, true, request_price);
            }
        }
    }

    /**
     * Looks up the server for the speaker in the field, falling back to the SpeakerCache copy when
     * the field is empty. A missing speaker, or no entry for it, falls back to the default server
     * URL string resource, so the result is never empty unless that resource is.
     */
    private String getSynthServerUrl(String speaker_no) {
        String synthServer = null;
        if (StringUtils.isNotEmpty(speaker_no)) {
            if (synthServerConfig == null || synthServerConfig.size() <= 0) {
                synthServerConfig = SpeakerCache.getSynthServerConfig();
            }
            if (synthServerConfig != null && synthServerConfig.size() > 0) {
                synthServer = synthServerConfig.getServer(speaker_no);
            }
        }
        if (StringUtils.isEmpty(synthServer)) { // 本地没有则采用配置的
            synthServer = context.getString(R.string.default_synth_serverurl);
        }
        return synthServer;
    }

    /**
     * Adapter positions are shifted by the recycler view's header count. With one header, material
     * index 2 maps to adapter position 3. Negative indexes are skipped.
     */
    private void refreshItem(int idx) {
        if (adapter != null && idx >= 0) {
            adapter.notifyItemChanged(recyclerView.getHeadersCount() + idx);
        }
    }


    private void onSynthServerResult(HttpResult httpResult, int errorCode) {
        // The request field is cleared as well as the dialog, so a later tap fetches the config
        // again.
        dismissLoading();
        cancelSynthServerRequest();
        if (errorCode == 1) {
            showToast(R.string.network_exception_retry_later);
        } else if (errorCode == 2) {
            showToast(R.string.network_timeout);
        } else {
            App_cfg_synth_serverResult cfg = (App_cfg_synth_serverResult) httpResult;
            if (cfg.requestSuccess()) {
                // The config is saved to the cache before playback is retried, so later taps find
                // it in onTextClick without a network call.
                SpeakerCache.saveServerConfig(cfg);
                synthServerConfig = cfg;
                // Replays the synthInfo prepared by the tap that needed the config, then
                // highlights the new row and redraws the old one.
                if (playSynthesizedSpeech(synthInfo)) {
                    adapter.setPlayingPosition(selectedPosition);
                    adapter.setCurrentTrack(currentTrack);
                    refreshItem(previousPosition);
                    refreshItem(selectedPosition);
                }
            } else {
                showToast(cfg.getMessage());
            }
        }
    }

    private void requestSynthServer(String speaker_no) {
        cancelSynthServerRequest();
        // Callers pass null, so the request is made without a speaker number.
        synthServerRequest = new AppCfgSynthServerRequest(this, speaker_no);
        synthServerRequest.execute(context);
        showLoading(-1, true, request_synth_server);
    }

    /**
     * 注册广播，接收播放器状态转换的信息
     */
    private void registerMusicReceiver() {
        // Only local broadcasts from the player are received. The receiver is registered whenever
        // the page resumes, in place of the one registered before.
        unregisterMusicReceiver();
        musicReceiver = new MusicStateReceiver();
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
        // The receiver is tied to the activity's LocalBroadcastManager, so only broadcasts sent
        // through that manager reach it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(musicReceiver, filter);
    }

    private void unregisterMusicReceiver() {
        // The field is not cleared, so a later call unregisters the same receiver again.
        if(musicReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(musicReceiver);
        }
    }



    /**
     * Runs for every player broadcast the filter accepts and keeps the list's playing row, and the
     * synthesis cache file, in step with the shared player.
     */
    private class MusicStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PlayerService playerService = MusicServiceHelper.getPlayerService();
            // Nothing happens when there is no player service or the intent has no action.
            if (action != null && playerService != null) {
                PlayItem item = playerService.getCurrentItem();
                // The identity check means that any item this page did not start, including one
                // started elsewhere in the app, clears this page's highlight.
                if (currentTrack == null || item == null || item != currentTrack) {
                    resetPlayingItem();
                } else if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) {
                    String playstatus = intent.getStringExtra("playstate");
                    // The extra is turned back into an enum by name. Only PLAYING redraws the row;
                    // other states leave it unchanged.
                    PlaybackStates.PlaybackState playbackStatus = Enum.valueOf(PlaybackStates.PlaybackState.class, playstatus);
                    if (playbackStatus == null) {
                        resetPlayingItem();
                    } else if (playbackStatus == PlaybackStates.PlaybackState.PLAYING) {
                        refreshPlayingItem();
                    }
                } else if ("com.iflytek.somusicbeta.buffering".equals(action)) {
                } else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
                    resetPlayingItem();
                } else if ("com.iflytek.somusicbeta.forcemusiccomplete".equals(action)) {
                }else if ("com.iflytek.somusicbeta.playbackerror".equals(action)) {
                    onPlaybackError();
                } else if ("com.iflytek.somusicbeta.volchenged".equals(action)) {
                    int value = intent.getIntExtra("volumevalue", 0);
                } else if ("com.iflytek.somusicbeta.playbackprepare".equals(action)) {
                } else if ("com.iflytek.woting.phone".equals(action)) {
                } else if ("com.iflytek.somusicbeta.streamdata_end".equals(action)) {
                    // Replaces the cached file with the finished temp file. Both paths are then
                    // nulled, so a second end broadcast does nothing and the next synthesis starts
                    // clean.
                    if (synthOutputPath != null && synthTempPath != null) {
                        File targetFile = new File(synthOutputPath);
                        if (targetFile.exists()) {
                            targetFile.delete();
                        }
                        targetFile = new File(synthTempPath);
                        if (targetFile.exists()) {
                            targetFile.renameTo(new File(synthOutputPath));
                        }
                        synthOutputPath = null;
                        synthTempPath = null;
                    }
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are first offered to the image helper, which handles its own pick and crop
        // codes. The login code is then checked separately.
        if (imageReplaceHelper != null) {
            imageReplaceHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == request_login && resultCode == CreateWorkActivity.RESULT_OK) {
            checkLoginAndCreate();
        }
    }

    /**
     * Landscape hides the given decor view and the create button so the video fills the screen.
     * Portrait shows them again before the base class handles the change.
     */
    public void applyOrientation(Configuration newConfig, View decorView) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            decorView.setVisibility(View.GONE);
            createButton.setVisibility(View.GONE);
        } else {
            decorView.setVisibility(View.VISIBLE);
            createButton.setVisibility(View.VISIBLE);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCropResult(Bitmap bitmap, String srcImgPath, String destImgPath) {
        if (selectedImage != null) {
            selectedImage.mSrcImgPath = srcImgPath;
            selectedImage.mDesImgPath = destImgPath;
            selectedImage.replaced_img = null;
            if (adapter != null) {
                refreshItem(selectedPosition);
            }
        }
    }



    @Override
    protected void handleMessage(Message msg) {
        // msg_detail_got prefers the cached detail's template over the one passed in. It then
        // fills the list and either plays the known video with a silent refresh, or fetches with a
        // loading dialog.
        super.handleMessage(msg);
        switch (msg.what) {
            case msg_detail_got:
                if (templateDetailResult != null && templateDetailResult.template != null) {
                    template = templateDetailResult.template;
                    ((BaseTitleActivity)activity).refreshTitle();
                }
                if (template != null) {
                    updateMaterials(template.materials);
                    refreshTemplateViews();
                }
                if (hasVideoUrl()) { // 已有视频地址时先播放，再静默请求最新信息
                    playVideo(template.video_url);
                    requestTemplateDetail(false);
                } else {
                    requestTemplateDetail(true);
                }
                break;
            case msg_filter_text:
                if (template != null) {
                    updateMaterials(template.materials);
                }
                break;

        }
    }

    @Override
    public void onResponse(HttpResult httpResult, int errorCode) {
        if (httpResult != null) {
            if (httpResult.getHttpRequest() == templateDetailRequest) {
                onTemplateDetailResult(httpResult, errorCode);
            } else if (httpResult.getHttpRequest() == synthServerRequest) {
                onSynthServerResult(httpResult, errorCode);
            } else if (httpResult.getHttpRequest() == priceRequest) {
                onPriceResult((Video_price_listResult) httpResult, errorCode);
            }
        }
    }

    @Override
    public void onDialogResult(ConfirmDialogWithResult dialog, int result) {
        super.onDialogResult(dialog, result);
    }

    @Override
    public void onImageReplace(ImageMaterial imageMaterial, int position) {
        if (imageMaterial != null) {
            selectedImage = imageMaterial;
            selectedPosition = position;
            imageReplaceHelper = new ImageReplaceHelper(this);
            imageReplaceHelper.startReplace(activity, imageMaterial.width, imageMaterial.height, buildImagePath(imageMaterial));
        }
    }

    @Override
    public void onMaterialClick(Material material, final SimpleDraweeView img) {
        // Zooming needs a material with an edit_ref and a thumbnail view; anything else is
        // ignored.
        if (material != null && StringUtils.isNotEmpty(material.edit_ref) && img != null) {
            if (zoomHelper == null) {
                zoomHelper = new ImageZoomHelper();
            }
            if (zoomView == null) {
                // The full-screen zoom view is created once, added to the container hidden on a
                // black background, and reused for later taps.
                zoomView = (SimpleDraweeView) LayoutInflater.from(UVoiceApplication.getInstance()).inflate(R.layout.zoom_image_view, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                container.addView(zoomView, params);
                zoomView.setBackgroundColor(0xFF000000);
                zoomView.setVisibility(View.GONE);
            }
            String imageUrl = null;
            // The URL the thumbnail loaded is read back from the view tag and handed to the zoom
            // helper with the edit reference.
            Uri tag = (Uri) img.getTag(R.id.ic__uri);
            if (tag != null) {
                imageUrl = tag.toString();
            }
            zoomHelper.zoomIn(container, img, zoomView, imageUrl, material.edit_ref);
        }
    }

    @Override
    public void onTextClick(TextMaterial textMaterial, int idx) {
        if (textMaterial != null && template != null) {
            if (StringUtils.isNotEmpty(textMaterial.mDesReplaceable)) {
                String old = textMaterial.mDesReplaceable;
                textMaterial.mDesReplaceable = filterInvalidChars(textMaterial.mDesReplaceable);
                textMaterial.destinate = filterInvalidChars(textMaterial.destinate);
                if (StringUtils.isEmpty(textMaterial.mDesReplaceable)) {
                    textMaterial.destinate = null;
                }
                if (textMaterial.mDesReplaceable != null && !textMaterial.mDesReplaceable.equals(old)) {
                    refreshItem(idx);
                }
            }
            if (textMaterial.mDesReplaceable != null && StringUtils.isEmpty(textMaterial.mDesReplaceable) && textMaterial.mDesReplaceable.length() > 0) {
                showToast(R.string.video_create_emptytext_tip);
            } else {
                // Pauses current playback and moves the selection, keeping the old row so that
                // both can be redrawn.
                pausePlayer();
                previousPosition = selectedPosition;
                selectedPosition = idx;
                synthInfo = new SynthInfo();
                synthInfo.speaker_no = template.speaker_no;
                // Speaks the edited text when there is one, otherwise the template's original.
                // Rate and volume are fixed at "0" and the speaker is the template's own.
                synthInfo.speaking_text = StringUtils.isNotEmpty(textMaterial.destinate) ? textMaterial.destinate : textMaterial.original;
                synthInfo.speaking_rate = "0";
                synthInfo.speaking_volumn = "0";
                // When neither the field nor the cache has a server config, the config is fetched
                // first. Playback of this synthInfo then continues in onSynthServerResult.
                if (synthServerConfig == null || synthServerConfig.size() <= 0) {
                    synthServerConfig = SpeakerCache.getSynthServerConfig();
                }
                if (synthServerConfig != null && synthServerConfig.size() > 0) {
                    if (playSynthesizedSpeech(synthInfo)) {
                        adapter.setPlayingPosition(idx);
                        adapter.setCurrentTrack(currentTrack);
                        refreshItem(previousPosition);
                        refreshItem(selectedPosition);
                    }
                } else {
                    requestSynthServer(null);
                }
            }
        }
    }

    @Override
    public void openPayOrder(Pay_order_genResult result) {
        Intent intent = new Intent(activity, HometabActivity.class);
        intent.putExtra("key_switch_tab_mine", true);
        activity.startActivity(intent);
        Intent myintent = new Intent(activity, MyWorksActivity.class);
        myintent.putExtra("LOC_VIDEO", 0);
        activity.startActivityWithAnim(myintent);
        activity.finish();
        HashMap<String, String> map = new HashMap<>();
        map.put("id", template != null ? template.id : "");
        map.put("real_amount", "0");
        map.put("idle", "0");
        StatisticsHelper.logEventWithParams(activity, "video_template_create_pay_success", map);
    }

    @Override
    public void onOrderNoReceived(String orderNo) {
        pendingOrderNo = orderNo;
    }

    @Override
    public void onPaySuccess(Pay_order_genResult payOrder) {
    }

    @Override
    public void onPayCancel() {
    }

    @Override
    public void onWorksCreated(String worksId) {
    }

    @Override
    public void onVideoUploaded(String localPath, String uploadUrl) {
    }

    @Override
    public void onUploadFailed() {
    }

    @Override
    public void onMaterialPathChanged(String renderMaterialPath, String ref) {

    }

    @Override
    public void onImageEdit(final ImageMaterial imageMaterial, int position) {
        // Editing needs an already replaced image. It re-crops from the kept source image into a
        // new target path.
        if (imageMaterial != null && StringUtils.isNotEmpty(imageMaterial.mDesImgPath)) {
            selectedImage = imageMaterial;
            selectedPosition = position;
            imageReplaceHelper = new ImageReplaceHelper(this);
            imageReplaceHelper.startReplaceExisting(activity, imageMaterial.width, imageMaterial.height, imageMaterial.mSrcImgPath, buildImagePath(imageMaterial));
        }
    }

    @Override
    protected void loadData() {
        // Reading the cached detail runs off the main thread. The handler message brings the
        // result back, so that views are only touched in handleMessage.
        SpeakerCache.runInBackground(new Runnable() {
            @Override
            public void run() {
                templateDetailResult = SpeakerCache.getTemplateDetail(template.id);
                handler.obtainMessage(msg_detail_got).sendToTarget();
            }
        });
    }

    @Override
    public void onImageDelete(ImageMaterial imageMaterial, int position) {
        // Clearing both image fields makes the row fall back to the template's own image once
        // redrawn.
        if (imageMaterial != null && StringUtils.isNotEmpty(imageMaterial.mDesImgPath)) {
            imageMaterial.mDesImgPath = null;
            imageMaterial.replaced_img = null;
            if (adapter != null) {
                refreshItem(position);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMusicReceiver();
    }

    @Override
    protected View createView() {
        // Inflates with the application context and logs an entry event carrying the template id,
        // or an empty id when there is no template.
        LayoutInflater inflater = LayoutInflater.from(UVoiceApplication.getInstance());
        View layout = inflater.inflate(R.layout.videodetail_layout, null);
        initViews(inflater, layout);
        HashMap<String, String> map = new HashMap<>();
        map.put("id", template != null ? template.id : "");
        StatisticsHelper.logEventWithParams(context, "video_template_enter", map);
        return layout;
    }

    @Override
    public CharSequence getTitle() {
        return template != null ? template.name : "";
    }

    @Override
    public void onLoadError() {
        dismissLoading();
    }

    @Override
    public void onHide() {

    }

    @Override
    protected boolean onBackPressed() {
        boolean result;
        if (closeZoomIfShown()) {
            result = true;
        } else if (template != null && LocalVideoDetailPage.countModifiedMaterials(template.materials) > 0) {
            ConfirmDialog dialog = new ConfirmDialog(context, "确定退出编辑？", "", "确认", "暂不退出", false);
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    activity.finish();
                    onExit();
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
            result = true;
        } else {
            result = super.onBackPressed();
        }
        return result;
    }

    @Override
    public void onRefresh() {
        requestTemplateDetail(true);
    }

    @Override
    public void onShare() {
        if (template != null) {
            ShareDialog share = new ShareDialog(context, template.thumb_url, template.name, template.description, template.id, template.video_url, 6, 6);
            share.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMusicReceiver();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The dialog id tells which work to stop: 1 the detail request, request_price the price
        // request, and 3 both the material checker and any price request.
        switch (((ConfirmDialogWithResult) dialog).getDialogId()) {
            case 1:
                cancelTemplateDetailRequest();
                break;
            case request_price:
                cancelPriceRequest();
                break;
            case 3:
                if (materialChecker != null) {
                    materialChecker.cancel();
                    materialChecker = null;
                }
                cancelPriceRequest();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == createButton) {
            onCreateClick();
        }
    }

    @Override
    public void onRetry() {
        if (priceResult != null && priceResult.size() > 0) {
            dismissLoading();
            navigateToCreate();
        } else {
            requestPrice(false);
        }
    }

    @Override
    public void onStop() {
        // Stopping the page only dismisses any loading dialog; requests and playback keep running.
        dismissLoading();
    }

    /**
     * Returns true when a visible zoom view was closed, which lets onBackPressed consume the key.
     */
    public boolean closeZoomIfShown() {
        boolean result = false;
        if (zoomHelper != null && zoomHelper.getVisibility() == View.VISIBLE) {
            zoomHelper.zoomOut();
            result = true;
        }
        return result;
    }
}
