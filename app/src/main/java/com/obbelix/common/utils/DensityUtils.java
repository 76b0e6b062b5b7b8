/*
 * Static helpers used across the app: dp-to-pixel conversion with rounding, short toasts shown
 * only when a context is given, tap debouncing through one shared timestamp, closing streams while
 * ignoring IOException, and reading an assets text file as UTF-8 through the context from
 * AppContextHolder.getContext. All three dp methods route to dip2px, and readAssetText closes its
 * stream through closeQuietly.
 */
package com.obbelix.common.utils;

import android.content.Context;
import android.widget.Toast;

import com.obbelix.common.AppContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * 尺寸换算、提示、资源读取等常用工具
 */
public class DensityUtils {

    /**
     * Time in milliseconds of the last tap that isFastClick accepted; it is shared by every
     * caller, so taps on different buttons debounce each other.
     */
    private static long lastClickTime = 0;

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3dp at
        // density 1.5 is 4.5, plus 0.5 is 5.0, giving 5 instead of 4.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dipToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static void showToast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 500毫秒内的重复点击视为快速点击
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Only accepted taps move lastClickTime, so taps at 0, 300 and 600 ms after an accepted
        // one give false, true and false.
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * 读取assets下的文本文件，读取失败返回null
     */
    public static String readAssetText(String fileName) {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Decoding once after all reads keeps multi-byte UTF-8 characters intact even when a
            // 4096-byte read splits them.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Open, read and decode failures all yield null, the same result as when no context is
            // available.
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }
}
