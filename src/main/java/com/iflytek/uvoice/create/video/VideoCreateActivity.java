/*
 * Opens the video creation page from intent extras. A VideoTemplate and a Video_price_listResult
 * are required, and an optional generated-video path is passed along. If the intent or either
 * required extra is missing, createViewEntity returns null and no page is built.
 */
package com.iflytek.uvoice.create.video;

import android.content.Intent;

import com.iflytek.commonactivity.BasePage;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.http.result.Video_price_listResult;

/**
 * 视频制作页面
 */
public class VideoCreateActivity extends BaseTitleActivity {
    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected BasePage createViewEntity() {
        Intent intent = getIntent();
        VideoCreatePage page = null;
        if (intent != null) {
            VideoTemplate template = (VideoTemplate)intent.getSerializableExtra("videotemplate");
            // May be null; the page receives it as it is.
            String genVideoPath = intent.getStringExtra("genvideo_path");
            Video_price_listResult priceResult = (Video_price_listResult)intent.getSerializableExtra("priceresult");
            if (template != null && priceResult != null) {
                page = new VideoCreatePage(this, UVoiceApplication.getInstance(), this, template, priceResult, genVideoPath);
            }
        }
        return page;
    }

    @Override
    protected void onPageInit() {
    }

}
