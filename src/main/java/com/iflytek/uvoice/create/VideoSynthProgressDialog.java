/*
 * Video synthesis progress dialog that shows a percentage and plays video_synth_1 first. After a
 * delay equal to that clip's duration, read through Movie, the handler swaps in video_synth_2 with
 * a second placeholder. Unlike the upload dialog, setProgress writes any value as given, including
 * 100 or a value lower than before.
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

public class VideoSynthProgressDialog extends BaseDialog {

    private SimpleDraweeView sdvGif;
    private TextView tvProgress;

    private long duration;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 is posted only from onCreate, so the swap happens once per creation of the
            // dialog.
            if (msg.what == 1) {
                GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) sdvGif.getHierarchy();
                hierarchy.setPlaceholderImage(R.drawable.video_synth_place_holder2);
                ImageLoader.load(sdvGif, R.raw.video_synth_2);
            }
            return false;
        }
    });

    /**
     * tvProgress is assigned in onCreate, so this must only be called after the dialog has been
     * created.
     */
    public void setProgress(int progress) {
        tvProgress.setText(progress + "%");
    }

    public VideoSynthProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_video_synth_layout);
        sdvGif = (SimpleDraweeView) findViewById(R.id.sdv_gif);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        // Only the first clip's length is read, because only the swap after the first clip is
        // timed.
        try (InputStream in = getContext().getResources().openRawResource(R.raw.video_synth_1)) {
            duration = Movie.decodeStream(in).duration();
        } catch (IOException e) {
            // only close can throw here
        }
        ImageLoader.load(sdvGif, R.raw.video_synth_1);
        handler.sendEmptyMessageDelayed(1, duration);
    }
}
