/*
 * Callback methods for call, cell, data, service state and signal strength events, each tagged
 * with a phone slot id. Every body is empty, so a subclass overrides only the events it needs and
 * the rest do nothing.
 */
package com.zenlalio.android.tracker;

import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.ServiceState;

import java.util.List;

public class CoolpadPhoneStateListener {

	public void onCallStateChanged(int state, String incomingNumber,
			int phoneId) {

	}

	public void onCellInfoChanged(List<CellInfo> cellInfo, int phoneId) {

	}

	public void onCellLocationChanged(CellLocation location,
			int phoneId) {

	}

	public void onDataActivity(int direction, int phoneId) {

	}

	public void onDataConnectionStateChanged(int state, int phoneId) {

	}

	public void onDataConnectionStateChanged(int state, int networkType,
			int phoneId) {

	}

	public void onServiceStateChanged(ServiceState serviceState,
			int phoneId) {

	}

	public void onSignalStrengthsChanged(
			CoolpadSignalStrength signalStrength, int phoneId) {

	}

}
