/*
 * Holds four GSM readings as strings, each defaulting to "N/A". SignalInfoManager.getGSMSignal
 * fills them from the NetworkType.GSM entry of the network map. A key missing there leaves null in
 * place of the default.
 */
package com.evrerel.signalinfo.Manager;

//GSM信号
public class GSMSignal{
	private String gsmSigStrength  = "N/A";
	private String gsmBitError  = "N/A";
	private String gsmRssi  = "N/A";
	private String gsmEcio  = "N/A";
	
	public String getGSM_BIT_ERROR() {
		return gsmBitError;
	}
	public String getGSM_ECIO() {
		return gsmEcio;
	}
	public String getGSM_RSSI() {
		return gsmRssi;
	}
	public String getGSM_SIG_STRENGTH() {
		return gsmSigStrength;
	}
	public void setGSM_BIT_ERROR(String gsmBitError) {
		this.gsmBitError = gsmBitError;
	}
	public void setGSM_ECIO(String gsmEcio) {
		this.gsmEcio = gsmEcio;
	}
	public void setGSM_RSSI(String gsmRssi) {
		this.gsmRssi = gsmRssi;
	}
	public void setGSM_SIG_STRENGTH(String gsmSigStrength) {
		this.gsmSigStrength = gsmSigStrength;
	}
}
