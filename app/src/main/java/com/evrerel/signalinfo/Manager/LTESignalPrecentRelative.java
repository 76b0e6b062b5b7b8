/*
 * Holds the six LTE values from the relative percent map, each defaulting to "N/A".
 * SignalInfoManager.getLTESignalPrecentRelative fills all six from getPercentSignalMap(true) by
 * constant name, including SNR, which gets no range filter. A key missing there stores null.
 */
package com.evrerel.signalinfo.Manager;

//LTE信号百分比相对法
public class LTESignalPrecentRelative{
	private String lteSigStrength  = "N/A";
	private String lteRsrp  = "N/A";
	private String lteRsrq  = "N/A";
	private String lteSnr  = "N/A";
	private String lteCqi  = "N/A";
	private String lteRssi  = "N/A";
	
	public String getLTE_CQI() {
		return lteCqi;
	}
	public String getLTE_RSRP() {
		return lteRsrp;
	}
	public String getLTE_RSRQ() {
		return lteRsrq;
	}
	public String getLTE_RSSI() {
		return lteRssi;
	}
	public String getLTE_SIG_STRENGTH() {
		return lteSigStrength;
	}
	public String getLTE_SNR() {
		return lteSnr;
	}
	public void setLTE_CQI(String lteCqi) {
		this.lteCqi = lteCqi;
	}
	public void setLTE_RSRP(String lteRsrp) {
		this.lteRsrp = lteRsrp;
	}
	public void setLTE_RSRQ(String lteRsrq) {
		this.lteRsrq = lteRsrq;
	}
	public void setLTE_RSSI(String lteRssi) {
		this.lteRssi = lteRssi;
	}
	public void setLTE_SIG_STRENGTH(String lteSigStrength) {
		this.lteSigStrength = lteSigStrength;
	}
	public void setLTE_SNR(String lteSnr) {
		this.lteSnr = lteSnr;
	}
}
