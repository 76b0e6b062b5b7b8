/*
 * Holds the five CDMA and EVDO values from the strict percent map, each starting at "N/A".
 * SignalInfoManager.getCDMASignalPrecentStrict fills it from getPercentSignalMap(false), looking
 * up each field by a constant's name(). An absent key stores null in place of the default.
 */
package com.evrerel.signalinfo.Manager;

//CDMA信号百分比常规法
public class CDMASignalPrecentStrict{
	private String cdmaRssi  = "N/A";
	private String cdmaEcio  = "N/A";
	private String evdoRssi  = "N/A";
	private String evdoEcio  = "N/A";
	private String evdoSnr  = "N/A";
	
	public String getCDMA_ECIO() {
		return cdmaEcio;
	}
	public String getCDMA_RSSI() {
		return cdmaRssi;
	}
	public String getEVDO_ECIO() {
		return evdoEcio;
	}
	public String getEVDO_RSSI() {
		return evdoRssi;
	}
	public String getEVDO_SNR() {
		return evdoSnr;
	}
	public void setCDMA_ECIO(String cdmaEcio) {
		this.cdmaEcio = cdmaEcio;
	}
	public void setCDMA_RSSI(String cdmaRssi) {
		this.cdmaRssi = cdmaRssi;
	}
	public void setEVDO_ECIO(String evdoEcio) {
		this.evdoEcio = evdoEcio;
	}
	public void setEVDO_RSSI(String evdoRssi) {
		this.evdoRssi = evdoRssi;
	}
	public void setEVDO_SNR(String evdoSnr) {
		this.evdoSnr = evdoSnr;
	}
}
