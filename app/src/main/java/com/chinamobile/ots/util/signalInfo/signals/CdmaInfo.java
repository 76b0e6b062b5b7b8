/*
 * Holds CDMA and EVDO readings for one network; the five keys in possibleValues limit which
 * percentages the base class reports.
 */
package com.chinamobile.ots.util.signalInfo.signals;

import android.telephony.TelephonyManager;

import com.chinamobile.ots.util.signalInfo.enums.NetworkType;
import com.chinamobile.ots.util.signalInfo.enums.Signal;

import java.util.EnumSet;

/**
 * CDMA/EVDO信号信息
 */
public class CdmaInfo extends SignalInfo {

    public CdmaInfo(TelephonyManager telephonyManager) {
        super(NetworkType.CDMA, telephonyManager, null);
        super.possibleValues = EnumSet.of(Signal.CDMA_RSSI, Signal.CDMA_ECIO, Signal.EVDO_RSSI, Signal.EVDO_ECIO, Signal.EVDO_SNR);
    }

    @Override
    public boolean enabled() {
        String rssi = this.signals.get(Signal.CDMA_RSSI);
        // Null, empty and exactly "N/A" all mean no CDMA network.
        return rssi != null && rssi.length() > 0 && !"N/A".equals(rssi);
    }
}
