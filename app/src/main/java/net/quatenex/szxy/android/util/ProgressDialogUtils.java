/*
 * Creates and shows ProgressDialog instances at once and hands them back, so the caller keeps the
 * reference needed to dismiss them later. The shorter overloads default to cancelable true and the
 * message "请稍候...". Dismissal is posted to a Handler, so it runs on that handler's thread, for
 * example the UI thread when called from background work.
 */
package net.quatenex.szxy.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * 生成进度条相关的工具类
 */
public abstract class ProgressDialogUtils {

    public static ProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();

        return progressDialog;
    }

    /**
     * 显示一个进度条对话框
     */
    public static ProgressDialog showProgressDialog(Context context, String message) {
        return showProgressDialog(context, message, true);
    }

    public static ProgressDialog showProgressDialog(Context context) {
        return showProgressDialog(context, "请稍候...");
    }

    public static void dismissProgressDialog(final ProgressDialog progressDialog, Handler handler) {
        // A null dialog or handler is ignored, so callers may pass a dialog that was never
        // created.
        if (progressDialog == null || handler == null) {
            return;
        }

        // The dismissal is queued, not done at once, so the dialog is still showing when this
        // method returns.
        handler.post(new Runnable() {

            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }
}
