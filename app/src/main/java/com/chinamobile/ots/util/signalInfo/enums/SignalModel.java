/*
 * Maps each position among SignalStrength.toString() values to a Signal. init fills the array, and
 * clear empties it again. The named constants point to the same Signal instances under SignalModel
 * names.
 */
package com.chinamobile.ots.util.signalInfo.enums;

/**
 * SignalStrength.toString()中各个数值依次对应的信号项
 */
public class SignalModel {

    /**
     * Public and mutable, and null before init and after clear, so readers must check for null.
     */
    public static Signal[] values = null;

    /**
     * 信号项别名，com.evrerel.signalinfo.Manager.SignalInfoManager按SignalModel.XXX取用
     */
    public static final Signal GSM_SIG_STRENGTH = Signal.GSM_SIG_STRENGTH;
    /**
     * Each alias is the same enum instance as its Signal constant, so == and equals match across
     * both names.
     */
    public static final Signal GSM_BIT_ERROR = Signal.GSM_BIT_ERROR;
    public static final Signal CDMA_RSSI = Signal.CDMA_RSSI;
    public static final Signal CDMA_ECIO = Signal.CDMA_ECIO;
    public static final Signal EVDO_RSSI = Signal.EVDO_RSSI;
    public static final Signal EVDO_ECIO = Signal.EVDO_ECIO;
    public static final Signal EVDO_SNR = Signal.EVDO_SNR;
    public static final Signal LTE_SIG_STRENGTH = Signal.LTE_SIG_STRENGTH;
    public static final Signal LTE_RSRP = Signal.LTE_RSRP;
    public static final Signal LTE_RSRQ = Signal.LTE_RSRQ;
    public static final Signal LTE_SNR = Signal.LTE_SNR;
    public static final Signal LTE_CQI = Signal.LTE_CQI;
    public static final Signal GSM_RSSI = Signal.GSM_RSSI;
    public static final Signal GSM_ECIO = Signal.GSM_ECIO;
    public static final Signal LTE_RSSI = Signal.LTE_RSSI;

    public static void init() {
        // There are 12 entries, indexed 0–11 in Signal's declaration order. GSM_RSSI, GSM_ECIO and
        // LTE_RSSI have no position in the array.
        values = new Signal[] { Signal.GSM_SIG_STRENGTH, Signal.GSM_BIT_ERROR, Signal.CDMA_RSSI, Signal.CDMA_ECIO,
                Signal.EVDO_RSSI, Signal.EVDO_ECIO, Signal.EVDO_SNR, Signal.LTE_SIG_STRENGTH, Signal.LTE_RSRP,
                Signal.LTE_RSRQ, Signal.LTE_SNR, Signal.LTE_CQI };
    }

    public static void clear() {
        values = null;
    }
}
