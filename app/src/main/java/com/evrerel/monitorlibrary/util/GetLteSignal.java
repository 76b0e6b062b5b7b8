/*
 * Subscribes a LteSignalListener, through CoolpadTelephonyRegister, to signal, service, data, cell
 * location and call state events, passing it this object and the caller's SignalInterface.
 * getSignal returns signalText, which starts as 无服务 and is package-visible. removeListener
 * unsubscribes with LISTEN_NONE but, unlike GetCoolpadLteSignal, keeps its references.
 */
package com.evrerel.monitorlibrary.util;

import android.content.Context;
import android.telephony.PhoneStateListener;

import com.zenlalio.android.tracker.CoolpadPhoneStateListener;
import com.zenlalio.android.tracker.CoolpadTelephonyRegister;

public class GetLteSignal {
    private CoolpadPhoneStateListener mCoolpadListener;
    private Context mContext;
    String signalText = "";
    private CoolpadTelephonyRegister telephonyRegister;

    public GetLteSignal(Context context, SignalInterface signalInterface) {
        // Any registration error is silenced, leaving signalText at 无服务 unless changed later.
        try {
            mContext = context;
            signalText = "无服务";
            mCoolpadListener = new LteSignalListener(this, signalInterface);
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

    public void removeListener() {
        telephonyRegister.listen(mCoolpadListener, PhoneStateListener.LISTEN_NONE);
    }
}
