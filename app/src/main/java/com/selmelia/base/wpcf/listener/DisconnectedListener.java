/*
 * Callback with a single no-argument method, onDisconnected.
 */
package com.selmelia.base.wpcf.listener;

/**
 * 连接断开（非主动关闭）时的回调
 */
public interface DisconnectedListener {

    void onDisconnected();
}
