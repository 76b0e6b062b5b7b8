/*
 * Stand-in for the ShareSDK (not served by a registry): ShareSDK.
 * initSDK() hands the context to MobSDK, as the real one does.
 */
package cn.sharesdk.framework;

import android.content.Context;

import com.mob.MobSDK;

public class ShareSDK {

    public static void initSDK(Context context) {
        MobSDK.init(context);
    }
}
