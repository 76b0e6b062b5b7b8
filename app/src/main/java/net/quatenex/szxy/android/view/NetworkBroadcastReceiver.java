/*
 * Reacts to network broadcasts by checking connectivity through ContextUtils.hasNetwork, then
 * either disconnecting the shared MessageClient or telling it the network is available again.
 */
package net.quatenex.szxy.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.ContextUtils;

import net.quatenex.szxy.android.message2.MessageClient;

/**
 * 网络状态变化监听接收器
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing filters repeats, so each broadcast with an unchanged state calls disconnect or
        // notifyNetworkAvailable again.
        if (!ContextUtils.hasNetwork(context)) {
            Log.d("test", "检测到网络断开");
            MessageClient.getInstance().disconnect();
        } else {
            Log.d("test", "检测到网络连接上了");
            MessageClient.getInstance().notifyNetworkAvailable();
        }
    }
}
