/*
 * Logging contract with info, debug, verbose, error and warning methods. Each takes a tag and a
 * message, plus an optional Throwable, and returns an int, matching the method shapes of
 * android.util.Log.
 */
package net.quatenex.szxy.android.view.photo.log;

public interface Logger {
    int i(String tag, String msg);
    int i(String tag, String msg, Throwable tr);
    int d(String tag, String msg);
    int d(String tag, String msg, Throwable tr);
    int v(String tag, String msg);
    int v(String tag, String msg, Throwable tr);
    int e(String tag, String msg);
    int e(String tag, String msg, Throwable tr);
    int w(String tag, String msg);
    int w(String tag, String msg, Throwable tr);
}
