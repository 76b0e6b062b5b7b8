/*
 * Holds no members; the private constructor prevents any instance.
 */
package com.evrerel.signalinfo.util;

/**
 * 信号相关的辅助方法（SettingsHelpers以本类类名作为日志TAG）
 */
public final class SignalHelpers {

    private SignalHelpers() {
    }
}
