/*
 * Single-method callback that hands a SignalTotal to its implementer.
 */
package com.chinamobile.ots.util.signalInfo.manager;

/**
 * 信号变化回调
 */
public interface SignalChangedCallback {

    public void onSignalChanged(SignalTotal signalTotal);
}
