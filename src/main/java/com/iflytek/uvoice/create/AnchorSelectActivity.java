/*
 * Screen for choosing a speaker. It reads the "content" string and the "position" int (default 0)
 * from the launching intent and passes them to an AnchorSelectPage; it returns layout id 0 and
 * does nothing in initTitleBar.
 */
package com.iflytek.uvoice.create;

import com.iflytek.commonactivity.ActivityPresenter;
import com.iflytek.commonactivity.BaseTitleActivity;

/**
 * 主播选择视图
 */
public class AnchorSelectActivity extends BaseTitleActivity
{

    @Override
    protected ActivityPresenter createViewEntity()
    {
        String content = getIntent().getStringExtra("content");
        int position = getIntent().getIntExtra("position", 0);
        return new AnchorSelectPage(this, getApplication(), this, content, position);
    }

    @Override
    protected int getLayoutResId()
    {
        return 0;
    }

    @Override
    protected void initTitleBar()
    {
    }
}
