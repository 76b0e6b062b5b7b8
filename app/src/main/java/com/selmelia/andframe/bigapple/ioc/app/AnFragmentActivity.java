/*
 * Support-library FragmentActivity base class that runs ViewUtils.inject after every
 * setContentView variant, so annotated subclass fields are filled once the layout exists.
 */
package com.selmelia.andframe.bigapple.ioc.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.andframe.bigapple.ioc.ViewUtils;

/**
 * 支持注入的 FragmentActivity：设置内容视图后立即注入字段
 */
public class AnFragmentActivity extends FragmentActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection must follow super so findViewById can see the new views.
        ViewUtils.inject(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ViewUtils.inject(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ViewUtils.inject(this);
    }
}
