/*
 * Gates Android logging on public static level fields. Each method logs only when the constant 1
 * is at least its own level field, so with the defaults only the error methods write: errorLevel
 * is 1, while infoLevel 3 and debugLevel 4 suppress output. Setting a level field to 1 or lower
 * turns that kind on. The overloads without a tag use "sxzy".
 */
package net.quatenex.szxy.android.util;

import android.util.Log;

/**
 * 统一的日志输出工具类
 */
public class LogUtils {

    /**
     * 错误
     */
    public static int errorLevel = 1;
    /**
     * 警告
     */
    public static int warnLevel = 2;
    /**
     * 信息
     */
    public static int infoLevel = 3;
    /**
     * 调试
     */
    public static int debugLevel = 4;
    /**
     * 冗余信息 暂时 用不上
     */
    public static int verboseLevel = 5;

    public static void error(String tag, String msg) {
        // Compares the constant 1 against the level, not against any other field, so only changing
        // errorLevel changes this result.
        if (1 >= errorLevel)
            Log.e(tag, msg);

    }

    public static void info(String tag, String msg) {
        if (1 >= infoLevel)
            Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (1 >= debugLevel)
            Log.d(tag, msg);
    }

    public static void error(String msg) {
        error("sxzy", msg);
    }

    public static void error(Throwable e) {
        error("sxzy", String.valueOf(e));
    }

    public static void error(String msg, Throwable e) {
        if (1 >= errorLevel)
            Log.e("sxzy", msg, e);
    }

    public static void info(String msg) {
        info("sxzy", msg);
    }

    public static void debug(String msg) {
        debug("sxzy", msg);
    }
}
