/*
 * The radio technology that each Signal constant belongs to.
 */
package com.chinamobile.ots.util.signalInfo.enums;

/**
 * 信号所属的网络类型
 */
public enum NetworkType {
    CDMA, GSM, LTE
}
