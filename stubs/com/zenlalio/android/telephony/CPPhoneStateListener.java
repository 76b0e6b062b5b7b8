/*
 * Stand-in for the Coolpad telephony framework (not served by a registry): CPPhoneStateListener.
 * The dual-SIM form of PhoneStateListener: every callback also says which card (1 or 2) it is
 * about. All callbacks are empty by default.
 */
package com.zenlalio.android.telephony;

import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import java.util.List;

public class CPPhoneStateListener {

    public void onDualCallStateChanged(int state, String phoneNumber, int simSlotId) {
    }

    public void onDualCellInfoChanged(List cellInfo, int simSlotId) {
    }

    public void onDualCellLocationChanged(CellLocation cellLocation, int simSlotId) {
    }

    public void onDualDataActivity(int direction, int simSlotId) {
    }

    public void onDualDataConnectionStateChanged(int state, int simSlotId) {
    }

    public void onDualDataConnectionStateChanged(int state, int networkType, int simSlotId) {
    }

    public void onDualServiceStateChanged(ServiceState serviceState, int simSlotId) {
    }

    public void onDualSignalStrengthsChanged(SignalStrength signalStrength, int simSlotId) {
    }
}
