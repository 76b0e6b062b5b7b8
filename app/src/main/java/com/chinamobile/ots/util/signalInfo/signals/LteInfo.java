/*
 * Holds the six LTE readings for one network; only these keys get percentages from the base class.
 */
package com.chinamobile.ots.util.signalInfo.signals;

import android.telephony.TelephonyManager;

import com.chinamobile.ots.util.signalInfo.enums.NetworkType;
import com.chinamobile.ots.util.signalInfo.enums.Signal;

import java.util.EnumSet;

/**
 * LTE信号信息
 */
public class LteInfo extends SignalInfo {

    public LteInfo(TelephonyManager telephonyManager) {
        super(NetworkType.LTE, telephonyManager, null);
        super.possibleValues = EnumSet.of(Signal.LTE_SIG_STRENGTH, Signal.LTE_RSRP, Signal.LTE_RSRQ, Signal.LTE_SNR, Signal.LTE_CQI, Signal.LTE_RSSI);
    }

    @Override
    public boolean enabled() {
        String rsrp = this.signals.get(Signal.LTE_RSRP);
        // The network counts as present only when LTE_RSRP is non-null, non-empty and not exactly
        // "N/A".
        return rsrp != null && rsrp.length() > 0 && !"N/A".equals(rsrp);
    }
}
