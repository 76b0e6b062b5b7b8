/*
 * Stores one network's raw readings and derives percentages from them. Subclasses fill
 * possibleValues in their constructors, and getRelativeEfficiencyMap walks only those keys, asking
 * each Signal to turn its raw string into a percent.
 */
package com.chinamobile.ots.util.signalInfo.signals;

import android.telephony.TelephonyManager;

import com.chinamobile.ots.util.signalInfo.enums.NetworkType;
import com.chinamobile.ots.util.signalInfo.enums.Signal;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 各网络信号信息的基类
 */
public abstract class SignalInfo implements ISignal {

    protected final NetworkType type;

    protected final TelephonyManager tm;

    /**
     * Empty unless a subclass fills it, in which case the percent map is empty too.
     */
    protected EnumSet<Signal> possibleValues = EnumSet.noneOf(Signal.class);

    /**
     * getSignals hands out this map itself, so changes made by callers show up here.
     */
    protected Map<Signal, String> signals = new EnumMap<Signal, String>(Signal.class);

    protected boolean operatorFetchingEnabled = true;

    protected SignalInfo(NetworkType type, TelephonyManager tm, Map previousResult) {
        this.type = type;
        this.tm = tm;
        if (previousResult != null) {
            signals.putAll(previousResult);
        }
    }

    protected SignalInfo(NetworkType type, TelephonyManager tm, Map previousResult, boolean operatorFetchingEnabled) {
        this(type, tm, previousResult);
        this.operatorFetchingEnabled = operatorFetchingEnabled;
    }

    @Override
    public Map<Signal, String> getSignals() {
        return signals;
    }

    @Override
    public String addSignalValue(Signal signal, String signalValue) {
        // Returns the value this key held before, or null if it had none.
        return signals.put(signal, signalValue);
    }

    /**
     * 键为信号项名称，值为百分比；removeUnit为false时带"%"
     */
    @Override
    public Map<String, String> getRelativeEfficiencyMap(boolean removeUnit) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Signal signal : possibleValues) {
            Integer percent = signal.percent(signals.get(signal));
            String value = "N/A";
            if (percent != null) {
                // For example, a percent of 73 gives "73" when removeUnit is true and "73%"
                // otherwise, and a null percent leaves "N/A". Keys follow the EnumSet's enum
                // order.
                value = removeUnit ? String.valueOf(percent) : percent + "%";
            }
            map.put(signal.name(), value);
        }
        return map;
    }
}
