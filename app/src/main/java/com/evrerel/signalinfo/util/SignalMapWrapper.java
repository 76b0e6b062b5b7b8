/*
 * Groups a flat array of signal readings by network type. populate builds one info object each for
 * CDMA, LTE and GSM. It then walks SignalModel.values in order, giving each model entry the
 * reading at the same index and adding it to the info object for that entry's network type.
 * getPercentSignalMap merges the per-network relative-efficiency maps into one map.
 */
package com.evrerel.signalinfo.util;

import android.telephony.TelephonyManager;

import com.chinamobile.ots.util.signalInfo.enums.NetworkType;
import com.chinamobile.ots.util.signalInfo.enums.Signal;
import com.chinamobile.ots.util.signalInfo.enums.SignalModel;
import com.chinamobile.ots.util.signalInfo.signals.CdmaInfo;
import com.chinamobile.ots.util.signalInfo.signals.GsmInfo;
import com.chinamobile.ots.util.signalInfo.signals.ISignal;
import com.chinamobile.ots.util.signalInfo.signals.LteInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Signal Map String的Map
 *
 */
public class SignalMapWrapper {
    /**
     * Network Type(CDMA/LTE/GSM)& Signal Infomation的Map
     */
    private final Map networkMap;

    /**
    * 创建一个空的Map，传入的参数不被使用
    */
	public SignalMapWrapper(final Map networkMap) {
		// The argument is ignored; the result holds an empty map, so hasData returns false and
		// getPercentSignalMap returns an empty map.
		this.networkMap = new HashMap();
	}

	/**
	 * 输入一组信号数组，对其进行包括且
	 * @param signals
	 * @param tel
	 */
	public SignalMapWrapper(final String[] signals, final TelephonyManager tel) {
		this.networkMap = populate(tel, signals);
	}

    /**
     * 信号数组，进行分类统计的初始化(CDMA/LTE/GSM)
     *
     * @param tel
     * @param signals
     *
     * @return a map of signals placed into their corresponding {@see NetworkType}
     */
    private Map populate(final TelephonyManager tel, final String[] signals) {
        final Map map = createInfoMap(tel);

        // 信号模块的初始化
        if (SignalModel.values == null) {
            SignalModel.clear();
            SignalModel.init();
        }
        // 枚举种类的抽出
        final Signal[] sigents = SignalModel.values;
        // Readings pair with model entries by index: with 3 readings and 5 entries, entries 3 and
        // 4 get "N/A", and readings past the last entry are ignored.
        for (int i = 0; i < sigents.length; i++) {
            String value;

            if (i < signals.length) {
                value = signals[i];
            } else {
                value = "N/A";
            }

            // Each entry's type must be one of the three keys put in by createInfoMap, since the
            // looked-up object is used without a null check.
            final ISignal info = (ISignal) map.get(sigents[i].type());
            info.addSignalValue(sigents[i], value);
        }

        // reset array to save memory
        SignalModel.values = null;

        return map;
    }

    /**
     * 依靠当前的手机类型
     * 初始化
     * @param tel
     *
     * @return a map of signal info with empty values
     */
    private static Map createInfoMap(final TelephonyManager tel) {
        final Map map = new HashMap<>();

        map.put(NetworkType.CDMA, new CdmaInfo(tel));
        map.put(NetworkType.LTE, new LteInfo(tel));
        map.put(NetworkType.GSM, new GsmInfo(tel));

        return map;
    }

    public Map getNetworkMap() {
        return Collections.unmodifiableMap(networkMap);
    }

    /**
     * A later network's entries overwrite equal keys from an earlier one, and the network order
     * follows HashMap iteration, which is not fixed.
     */
    public Map getPercentSignalMap(final boolean removeUnit) {
        final Map map = new LinkedHashMap<>();
        for (final Iterator i = networkMap.entrySet().iterator(); i.hasNext();) {
            final Map.Entry entry = (Map.Entry) i.next();
            final ISignal signal = (ISignal) entry.getValue();
            map.putAll(signal.getRelativeEfficiencyMap(removeUnit));
        }

        return map;
    }

    public boolean hasData() {
        if (networkMap.isEmpty()) {
            return false;
        }

        if (networkMap.entrySet().iterator().hasNext()) {
            return true;
        }

        return false;
    }

}
