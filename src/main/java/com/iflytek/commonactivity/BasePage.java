/*
 * Adds nothing to ActivityPresenter; it only passes the context, application and host activity to
 * it.
 */
package com.iflytek.commonactivity;

import android.app.Application;
import android.content.Context;

/**
 * 业务页面（详情、支付等）的基类
 */
public abstract class BasePage extends ActivityPresenter {

	public BasePage(Context context, Application application, AnimationActivity activity) {
		super(context, application, activity);
	}
}
