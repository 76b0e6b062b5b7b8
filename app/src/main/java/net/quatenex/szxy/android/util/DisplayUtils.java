/*
 * Converts between dp and pixels using the screen density, and scales design-sheet pixel values to
 * the actual screen width. The getPxByDp and getRealPx methods forward to dpToPx and scaleByWidth.
 */
package net.quatenex.szxy.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸换算
 */
public abstract class DisplayUtils {

    /**
     * scaleByWidth 所按的设计稿宽度（像素）
     */
    private static final int BASE_WIDTH = 720;

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values; for
        // example, 10.3 dp at density 2.0 gives 20.6 + 0.5, which becomes 21.
        return (int) (dp * getDisplayMetrics(context).density + 0.5f);
    }

    public static int getPxByDp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getDpByPx(Context context, float px) {
        return (int) (px / getDisplayMetrics(context).density + 0.5f);
    }

    /**
     * 按屏幕宽度与设计稿宽度的比例缩放
     */
    public static int scaleByWidth(Context context, int value) {
        // The multiplication is done before the integer division to keep precision. For example,
        // 100 on a 1080-pixel-wide screen gives 108000 / 720 = 150.
        return value * getDisplayMetrics(context).widthPixels / BASE_WIDTH;
    }

    public static int getRealPx(Context context, int value) {
        return scaleByWidth(context, value);
    }
}
