/*
 * Wraps receiver registration so one receiver can listen to several actions through a single
 * IntentFilter, and unregistering tolerates a receiver that is not registered.
 */
package net.quatenex.szxy.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * 广播接收器注册工具
 */
public abstract class ReceiverUtils {

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        // Each action is added to one filter; with no actions given, the filter matches no
        // broadcasts.
        for (String action : actions) {
            filter.addAction(action);
        }
        context.registerReceiver(receiver, filter);
    }

    /**
     * 未注册或已注销的接收器忽略
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        // Android throws IllegalArgumentException for a receiver that is not registered; it is
        // logged and swallowed, so repeated calls do not crash.
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            LogUtils.error("sxzy", "注销广播接收器失败" + e.getMessage());
        }
    }
}
