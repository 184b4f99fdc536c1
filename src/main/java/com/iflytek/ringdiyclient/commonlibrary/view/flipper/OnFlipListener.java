/*
 * Callbacks reporting the newly shown child index and clicks on the current child.
 */
package com.iflytek.ringdiyclient.commonlibrary.view.flipper;

import android.view.View;

public interface OnFlipListener {
	/** 显示的子视图变化后 */
	void onFlipped(int index);

	/** 点击当前子视图 */
	boolean onFlipItemClick(View view, int index);
}
