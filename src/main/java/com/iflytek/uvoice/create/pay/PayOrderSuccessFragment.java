/*
 * Shows the screen after an order is paid. It fills in the order name and first speaker from the
 * "payorder" argument, then polls synthesis of the work given by "workid" and moves a progress bar
 * with the poller's status updates. When synthesis finishes it keeps the audio URL and enables the
 * output button, which plays the work through a SpeakerAudioPlayer. The other buttons go to My
 * Works or finish the activity with RESULT_OK, and onDestroy stops the poller and releases the
 * player.
 */
package com.iflytek.uvoice.create.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.base.BaseResult;
import com.iflytek.uvoice.create.player.SpeakerAudioPlayer;
import com.iflytek.uvoice.create.works.SynthesisPoller;
import com.iflytek.uvoice.helper.AppFlags;
import com.iflytek.uvoice.helper.pay.PollingHelper;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.user.MyWorksActivity;
import com.uvoice.ckvideoshow.R;

public class PayOrderSuccessFragment extends BaseFragment implements View.OnClickListener {

    private View outputWorksView;
    private View goMyWorksView;
    private View createContinueView;
    private TextView orderNameView;
    private SimpleDraweeView anchorHeader;
    private TextView anchorName;
    private TextView wordsNumber;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView totalTimeText;
    private TextView tipText;

    private Pay_order_genResult payOrderResult;
    private String workId;
    private SynthesisPoller synthesisPoller;
    private String audioUrl;
    private SpeakerAudioPlayer worksTask;

    /**
     * Each field is optional: the order name is set only when present, and only the first speaker
     * is shown. total_words 1200, for example, gives "字数: 1200字", and the poster loads only when
     * non-empty.
     */
    private void bindPayInfo() {
        if (payOrderResult != null && payOrderResult.payOrder != null) {
            if (payOrderResult.payOrder.order_name != null) {
                orderNameView.setText(payOrderResult.payOrder.order_name);
            }
        }

        if (payOrderResult != null && payOrderResult.payOrderSpeakers != null &&
                payOrderResult.speakersSize() > 0) {
            PayOrderSpeaker payOrderSpeaker = payOrderResult.getSpeaker(0);
            anchorName.setText(payOrderSpeaker.speaker_name);
            wordsNumber.setText(String.format("字数: %s字", payOrderSpeaker.total_words));
            if (StringUtils.isNotEmpty(payOrderSpeaker.speaker_poster)) {
                ImageLoader.loadImage(anchorHeader,
                        payOrderSpeaker.speaker_poster);
            }
        }
    }

    /**
     * Reuses a poller already held for workId and creates one only when none exists;
     * stopSynthesisPoller clears the field, so the next call builds a fresh one.
     */
    private void startSynthesisPolling() {
        if (synthesisPoller == null) {
            synthesisPoller = new SynthesisPoller(workId);
        }

        synthesisPoller.start(activity, new PollingHelper.PollingListener() {
            @Override
            public void onStatusChanged(int status, int extra, PollingHelper helper) {
                // status is used directly as a percent, so 45 sets the bar to 45 and the text to
                // "已完成45%". extra is shown as the estimated remaining time through
                // User_works_qry_singleResult.getTimeStr, and it is hidden when zero or negative.
                progressBar.setProgress(status);
                percentText.setText("已完成" + status + "%");

                if (extra <= 0) {
                    totalTimeText.setVisibility(View.GONE);
                } else {
                    totalTimeText.setVisibility(View.VISIBLE);
                    totalTimeText.setText(String.format("预计还要%s", User_works_qry_singleResult.getTimeStr(extra)));
                }

            }

            @Override
            public void onIntervalChanged(int status, long interval, PollingHelper helper) {

            }

            @Override
            public void onResult(BaseResult baseResult, PollingHelper helper) {
                // Polling stops first so no later status update can overwrite the finished state;
                // the audio URL is kept for openOutputWorks.
                stopSynthesisPoller();

                User_works_qry_singleResult workResult = (User_works_qry_singleResult) baseResult;
                audioUrl = workResult.user_works.getAudioUrl();
                progressBar.setProgress(100);
                tipText.setText(R.string.output_complete_tip);
                percentText.setText("100%");
                outputWorksView.setEnabled(true);
                totalTimeText.setText("已合成");
            }

            @Override
            public void onTimeout(PollingHelper helper) {
                // Timeout and error only stop polling and leave the last progress on screen
                // unchanged.
                stopSynthesisPoller();
            }

            @Override
            public void onError(PollingHelper helper) {
                stopSynthesisPoller();
            }

        });
    }

