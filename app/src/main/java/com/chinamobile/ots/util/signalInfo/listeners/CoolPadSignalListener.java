/*
 * Forwards per-phone signal readings from the CoolpadTelephonyRegister API to a
 * SignalListener.UpdateSignal callback as an "LTE|GSM" text. The constructor wraps the callback in
 * a private MyPhoneStateListener and builds a register for the context. addListener subscribes
 * that listener to a set of phone events, and removeListener clears the subscription, so the two
 * are meant to be called in that order. Only onSignalStrengthsChanged reaches the callback; the
 * other overrides take their events without passing anything on.
 */
package com.chinamobile.ots.util.signalInfo.listeners;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import com.zenlalio.android.tracker.CoolpadPhoneStateListener;
import com.zenlalio.android.tracker.CoolpadSignalStrength;
import com.zenlalio.android.tracker.CoolpadTelephonyRegister;

import java.util.List;

public class CoolPadSignalListener {

    private Context mContext;

    private CoolpadPhoneStateListener mCoolpadListener;

    private CoolpadTelephonyRegister mCoolpadRegister;

    /**
     * Any exception while building the listener or the register is swallowed, so a field assigned
     * after the failing step keeps its null default.
     */
    public CoolPadSignalListener(Context context, SignalListener.UpdateSignal listener) {

        try {
            this.mContext = context;
            this.mCoolpadListener = new MyPhoneStateListener(listener);
            this.mCoolpadRegister = new CoolpadTelephonyRegister(mContext);
        } catch (Exception ne) {
        }
    }

    public void addListener() {
        // signal strengths | cell location | call state | service state
        // | data connection state | data activity
        mCoolpadRegister.listen(mCoolpadListener, 497);
    }

    public void removeListener() {
        // LISTEN_NONE is the platform's empty event mask, so this cancels the subscription made in
        // addListener for the same register and listener pair.
        mCoolpadRegister.listen(mCoolpadListener, PhoneStateListener.LISTEN_NONE);
    }

    private class MyPhoneStateListener extends CoolpadPhoneStateListener {

        private SignalListener.UpdateSignal inter;

        public MyPhoneStateListener(SignalListener.UpdateSignal listener) {
            inter = listener;
        }

        @Override
        public void onSignalStrengthsChanged(CoolpadSignalStrength strength, int phoneId) {

            int ltedbm = strength.getLteRsrp();
            int gsmdbm = strength.getGsmDbm();
            String getLteRsrp;
            String getGsmRsrp;
            // Only readings from -130 to -20 dBm inclusive count as valid; for example an RSRP of
            // -95 becomes "-95dBm", while 0 or -140 become "N/A".
            if ((ltedbm <= -20) && (ltedbm >= -130)) {
                getLteRsrp = ltedbm + "dBm";
            } else {
                getLteRsrp = "N/A";
            }

            if ((gsmdbm <= -20) && (gsmdbm >= -130)) {
                getGsmRsrp = gsmdbm + "dBm";
            } else {
                getGsmRsrp = "N/A";
            }
            // The callback gets both values joined by a pipe, such as "-95dBm|N/A". This is the
            // same LTE-first layout that SignalListener.sendSpecSignal builds, except that the
            // values there carry no dBm suffix.
            String mobileSignel = getLteRsrp + "|" + getGsmRsrp;
            inter.setSpecData(mobileSignel);

        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber, int phoneId) {

        }

        @Override
        public void onCellLocationChanged(CellLocation location, int phoneId) {
            // Strips the brackets from the location's toString and keeps each of the first three
            // comma-separated fields unless it is "-1". For example "[4113,12345,-1]" gives
            // "4113", "12345" and null. The indexing assumes the text has at least three fields.
            if (!(location == null)) {
                String local = location.toString();
                local = local.replace("[", "");
                local = local.replace("]", "");
                String strLoc1 = null;
                if (!local.split(",")[0].equals("-1")) {
                    strLoc1 = local.split(",")[0];
                }
                String strLoc2 = null;
                if (!local.split(",")[1].equals("-1")) {
                    strLoc2 = local.split(",")[1];
                }
                String strLoc3 = null;
                if (!local.split(",")[2].equals("-1")) {
                    strLoc3 = local.split(",")[2];
                }
            }
        }

        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfo, int phoneId) {

            for (CellInfo c2 : cellInfo) {
                CellInfoLte c3 = (CellInfoLte) c2;
            }

        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState, int phoneId) {
        }

        @Override
        public void onDataActivity(int direction, int phoneId) {
        }

        @Override
        public void onDataConnectionStateChanged(int state, int phoneId) {
        }
    }
}
