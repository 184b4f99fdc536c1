/*
 * Opens the detail page for the template passed in the intent. It chooses the local-synthesis page
 * when the template has a material package URL and the server page otherwise. The title bar's
 * right text acts as a share button handled by the page, and orientation changes are passed to
 * whichever page is shown.
 */
package com.iflytek.uvoice.create.video;

import android.content.res.Configuration;
import android.widget.RelativeLayout;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.ActivityPresenter;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.res.BaseDetailPage;
import com.uvoice.ckvideoshow.R;

/**
 * 视频模板详情：有素材包的模板在本地合成（LocalVideoDetailPage），其余由服务器合成（VideoTemplateDetailPage）
 */
public class VideoDetailActivity extends BaseTitleActivity {

	@Override
	protected int getLayoutResId() {
		return 2;
	}

	@Override
	protected ActivityPresenter createViewEntity() {
		VideoTemplate template = (VideoTemplate) getIntent().getSerializableExtra("video_template");
		if (template == null) {
			// Without a template no page is created.
			return null;
		}
		// 页面的内容和查看大图都放在这个容器里
		RelativeLayout container = (RelativeLayout) findViewById(R.id.fragment_container);
		if (StringUtils.isNotEmpty(template.material_package_url)) {
			return new LocalVideoDetailPage(this, getApplication(), this, template, container, true);
		}
		return new VideoTemplateDetailPage(this, getApplication(), this, template, container, true);
	}

	@Override
	protected void initTitleBar() {
		rightTitleText.setText("分享");
	}

	@Override
	protected void onRightClick() {
		((BaseDetailPage) entity).onShare();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both page types receive the title bar view to adjust for the new orientation; with no
		// page nothing happens.
		if (entity instanceof LocalVideoDetailPage) {
			((LocalVideoDetailPage) entity).applyOrientation(newConfig, findViewById(R.id.title_layout));
		} else if (entity != null) {
			((VideoTemplateDetailPage) entity).applyOrientation(newConfig, findViewById(R.id.title_layout));
		}
	}
}
