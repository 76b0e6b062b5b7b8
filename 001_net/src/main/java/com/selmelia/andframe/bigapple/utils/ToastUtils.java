package com.selmelia.andframe.bigapple.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * 提示工具
 */
public abstract class ToastUtils {

    public static void displayTextShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void displayTextLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * 在 handler 所在线程显示（供子线程调用）
     */
    public static void displayTextShort2Handler(final Context context, final String text, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayTextShort(context, text);
            }
        });
    }
}
