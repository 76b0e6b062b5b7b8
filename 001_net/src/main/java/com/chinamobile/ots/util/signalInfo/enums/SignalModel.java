package com.chinamobile.ots.util.signalInfo.enums;

/**
 * SignalStrength.toString()中各个数值依次对应的信号项
 */
public class SignalModel {

    public static Signal[] values = null;

    public static void init() {
        values = new Signal[] { Signal.GSM_SIG_STRENGTH, Signal.GSM_BIT_ERROR, Signal.CDMA_RSSI, Signal.CDMA_ECIO,
                Signal.EVDO_RSSI, Signal.EVDO_ECIO, Signal.EVDO_SNR, Signal.LTE_SIG_STRENGTH, Signal.LTE_RSRP,
                Signal.LTE_RSRQ, Signal.LTE_SNR, Signal.LTE_CQI };
    }

    public static void clear() {
        values = null;
    }
}
