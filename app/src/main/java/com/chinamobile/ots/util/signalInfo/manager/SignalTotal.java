/*
 * Holds one set of signal data for three radio types, GSM, CDMA and LTE, each as a raw signal
 * object plus a relative and a strict percentage object. Callers fill the slots through the
 * setters and read them back through the getters. The class does no computing, checking or linking
 * between slots, so any slot left unset reads as null.
 */
package com.chinamobile.ots.util.signalInfo.manager;

import com.evrerel.signalinfo.Manager.CDMASignal;
import com.evrerel.signalinfo.Manager.CDMASignalPrecentRelative;
import com.evrerel.signalinfo.Manager.CDMASignalPrecentStrict;
import com.evrerel.signalinfo.Manager.GSMSignal;
import com.evrerel.signalinfo.Manager.GSMSignalPrecentRelative;
import com.evrerel.signalinfo.Manager.GSMSignalPrecentStrict;
import com.evrerel.signalinfo.Manager.LTESignal;
import com.evrerel.signalinfo.Manager.LTESignalPrecentRelative;
import com.evrerel.signalinfo.Manager.LTESignalPrecentStrict;

public class SignalTotal {
	/**
	 * Each field has the same name as its type. Inside this class, a bare name such as GSMSignal
	 * in an expression means the field, so each setter assigns the field from its lower-case
	 * parameter.
	 */
	private GSMSignal GSMSignal;
	/**
	 * This field's getter and setter keep its spelling, getGSMSignalPrecentRelativel and
	 * setGSMSignalPrecentRelativel, unlike the CDMA and LTE pairs.
	 */
	private GSMSignalPrecentRelative GSMSignalPrecentRelativel;
	private GSMSignalPrecentStrict GSMSignalPrecentStrict;
	private CDMASignal CDMASignal;
	private CDMASignalPrecentRelative CDMASignalPrecentRelative;
	private CDMASignalPrecentStrict CDMASignalPrecentStrict;
	private LTESignal LTESignal;
	private LTESignalPrecentRelative LTESignalPrecentRelative;
	private LTESignalPrecentStrict LTESignalPrecentStrict;

	public CDMASignal getCDMASignal() {
		return CDMASignal;
	}

	/**
	 * Stores the given reference as is, null included. No copy is made, so later changes to the
	 * passed object show through getCDMASignal.
	 */
	public void setCDMASignal(CDMASignal cDMASignal) {
		CDMASignal = cDMASignal;
	}

	public CDMASignalPrecentRelative getCDMASignalPrecentRelative() {
		return CDMASignalPrecentRelative;
	}

	public void setCDMASignalPrecentRelative(
			CDMASignalPrecentRelative cDMASignalPrecentRelative) {
		CDMASignalPrecentRelative = cDMASignalPrecentRelative;
	}

	public CDMASignalPrecentStrict getCDMASignalPrecentStrict() {
		return CDMASignalPrecentStrict;
	}

	public void setCDMASignalPrecentStrict(
			CDMASignalPrecentStrict cDMASignalPrecentStrict) {
		CDMASignalPrecentStrict = cDMASignalPrecentStrict;
	}

	public GSMSignal getGSMSignal() {
		return GSMSignal;
	}

	public void setGSMSignal(GSMSignal gSMSignal) {
		GSMSignal = gSMSignal;
	}

	public GSMSignalPrecentRelative getGSMSignalPrecentRelativel() {
		return GSMSignalPrecentRelativel;
	}

	public void setGSMSignalPrecentRelativel(
			GSMSignalPrecentRelative gSMSignalPrecentRelativel) {
		GSMSignalPrecentRelativel = gSMSignalPrecentRelativel;
	}

	public GSMSignalPrecentStrict getGSMSignalPrecentStrict() {
		return GSMSignalPrecentStrict;
	}

	public void setGSMSignalPrecentStrict(
			GSMSignalPrecentStrict gSMSignalPrecentStrict) {
		GSMSignalPrecentStrict = gSMSignalPrecentStrict;
	}

	public LTESignal getLTESignal() {
		return LTESignal;
	}

	public void setLTESignal(LTESignal lTESignal) {
		LTESignal = lTESignal;
	}

	public LTESignalPrecentRelative getLTESignalPrecentRelative() {
		return LTESignalPrecentRelative;
	}

	public void setLTESignalPrecentRelative(
			LTESignalPrecentRelative lTESignalPrecentRelative) {
		LTESignalPrecentRelative = lTESignalPrecentRelative;
	}

	/**
	 * Returns the stored reference, or null if setLTESignalPrecentStrict was never called.
	 */
	public LTESignalPrecentStrict getLTESignalPrecentStrict() {
		return LTESignalPrecentStrict;
	}

	public void setLTESignalPrecentStrict(
			LTESignalPrecentStrict lTESignalPrecentStrict) {
		LTESignalPrecentStrict = lTESignalPrecentStrict;
	}

}
