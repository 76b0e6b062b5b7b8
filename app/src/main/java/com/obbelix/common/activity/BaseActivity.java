/*
 * Base screen that looks up the view with id skin_obbelix_titlebar after each setContentView and
 * registers itself as that view's listener, mapping its back button to onBackPressed. It owns one
 * reusable non-cancelable progress dialog and an optional pay dialog. It also keeps a list of
 * extra dialogs, which onDestroy dismisses along with the progress dialog.
 */
package com.obbelix.common.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.common.views.ObbelixDialog;
import com.obbelix.common.views.ObbelixTitleBarView;
import com.obbelix.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK页面基类：标题栏、加载提示、对话框统一管理
 */
public class BaseActivity extends FragmentActivity implements ObbelixTitleBarView.TitleBarListener {

    protected ObbelixTitleBarView titleBar;

    protected ObbelixDialog payDialog;

    private ProgressDialog loadingDialog;

    private final List<Dialog> dialogs = new ArrayList<Dialog>();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindTitleBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindTitleBar();
    }

    /**
     * If the layout lacks that id or holds another view type there, titleBar keeps its previous
     * value, which is null on first use.
     */
    private void bindTitleBar() {
        View view = findViewById(R.id.skin_obbelix_titlebar);
        if (view instanceof ObbelixTitleBarView) {
            titleBar = (ObbelixTitleBarView) view;
            titleBar.setObbelixTitleBarListener(this);
        }
    }

    /**
     * Returns the first child of the window's content frame, which is the root of the layout
     * passed to setContentView, or null before any content is set.
     */
    public View getContentRoot() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        return content == null || content.getChildCount() == 0 ? null : content.getChildAt(0);
    }

    public void showLoading(String message) {
        if (isFinishing()) {
            return;
        }
        // The dialog is created once and reused, so later calls only change the message;
        // setCancelable(false) stops back from closing it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void setLoadingVisible(boolean visible) {
        if (visible) {
            showLoading(null);
        } else {
            hideLoading();
        }
    }

    /**
     * 页面销毁时统一关闭
     */
    public void addDialog(Dialog dialog) {
        if (dialog != null) {
            dialogs.add(dialog);
        }
    }

    /**
     * 关闭支付对话框
     */
    public void dismissDialog(boolean animated) {
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismissInternal(animated);
        }
        // payDialog is cleared even when it was not showing, so the next pay dialog starts from
        // null.
        payDialog = null;
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        // Only dialogs still showing are dismissed; the list is then cleared so the activity keeps
        // no references to them.
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
        super.onDestroy();
    }

    @Override
    public void backListener(View v) {
        onBackPressed();
    }

    @Override
    public void menuListener(View v) {
    }

    @Override
    public void menu2Listener(View v) {
    }
}
