/*
 * Mutable record of one download measurement, with getters and setters that pass values through
 * unchanged. Its first twenty fields (an id, extra text, time, type, coordinates, network, city
 * and street text and eleven radio readings) appear with the same names in TPing and TSpeedtest.
 * These classes share no superclass, so a change to those fields has to be made in all three. The
 * last six fields hold download-specific results, and toString lists every field in declaration
 * order.
 */
package com.evrerel.report.map.db.bean;

public class TDownload {

	private String id;
	private String additional;

	/**
	 * time and type are free text; nothing here fixes their format or allowed values.
	 */
	private String time;
	private String type;
	/**
	 * lat and lon are the only primitives: when never set they read 0.0, which can't be told apart
	 * from a real zero coordinate.
	 */
	private double lat;
	private double lon;
	private String network;
	private String cityInfo;
	private String streetInfo;

	/**
	 * Radio readings are kept as text exactly as the caller passes them, e.g. "-95" stays "-95";
	 * nothing here parses or range-checks them, and each group is named by its prefix.
	 */
	private String lte_rsrp;
	private String lte_sinr;
	private String lte_ta;
	private String lte_pci;
	private String tdscdma_rscp;
	private String tdscdma_ci;
	private String tdscdma_nodeBnumber;
	private String gsm_rxlev;
	private String gsm_ci;
	private String gsm_lac;
	private String gsm_cid;

	/**
	 * Download-specific results; like the radio fields they are strings, so units and number
	 * format are whatever the writer used.
	 */
	private String webAddress;
	private String fileSize;
	/**
	 * successRate and delay_avg also exist in TPing, where they sit beside pingAddress instead of
	 * webAddress.
	 */
	private String successRate;
	private String delay_avg;
	private String speed_avg;
	private String speed_max;

	/**
	 * Accessors are ordered by name, not by field, and each setter overwrites its field with no
	 * null or format check.
	 */
	public String getAdditional() {
		return additional;
	}

	public String getCityInfo() {
		return cityInfo;
	}

	public String getDelay_avg() {
		return delay_avg;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getGsm_ci() {
		return gsm_ci;
	}

	public String getGsm_cid() {
		return gsm_cid;
	}

	public String getGsm_lac() {
		return gsm_lac;
	}

	public String getGsm_rxlev() {
		return gsm_rxlev;
	}

	public String getId() {
		return id;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public String getLte_pci() {
		return lte_pci;
	}

	public String getLte_rsrp() {
		return lte_rsrp;
	}

	public String getLte_sinr() {
		return lte_sinr;
	}

	public String getLte_ta() {
		return lte_ta;
	}

	public String getNetwork() {
		return network;
	}

	public String getSpeed_avg() {
		return speed_avg;
	}

	public String getSpeed_max() {
		return speed_max;
	}

	public String getStreetInfo() {
		return streetInfo;
	}

	public String getSuccessRate() {
		return successRate;
	}

	public String getTdscdma_ci() {
		return tdscdma_ci;
	}

	public String getTdscdma_nodeBnumber() {
		return tdscdma_nodeBnumber;
	}

	public String getTdscdma_rscp() {
		return tdscdma_rscp;
	}

	public String getTime() {
		return time;
	}

	public String getType() {
		return type;
	}

	public String getWebAddress() {
		return webAddress;
	}

	public void setAdditional(String additional) {
		this.additional = additional;
	}

	public void setCityInfo(String cityInfo) {
		this.cityInfo = cityInfo;
	}

	public void setDelay_avg(String delay_avg) {
		this.delay_avg = delay_avg;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setGsm_ci(String gsm_ci) {
		this.gsm_ci = gsm_ci;
	}

	public void setGsm_cid(String gsm_cid) {
		this.gsm_cid = gsm_cid;
	}

	public void setGsm_lac(String gsm_lac) {
		this.gsm_lac = gsm_lac;
	}

	public void setGsm_rxlev(String gsm_rxlev) {
		this.gsm_rxlev = gsm_rxlev;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setLte_pci(String lte_pci) {
		this.lte_pci = lte_pci;
	}

	public void setLte_rsrp(String lte_rsrp) {
		this.lte_rsrp = lte_rsrp;
	}

	public void setLte_sinr(String lte_sinr) {
		this.lte_sinr = lte_sinr;
	}

	public void setLte_ta(String lte_ta) {
		this.lte_ta = lte_ta;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setSpeed_avg(String speed_avg) {
		this.speed_avg = speed_avg;
	}

	public void setSpeed_max(String speed_max) {
		this.speed_max = speed_max;
	}

	public void setStreetInfo(String streetInfo) {
		this.streetInfo = streetInfo;
	}

	public void setSuccessRate(String successRate) {
		this.successRate = successRate;
	}

	public void setTdscdma_ci(String tdscdma_ci) {
		this.tdscdma_ci = tdscdma_ci;
	}

	public void setTdscdma_nodeBnumber(String tdscdma_nodeBnumber) {
		this.tdscdma_nodeBnumber = tdscdma_nodeBnumber;
	}

	public void setTdscdma_rscp(String tdscdma_rscp) {
		this.tdscdma_rscp = tdscdma_rscp;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWebAddress(String webAddress) {
		this.webAddress = webAddress;
	}

	@Override
	public String toString() {
		// Concatenation prints an unset String as null and an unset coordinate as 0.0, so a fresh
		// object gives "TDownload [id=null, additional=null, ..., lat=0.0, lon=0.0, ...]".
		return "TDownload [id=" + id + ", additional=" + additional + ", time=" + time + ", type=" + type + ", lat=" + lat + ", lon=" + lon
				+ ", network=" + network + ", cityInfo=" + cityInfo + ", streetInfo=" + streetInfo + ", lte_rsrp=" + lte_rsrp + ", lte_sinr=" + lte_sinr
				+ ", lte_ta=" + lte_ta + ", lte_pci=" + lte_pci + ", tdscdma_rscp=" + tdscdma_rscp + ", tdscdma_ci=" + tdscdma_ci
				+ ", tdscdma_nodeBnumber=" + tdscdma_nodeBnumber + ", gsm_rxlev=" + gsm_rxlev + ", gsm_ci=" + gsm_ci + ", gsm_lac=" + gsm_lac + ", gsm_cid="
				+ gsm_cid + ", webAddress=" + webAddress + ", fileSize=" + fileSize + ", successRate=" + successRate + ", delay_avg=" + delay_avg + ", speed_avg="
				+ speed_avg + ", speed_max=" + speed_max + "]";
	}

}
