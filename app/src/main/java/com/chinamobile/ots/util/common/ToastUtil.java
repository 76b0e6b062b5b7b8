/*
 * Shows Android toasts through one shared ToastUtil whose Context lives in a static field, so the
 * context first passed to getInstance is used by every later call until clear() resets the
 * statics. Each show request is wrapped in a HandlerWorkingManager callback that calls
 * Toast.makeText. The boolean argument decides whether that callback goes through workInNewThread
 * or through work.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;
import android.widget.Toast;

import com.evrerel.monitorlibrary.util.handler.HandlerWorkingCallBack;
import com.evrerel.monitorlibrary.util.handler.HandlerWorkingManager;

public class ToastUtil {
    static String lastMessage = "";
    static long lastShowTime = 0l;
    static Context appContext = null;

    public static void clear() {
        lastMessage = null;
        lastShowTime = 0l;
        appContext = null;
        instance = null;
    }

    private ToastUtil(Context context) {
        appContext = context;
    }

    private static ToastUtil instance = null;

    /**
     * Later calls keep the first instance, and the context they pass is ignored.
     */
    public static ToastUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ToastUtil(context);
        }
        return instance;
    }

    public void showToast(String message, int duration) {
        showToast(message, duration, false);
    }

    public void showToast(final String message, final int duration, boolean backgroud) {

        // The toast is posted when more than 3000 ms have passed since lastShowTime, or when the
        // text differs from lastMessage.
        if ((System.currentTimeMillis() - lastShowTime) > 3000 || !lastMessage.equals(message)) {
            HandlerWorkingManager handlerWorkingManager = new HandlerWorkingManager(new HandlerWorkingCallBack() {

                @Override
                public void running() {
                    Toast.makeText(appContext, message, duration).show();
                }
            });
            if (backgroud) {
                handlerWorkingManager.workInNewThread(10000);
            }
            else {
                handlerWorkingManager.work(10000, false, null);
            }
        }
    }

}
