/*
 * Shows toasts from any thread, either directly when already on the main looper or by posting to
 * it, plus variants that first hop through a caller-supplied handler.
 */
package com.selmelia.andframe.bigapple.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示工具
 */
public abstract class ToastUtils {

    /**
     * 可在任意线程调用：子线程（如任务的请求过程）的提示转到主线程显示
     */
    public static void displayTextShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void displayTextLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String text, final int duration) {
        // Toasts must be created on the main looper, so the current thread's looper is compared
        // with it to choose between showing now and posting.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }

    /**
     * 在 handler 所在线程显示（供子线程调用）
     */
    public static void displayTextShort2Handler(final Context context, final String text, Handler handler) {
        // The runnable runs on the handler's thread and calls displayTextShort, which itself
        // reposts to the main thread if that thread is not the main one.
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayTextShort(context, text);
            }
        });
    }

    /**
     * Same as the short variant, with the long toast duration.
     */
    public static void displayTextLong2Handler(final Context context, final String text, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayTextLong(context, text);
            }
        });
    }
}
