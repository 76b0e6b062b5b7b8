/*
 * Stand-in for the MobSDK core of the ShareSDK (not served by a registry): MobSDK.
 * init() keeps the application context that the share stand-ins use.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context context;

    public static synchronized void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static synchronized Context getContext() {
        return context;
    }
}
