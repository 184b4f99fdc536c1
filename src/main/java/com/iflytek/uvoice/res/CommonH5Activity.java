/*
 * Shows a web page in a titled activity, with the link, title and optional right-side text and
 * action read from intent extras. The nested page owns the WebView and loads the link when its
 * data load runs. It keeps http and https navigation inside the view, hands other schemes to
 * BrowserUtils, and drives a progress bar from load progress. A right-side click reloads the same
 * link with an action query parameter, and back presses walk the WebView history before leaving.
 */
package com.iflytek.uvoice.res;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.ActivityPresenter;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BasePage;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.utility.system.BrowserUtils;
import com.uvoice.ckvideoshow.R;

/**
 * 网页页面：extras "link_url"、"title"；有 "righttv_text" 时显示标题栏右侧文字，点击执行 "right_action"
 * （2 反馈，3 留言：打开该网页的反馈/留言页）
 */
public class CommonH5Activity extends BaseTitleActivity {

	private static final int ACTION_FEEDBACK = 2;
	private static final int ACTION_MESSAGE = 3;

	private H5Page page;

	@Override
	protected int getLayoutResId() {
		// Returns 2 only when the "righttv_text" extra is non-empty, otherwise 0. initTitleBar
		// puts that same extra into the right title text.
		return StringUtils.isNotEmpty(getIntent().getStringExtra("righttv_text")) ? 2 : 0;
	}

	@Override
	protected ActivityPresenter createViewEntity() {
		// The page is kept in a field so onRightClick can call load on it later.
		page = new H5Page(this, getApplication(), this, getIntent().getStringExtra("link_url"),
				getIntent().getStringExtra("title"));
		return page;
	}

	@Override
	protected void initTitleBar() {
		rightTitleText.setText(getIntent().getStringExtra("righttv_text"));
	}

	@Override
	protected void onRightClick() {
		String url = getIntent().getStringExtra("link_url");
		// Any other action, including the default 0 when the extra is absent, falls through both
		// branches and does nothing.
		int action = getIntent().getIntExtra("right_action", 0);
		if (StringUtils.isEmpty(url)) {
			return;
		}
		// 反馈/留言页是同一网页带 action 参数
		if (action == ACTION_FEEDBACK) {
			// appendQueryParameter adds to any existing query. For example, a link ending in ?a=1
			// becomes ?a=1&action=feedback.
			page.load(Uri.parse(url).buildUpon().appendQueryParameter("action", "feedback").toString());
		} else if (action == ACTION_MESSAGE) {
			page.load(Uri.parse(url).buildUpon().appendQueryParameter("action", "message").toString());
		}
	}

	private static class H5Page extends BasePage {

		private String url;
		private String title;
		private WebView webView;
		private ProgressBar progressBar;

		H5Page(Context context, Application application, AnimationActivity activity, String url, String title) {
			super(context, application, activity);
			this.url = url;
			this.title = title;
		}

		@Override
		protected View createView() {
			View v = LayoutInflater.from(context).inflate(R.layout.common_h5_layout, null);
			webView = (WebView) v.findViewById(R.id.webview);
			progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String link) {
					// 网页链接留在本页，其他协议交给系统
					if (link.startsWith("http://") || link.startsWith("https://")) {
						// Returning false lets the WebView load the link itself, so in-page
						// navigation stays here and builds the back history used by onBackPressed.
						return false;
					}
					BrowserUtils.openUrl(activity, link);
					return true;
				}
			});
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					progressBar.setProgress(newProgress);
					// The bar hides once progress reaches 100 and shows again on the next load's
					// first progress value.
					progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
				}
			});
			return v;
		}

		@Override
		public CharSequence getTitle() {
			return title;
		}

		@Override
		protected void loadData() {
			// A null or empty link leaves the WebView blank.
			if (StringUtils.isNotEmpty(url)) {
				load(url);
			}
		}

		/**
		 * createView must have run first, because webView is assigned there.
		 */
		void load(String link) {
			webView.loadUrl(link);
		}

		@Override
		protected boolean onBackPressed() {
			// Returning true consumes the back press; false leaves it to the caller.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			return false;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// The WebView is destroyed after the base teardown, so load must not be called after
			// this.
			webView.destroy();
		}
	}
}
