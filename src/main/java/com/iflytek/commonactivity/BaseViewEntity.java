package com.iflytek.commonactivity;

import android.app.Application;
import android.content.Context;

/**
 * 视图实体（列表、选择类页面）的基类
 */
public abstract class BaseViewEntity extends ActivityPresenter {

	public BaseViewEntity(Context context, Application application, AnimationActivity activity) {
		super(context, application, activity);
	}
}
