/*
 * Logs messages to logcat at error level and, while an instance is current, also adds each one
 * with a time stamp to that instance's list. createInstance replaces the current instance, getLogs
 * returns a copy of the list, and destory clears it and detaches the instance if it is still
 * current.
 */
package com.obbelix.live;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 答疑过程日志：写logcat，并收集到当前实例用于上报
 */
public class LiveLog {

    private static final String TAG = "LiveLog";

    private static LiveLog current;

    private final List<String> logs = new ArrayList<String>();

    public static synchronized LiveLog createInstance() {
        current = new LiveLog();
        return current;
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
        // current is read once into a local, so the null check and the add use the same instance.
        LiveLog log = current;
        if (log != null) {
            synchronized (log.logs) {
                log.logs.add(new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA).format(new Date())
                        + " " + msg);
            }
        }
    }

    public List<String> getLogs() {
        synchronized (logs) {
            return new ArrayList<String>(logs);
        }
    }

    public void destory() {
        synchronized (logs) {
            logs.clear();
        }
        synchronized (LiveLog.class) {
            if (current == this) {
                current = null;
            }
        }
    }
}
