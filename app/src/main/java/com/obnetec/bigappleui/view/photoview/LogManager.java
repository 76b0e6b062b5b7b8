/*
 * Supplies one shared Logger whose every level, with or without a Throwable, passes the tag and
 * message straight to the matching android.util.Log method and returns its result.
 */
package com.obnetec.bigappleui.view.photoview;

import android.util.Log;

import net.quatenex.szxy.android.view.photo.log.Logger;

/**
 * Holds the Logger the photo view writes its debug lines to; by default it forwards to
 * android.util.Log.
 */
public final class LogManager {

    /**
     * Created once when the class loads; getLogger hands this same instance to every caller.
     */
    private static final Logger logger = new Logger() {
        public int i(String tag, String msg) { return Log.i(tag, msg); }
        public int i(String tag, String msg, Throwable tr) { return Log.i(tag, msg, tr); }
        public int d(String tag, String msg) { return Log.d(tag, msg); }
        public int d(String tag, String msg, Throwable tr) { return Log.d(tag, msg, tr); }
        public int v(String tag, String msg) { return Log.v(tag, msg); }
        public int v(String tag, String msg, Throwable tr) { return Log.v(tag, msg, tr); }
        public int e(String tag, String msg) { return Log.e(tag, msg); }
        public int e(String tag, String msg, Throwable tr) { return Log.e(tag, msg, tr); }
        public int w(String tag, String msg) { return Log.w(tag, msg); }
        public int w(String tag, String msg, Throwable tr) { return Log.w(tag, msg, tr); }
    };

    /**
     * No instances; only the static getter is used.
     */
    private LogManager() {
    }

    public static Logger getLogger() {
        return logger;
    }
}
