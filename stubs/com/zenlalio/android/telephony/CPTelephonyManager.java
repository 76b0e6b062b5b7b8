/*
 * Stand-in for the Coolpad telephony framework (not served by a registry): CPTelephonyManager.
 * The per-card ("dual") reads, keyed by phone id 1 or 2, are answered by the platform
 * TelephonyManager of that SIM slot's subscription; listenDual() registers one platform listener
 * per active slot and forwards its events with the phone id.
 */
package com.zenlalio.android.telephony;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CPTelephonyManager {

    private static CPTelephonyManager instance;

    private final Context context;

    private final Map<CPPhoneStateListener, List<Object[]>> registered = new HashMap<CPPhoneStateListener, List<Object[]>>();

    private CPTelephonyManager(Context context) {
        this.context = context;
    }

    public static synchronized CPTelephonyManager getDefault() {
        if (instance == null) {
            instance = new CPTelephonyManager(currentApplication());
        }
        return instance;
    }

    /** The running application, as the framework finds it. */
    static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    private TelephonyManager baseManager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The manager of the card with this phone id (1 or 2); the default one when the slot has no subscription. */
    private TelephonyManager managerFor(int phoneId) {
        TelephonyManager tm = baseManager();
        int subId = subIdFor(phoneId);
        if (subId >= 0) {
            return tm.createForSubscriptionId(subId);
        }
        return tm;
    }

    private int subIdFor(int phoneId) {
        try {
            SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(phoneId - 1);
            return info != null ? info.getSubscriptionId() : -1;
        } catch (SecurityException e) {
            return -1;
        }
    }

    public String getDualDeviceId(int phoneId) {
        return baseManager().getDeviceId(phoneId - 1);
    }

    public String getDualNetworkOperator(int phoneId) {
        return managerFor(phoneId).getNetworkOperator();
    }

    public String getDualNetworkOperatorName(int phoneId) {
        return managerFor(phoneId).getNetworkOperatorName();
    }

    public int getDualNetworkType(int phoneId) {
        return managerFor(phoneId).getNetworkType();
    }

    public String getDualNetworkTypeName(int phoneId) {
        return TelephonyManager.getNetworkTypeName(getDualNetworkType(phoneId));
    }

    public int getDualPhoneType(int phoneId) {
        return managerFor(phoneId).getPhoneType();
    }

    public String getDualSimOperator(int phoneId) {
        return managerFor(phoneId).getSimOperator();
    }

    public String getDualSimOperatorName(int phoneId) {
        return managerFor(phoneId).getSimOperatorName();
    }

    public int getDualSimState(int phoneId) {
        return baseManager().getSimState(phoneId - 1);
    }

    public String getDualSubscriberId(int phoneId) {
        return managerFor(phoneId).getSubscriberId();
    }

    /**
     * Registers the listener for the events on every card; LISTEN_NONE removes what was registered
     * for it before.
     */
    public synchronized void listenDual(final CPPhoneStateListener listener, int events) {
        List<Object[]> old = registered.remove(listener);
        if (old != null) {
            for (Object[] pair : old) {
                ((TelephonyManager) pair[0]).listen((PhoneStateListener) pair[1], PhoneStateListener.LISTEN_NONE);
            }
        }
        if (events == PhoneStateListener.LISTEN_NONE) {
            return;
        }
        List<Object[]> pairs = new ArrayList<Object[]>();
        int phones = Math.max(1, baseManager().getPhoneCount());
        for (int i = 1; i <= phones; i++) {
            final int phoneId = i;
            if (i > 1 && subIdFor(i) < 0) {
                continue;
            }
            TelephonyManager tm = managerFor(i);
            PhoneStateListener l = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    listener.onDualCallStateChanged(state, incomingNumber, phoneId);
                }

                @Override
                public void onCellInfoChanged(List cellInfo) {
                    listener.onDualCellInfoChanged(cellInfo, phoneId);
                }

                @Override
                public void onCellLocationChanged(CellLocation location) {
                    listener.onDualCellLocationChanged(location, phoneId);
                }

                @Override
                public void onDataActivity(int direction) {
                    listener.onDualDataActivity(direction, phoneId);
                }

                @Override
                public void onDataConnectionStateChanged(int state) {
                    listener.onDualDataConnectionStateChanged(state, phoneId);
                }

                @Override
                public void onDataConnectionStateChanged(int state, int networkType) {
                    listener.onDualDataConnectionStateChanged(state, networkType, phoneId);
                }

                @Override
                public void onServiceStateChanged(ServiceState serviceState) {
                    listener.onDualServiceStateChanged(serviceState, phoneId);
                }

                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    listener.onDualSignalStrengthsChanged(signalStrength, phoneId);
                }
            };
            tm.listen(l, events);
            pairs.add(new Object[] { tm, l });
        }
        registered.put(listener, pairs);
    }
}
