/*
 * Stand-in for the action log client SDK (not served by a registry): ActionLogger.
 * log() records each action (a copy of its parameters) in memory instead of sending it.
 */
package com.actionlog.client;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionLogger {

    private static final String TAG = "ActionLogger";

    private static final List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();

    public static void log(Context context, Map<String, Object> params) {
        Map<String, Object> copy = new HashMap<String, Object>();
        if (params != null) {
            copy.putAll(params);
        }
        synchronized (records) {
            records.add(copy);
        }
        Log.d(TAG, "action " + copy);
    }

    /** The actions logged so far, oldest first. */
    public static List<Map<String, Object>> getRecords() {
        synchronized (records) {
            return Collections.unmodifiableList(new ArrayList<Map<String, Object>>(records));
        }
    }
}
