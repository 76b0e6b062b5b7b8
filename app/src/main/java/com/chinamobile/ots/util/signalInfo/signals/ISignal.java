/*
 * Contract for one network's readings: raw values keyed by Signal, a percentage map keyed by name,
 * and whether the network is present.
 */
package com.chinamobile.ots.util.signalInfo.signals;

import com.chinamobile.ots.util.signalInfo.enums.Signal;

import java.util.Map;

/**
 * 一种网络的信号信息
 */
public interface ISignal {

    public Map<Signal, String> getSignals();

    public String addSignalValue(Signal signal, String signalValue);

    public Map<String, String> getRelativeEfficiencyMap(boolean removeUnit);

    public boolean enabled();
}
