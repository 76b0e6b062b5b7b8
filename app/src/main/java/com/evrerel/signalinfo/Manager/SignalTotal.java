/*
 * Bundles nine reading objects: for each of CDMA, GSM and LTE, the raw readings plus the relative
 * and strict percent values. The fields have no initializer, so each getter returns null until its
 * setter is called. Setters store the reference they are given without copying it. The accessors
 * for the GSM relative field are spelled getGSMSignalPrecentRelativel and
 * setGSMSignalPrecentRelativel, and callers must use those names.
 */
package com.evrerel.signalinfo.Manager;

//总信号
public class SignalTotal {
	/**
	 * Raw CDMA readings; the next two fields hold the relative and strict percent forms of the
	 * same network.
	 */
	private CDMASignal 		cdmaSignal;
	private CDMASignalPrecentRelative		cdmaSignalPrecentRelative;
	private CDMASignalPrecentStrict		cdmaSignalPrecentStrict;
	
	/**
	 * GSM follows the same raw, relative, strict order.
	 */
	private GSMSignal 		gsmSignal;
	private GSMSignalPrecentRelative		gsmSignalPrecentRelative;
	private GSMSignalPrecentStrict		gsmSignalPrecentStrict;
	
	/**
	 * LTE follows the same order, and its raw SNR is the only value that SignalInfoManager
	 * range-filters.
	 */
	private LTESignal 		lteSignal;
	private LTESignalPrecentRelative		lteSignalPrecentRelative;
	private LTESignalPrecentStrict		lteSignalPrecentStrict;
	
	public CDMASignal getCDMASignal() {
		return cdmaSignal;
	}
	public CDMASignalPrecentRelative getCDMASignalPrecentRelative() {
		return cdmaSignalPrecentRelative;
	}
	public CDMASignalPrecentStrict getCDMASignalPrecentStrict() {
		return cdmaSignalPrecentStrict;
	}
	public GSMSignal getGSMSignal() {
		return gsmSignal;
	}
	public GSMSignalPrecentRelative getGSMSignalPrecentRelativel() {
		return gsmSignalPrecentRelative;
	}
	public GSMSignalPrecentStrict getGSMSignalPrecentStrict() {
		return gsmSignalPrecentStrict;
	}
	public LTESignal getLTESignal() {
		return lteSignal;
	}
	public LTESignalPrecentRelative getLTESignalPrecentRelative() {
		return lteSignalPrecentRelative;
	}
	public LTESignalPrecentStrict getLTESignalPrecentStrict() {
		return lteSignalPrecentStrict;
	}
	public void setCDMASignal(CDMASignal cdmaSignal) {
		this.cdmaSignal = cdmaSignal;
	}
	public void setCDMASignalPrecentRelative(CDMASignalPrecentRelative cdmaSignalPrecentRelative) {
		this.cdmaSignalPrecentRelative = cdmaSignalPrecentRelative;
	}
	public void setCDMASignalPrecentStrict(CDMASignalPrecentStrict cdmaSignalPrecentStrict) {
		this.cdmaSignalPrecentStrict = cdmaSignalPrecentStrict;
	}
	public void setGSMSignal(GSMSignal gsmSignal) {
		this.gsmSignal = gsmSignal;
	}
	public void setGSMSignalPrecentRelativel(GSMSignalPrecentRelative gsmSignalPrecentRelative) {
		this.gsmSignalPrecentRelative = gsmSignalPrecentRelative;
	}
	public void setGSMSignalPrecentStrict(GSMSignalPrecentStrict gsmSignalPrecentStrict) {
		this.gsmSignalPrecentStrict = gsmSignalPrecentStrict;
	}
	public void setLTESignal(LTESignal lteSignal) {
		this.lteSignal = lteSignal;
	}
	public void setLTESignalPrecentRelative(LTESignalPrecentRelative lteSignalPrecentRelative) {
		this.lteSignalPrecentRelative = lteSignalPrecentRelative;
	}
	public void setLTESignalPrecentStrict(LTESignalPrecentStrict lteSignalPrecentStrict) {
		this.lteSignalPrecentStrict = lteSignalPrecentStrict;
	}
}
