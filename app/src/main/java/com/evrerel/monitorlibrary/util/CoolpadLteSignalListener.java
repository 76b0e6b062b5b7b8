/*
 * Turns each Coolpad signal-strength callback into display strings for the LTE RSRP and GSM
 * readings. The LTE string is stored on the GetCoolpadLteSignal object before the callback runs,
 * so the stored value updates even when no callback was given.
 */
package com.evrerel.monitorlibrary.util;

import com.zenlalio.android.tracker.CoolpadPhoneStateListener;
import com.zenlalio.android.tracker.CoolpadSignalStrength;

/**
 * 酷派双待接口的信号监听：LTE RSRP写入GetCoolpadLteSignal.signalText并回调onSignal，GSM回调onGsmSignal；
 * -130..-20以外的读数视为"无服务"
 */
public class CoolpadLteSignalListener extends CoolpadPhoneStateListener {
	private GetCoolpadLteSignal outer;
	private SignalInterface callback;

	public CoolpadLteSignalListener(GetCoolpadLteSignal outer, SignalInterface callback) {
		this.outer = outer;
		this.callback = callback;
	}

	private static String toDbm(int dbm) {
		// Both bounds are inclusive: -95 gives "-95dBm", -20 and -130 are accepted, and -19 or
		// -131 give "无服务".
		if ((dbm <= -20) && (dbm >= -130)) {
			return dbm + "dBm";
		}
		return "无服务";
	}

	@Override
	public void onSignalStrengthsChanged(CoolpadSignalStrength strength, int phoneId) {
		String lte = toDbm(strength.getLteRsrp());
		String gsm = toDbm(strength.getGsmDbm());
		outer.signalText = lte;
		if (callback != null) {
			callback.onSignal(lte);
			callback.onGsmSignal(gsm);
		}
	}
}
