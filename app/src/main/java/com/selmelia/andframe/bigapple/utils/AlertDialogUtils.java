/*
 * Builds and immediately shows AlertDialogs from plain strings and optional listeners. A Handler
 * variant lets a background thread post the same one-button notice to the handler's thread.
 */
package com.selmelia.andframe.bigapple.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * 对话框工具
 */
public abstract class AlertDialogUtils {

    /**
     * 显示只有一个按钮的提示框
     */
    public static void displayAlert(Context context, String title, String message, String buttonText) {
        // With a null listener, the button still dismisses the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(buttonText, null).show();
    }

    /**
     * 在 handler 所在线程显示提示框（供子线程调用）
     */
    public static void displayAlert2Handler(final Context context, final String title, final String message,
            final String buttonText, Handler handler) {
        // The context and strings are captured and used later on the handler's thread; the dialog
        // appears only when that thread runs the Runnable.
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayAlert(context, title, message, buttonText);
            }
        });
    }

    /**
     * 显示确定/取消选择框，监听可为null
     */
    public static void displayAlert4Choice(Context context, String title, String message, String okText,
            DialogInterface.OnClickListener okListener, String cancelText,
            DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(okText, okListener).setNegativeButton(cancelText, cancelListener).show();
    }

    /**
     * 显示单选列表，点击一项后关闭
     */
    public static void displayAlert4SingleChoice2(Context context, String title, boolean cancelable,
            String[] items, DialogInterface.OnClickListener listener) {
        // With cancelable false, the back key does not close it. Tapping an item calls listener
        // with that item's index and closes the list.
        new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable)
                .setItems(items, listener).show();
    }
}
