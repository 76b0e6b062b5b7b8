/*
 * Stand-in for the Umeng online-config SDK (not served by a registry; the served Umeng analytics 6.x
 * versions moved updateOnlineConfig out of MobclickAgent into it): OnlineConfigAgent.
 * Only the call the app makes. Nothing is fetched: the app reads no online parameter.
 */
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void updateOnlineConfig(Context context) {
    }
}
