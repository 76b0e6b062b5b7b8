/*
 * Subscribes a CoolpadLteSignalListener, through CoolpadTelephonyRegister, to signal, service,
 * data, cell location and call state events, passing it this object and the caller's
 * SignalInterface. signalText starts as 无服务 and is what getSignal returns; it is package-visible,
 * so code in this package can change it. removeListener unsubscribes with LISTEN_NONE and then
 * drops every reference.
 */
package com.evrerel.monitorlibrary.util;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenlalio.android.tracker.CoolpadPhoneStateListener;
import com.zenlalio.android.tracker.CoolpadTelephonyRegister;

public class GetCoolpadLteSignal {
    private CoolpadPhoneStateListener mCoolpadListener;
    private Context mContext;
    String signalText = "";
    private TelephonyManager telephonyManager;
    private CoolpadTelephonyRegister telephonyRegister;

    public GetCoolpadLteSignal(Context context, SignalInterface signalInterface) {
        // Errors during registration are silenced; getSignal still works afterwards, but
        // removeListener needs the register to have been created.
        try {
            mContext = context;
            signalText = "无服务";
            mCoolpadListener = new CoolpadLteSignalListener(this, signalInterface);
            // 酷派专用的注册类
            telephonyRegister = new CoolpadTelephonyRegister(mContext);
            telephonyRegister.listen(mCoolpadListener,
                    PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                            | PhoneStateListener.LISTEN_SERVICE_STATE
                            | PhoneStateListener.LISTEN_DATA_ACTIVITY
                            | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                            | PhoneStateListener.LISTEN_CELL_LOCATION
                            | PhoneStateListener.LISTEN_CALL_STATE);

        } catch (Exception e) {
        }
    }

    public String getSignal() {
        return signalText;
    }

    /**
     * Call at most once, since the fields are nulled after unsubscribing.
     */
    public void removeListener() {
        telephonyRegister.listen(mCoolpadListener,
                PhoneStateListener.LISTEN_NONE);
        telephonyRegister = null;
        mCoolpadListener = null;
        mContext = null;
        telephonyManager = null;
    }
}