    private void stopSynthesisPoller() {
        if (synthesisPoller != null) {
            synthesisPoller.cancel();
            synthesisPoller = null;
        }
    }

    /**
     * Any previous player is released so only one exists. audioUrl is null until synthesis
     * finishes or the player reports a URL through onAudioUrlReady, which caches it for the next
     * play.
     */
    private void openOutputWorks() {
        releaseWorksTask();
        worksTask = new SpeakerAudioPlayer(activity, 0);
        if (payOrderResult != null) {
            // The order details may be missing, as bindPayInfo allows; the name is then left empty.
            worksTask.worksName = payOrderResult.payOrder != null ? payOrderResult.payOrder.order_name : null;
            PayOrderSpeaker payOrderSpeaker = payOrderResult.getSpeaker(0);
            if (payOrderSpeaker != null) {
                worksTask.speakerName = payOrderSpeaker.speaker_name;
                worksTask.speakerUrl = payOrderSpeaker.speaker_poster;
            }
        }
        worksTask.setListener(new SpeakerAudioPlayer.WorksTaskListener() {

            @Override
            public void onAudioUrlReady(String audioUrl) {
                PayOrderSuccessFragment.this.audioUrl = audioUrl;
            }
        });
        worksTask.play(audioUrl, workId);
    }

    private void releaseWorksTask() {
        if (worksTask != null) {
            worksTask.release();
            worksTask = null;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.payorder_success_layout, null);
        outputWorksView = layout.findViewById(R.id.outputworks);
        goMyWorksView = layout.findViewById(R.id.go_mywork);
        createContinueView = layout.findViewById(R.id.create_continue);
        orderNameView = (TextView) layout.findViewById(R.id.order_name);
        anchorHeader = (SimpleDraweeView) layout.findViewById(R.id.anchor_header);
        anchorName = (TextView) layout.findViewById(R.id.anchor_name);
        wordsNumber = (TextView) layout.findViewById(R.id.words_number);
        progressBar = (ProgressBar) layout.findViewById(R.id.output_progressbar);
        percentText = (TextView) layout.findViewById(R.id.output_percent);
        totalTimeText = (TextView) layout.findViewById(R.id.output_total_time);
        tipText = (TextView) layout.findViewById(R.id.output_tip);

        bindPayInfo();
        // Polling starts only after the views are bound, because its callbacks write to them.
        startSynthesisPolling();

        outputWorksView.setOnClickListener(this);
        goMyWorksView.setOnClickListener(this);
        createContinueView.setOnClickListener(this);

        // Raises the newAudioWorks flag in the AppFlags singleton each time the view is created.
        AppFlags.getInstance().newAudioWorks = true;

        return layout;
    }

    @Override
    public void onClick(View v) {
        if (outputWorksView == v) {
            openOutputWorks();
        } else if (goMyWorksView == v) {
            goToMyWorks();
        } else if (createContinueView == v) {
            finishWithResult();
        }
    }

    /**
     * Starts the home screen with the mine-tab flag, then My Works, which is started second and so
     * opens above it; this activity then finishes.
     */
    private void goToMyWorks() {
        Intent intent = new Intent(activity, HometabActivity.class);
        intent.putExtra("key_switch_tab_mine", true);
        startActivity(intent);

        Intent mywork = new Intent(activity, MyWorksActivity.class);
        mywork.putExtra("LOC_VIDEO", 0);
        startActivityWithAnim(mywork);

        activity.finish();
    }

    /**
     * Finishes with RESULT_OK and no data attached.
     */
    private void finishWithResult() {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * Arguments are read before createView, which binds and polls with them; without arguments
     * payOrderResult and workId stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            payOrderResult = (Pay_order_genResult) bundle.getSerializable("payorder");
            workId = bundle.getString("workid");
        }
    }

    /**
     * Stopping the poller and releasing the player keep their callbacks from reaching the views of
     * a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSynthesisPoller();
        releaseWorksTask();
    }
}
