/*
 * Prefixes each event with the simple class name of the activity given at construction, in
 * brackets, and writes it through LiveLog.e; for example, an event start from LiveActivity is
 * written as [LiveActivity] start.
 */
package com.obbelix.live.reporting;

import android.app.Activity;

import com.obbelix.live.LiveLog;

/**
 * 直播页面事件打点（写入答疑日志，随日志一起上报）
 */
public class LiveReporter {

    private final String page;

    public LiveReporter(Activity activity) {
        this.page = activity.getClass().getSimpleName();
    }

    public void report(String event) {
        LiveLog.e("[" + page + "] " + event);
    }
}
