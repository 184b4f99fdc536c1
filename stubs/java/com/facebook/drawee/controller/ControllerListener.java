// Stand-in for com.facebook.drawee.controller.ControllerListener (Fresco): the stages of one image load.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

public interface ControllerListener<INFO> {
	void onSubmit(String id, Object callerContext);

	void onFinalImageSet(String id, INFO imageInfo, Animatable animatable);

	void onIntermediateImageSet(String id, INFO imageInfo);

	void onIntermediateImageFailed(String id, Throwable throwable);

	void onFailure(String id, Throwable throwable);

	void onRelease(String id);
}
