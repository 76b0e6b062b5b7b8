/*
 * Stand-in for the Baidu cloud push SDK (not served by a registry): PushManager.
 * Only the calls the app makes. Nothing is sent anywhere: the binding and the tags are recorded
 * in memory so they can be read back.
 */
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PushManager {

    private static String apiKey;

    private static int loginType = -1;

    private static final Set<String> tags = new LinkedHashSet<String>();

    /**
     * Records the api key the work was started with. loginValue 0 means "api key".
     */
    public static synchronized void startWork(Context context, int loginValue, String key) {
        loginType = loginValue;
        apiKey = key;
    }

    public static synchronized void setTags(Context context, List<String> tagList) {
        if (tagList != null) {
            tags.addAll(tagList);
        }
    }

    public static synchronized void delTags(Context context, List<String> tagList) {
        if (tagList != null) {
            tags.removeAll(tagList);
        }
    }

    /** The api key of the last startWork, or null when none was made. */
    public static synchronized String getStartedApiKey() {
        return apiKey;
    }

    public static synchronized int getLoginType() {
        return loginType;
    }

    /** The tags set and not deleted since, in the order they were set. */
    public static synchronized List<String> getTags() {
        return Collections.unmodifiableList(new ArrayList<String>(tags));
    }
}
