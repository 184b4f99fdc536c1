/*
 * Upload progress dialog that shows a percentage and plays two animations in turn. The first
 * clip's duration is read with Movie in onCreate and becomes the delay of message 1. The handler
 * then swaps in the second clip with its own placeholder. setProgress uses tvProgress, so it must
 * only be called after the dialog has been created.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.graphics.Movie;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.BaseDialog;
import com.uvoice.ckvideoshow.R;

import java.io.IOException;
import java.io.InputStream;

public class UploadVideoProgressDialog extends BaseDialog {

    private SimpleDraweeView sdvGif;
    private TextView tvProgress;

    private long duration;
    private int progress;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) sdvGif.getHierarchy();
                hierarchy.setPlaceholderImage(R.drawable.upload_video_place_holder2);
                ImageLoader.load(sdvGif, R.raw.upload_video_work_2);
            }
            return false;
        }
    });

    public void setProgress(int progress) {
        // Values at or below the highest value seen are ignored. The stored value is the real one,
        // but the text caps at 99; for example, 100 shows 99%, and a second 100 is then ignored.
        if (progress > this.progress) {
            this.progress = progress;
            if (progress >= 100) {
                progress = 99;
            }
            tvProgress.setText(progress + "%");
        }
    }

    public UploadVideoProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_upload_video_layout);
        sdvGif = (SimpleDraweeView) findViewById(R.id.sdv_gif);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        // The switch delay is the length of upload_video_work_1, the clip being played.
        try (InputStream in = getContext().getResources().openRawResource(R.raw.upload_video_work_1)) {
            duration = Movie.decodeStream(in).duration();
        } catch (IOException e) {
            // only close can throw here
        }
        ImageLoader.load(sdvGif, R.raw.upload_video_work_1);
        // A duration of 0 posts the swap with no delay.
        handler.sendEmptyMessageDelayed(1, duration);
    }
}
