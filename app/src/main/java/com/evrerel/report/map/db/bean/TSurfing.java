package com.evrerel.report.map.db.bean;

/**
 * Row holder for one surfing sample. Measurements are kept as strings; only lat and lon are
 * numeric. ReportMapDBSqliteDAO maps it by building accessor names from field names, so "cityInfo"
 * becomes getCityInfo and setCityInfo.
 */
public class TSurfing {
    
    private String network;
    private String cityInfo;
    private String streetInfo;
    private String lteRsrp;
    private String lteSinr;
    private String lteTa;
    private String ltePci;
    private String tdscdmaRscp;
    private String tdscdmaCi;
    private String tdscdmaNodeBnumber;
    private String gsmRxlev;
    private String gsmCi;
    private String gsmLac;
    private String gsmCid;
    private String webAddress;
    private String loadTime;
    private String successRate;
    private String speedAvg;
    private String id;
    private String additional;
    private String time;
    private String type;
    /**
     * Primitive doubles default to 0.0, so a write that skips nulls still stores them. Loading a
     * NULL lat or lon column fails in the setter instead of leaving the field empty.
     */
    private double lat;
    private double lon;
    
    
    public String getAdditional() {
        return additional;
    }
    public String getCityInfo() {
        return cityInfo;
    }
    /**
     * The underscore names, such as getGsm_ci, differ from the derived getGsmCi. The DAO therefore
     * finds no accessors for the lte, tdscdma, gsm and speedAvg fields and leaves them out of both
     * writes and reads.
     */
    public String getGsm_ci() {
        return gsmCi;
    }
    public String getGsm_cid() {
        return gsmCid;
    }
    public String getGsm_lac() {
        return gsmLac;
    }
    public String getGsm_rxlev() {
        return gsmRxlev;
    }
    public String getId() {
        return id;
    }
    public double getLat() {
        return lat;
    }
    public String getLoadTime() {
        return loadTime;
    }
    public double getLon() {
        return lon;
    }
    public String getLte_pci() {
        return ltePci;
    }
    public String getLte_rsrp() {
        return lteRsrp;
    }
    public String getLte_sinr() {
        return lteSinr;
    }
    public String getLte_ta() {
        return lteTa;
    }
    public String getNetwork() {
        return network;
    }
    public String getSpeed_avg() {
        return speedAvg;
    }
    public String getStreetInfo() {
        return streetInfo;
    }
    public String getSuccessRate() {
        return successRate;
    }
    public String getTdscdma_ci() {
        return tdscdmaCi;
    }
    public String getTdscdma_nodeBnumber() {
        return tdscdmaNodeBnumber;
    }
    public String getTdscdma_rscp() {
        return tdscdmaRscp;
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
    public void setGsm_ci(String gsm_ci) {
        this.gsmCi = gsm_ci;
    }
    public void setGsm_cid(String gsm_cid) {
        this.gsmCid = gsm_cid;
    }
    public void setGsm_lac(String gsm_lac) {
        this.gsmLac = gsm_lac;
    }
    public void setGsm_rxlev(String gsm_rxlev) {
        this.gsmRxlev = gsm_rxlev;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setLat(double lat) {
        this.lat = lat;
    }
    public void setLoadTime(String loadTime) {
        this.loadTime = loadTime;
    }
    public void setLon(double lon) {
        this.lon = lon;
    }
    public void setLte_pci(String lte_pci) {
        this.ltePci = lte_pci;
    }
    public void setLte_rsrp(String lte_rsrp) {
        this.lteRsrp = lte_rsrp;
    }
    public void setLte_sinr(String lte_sinr) {
        this.lteSinr = lte_sinr;
    }
    public void setLte_ta(String lte_ta) {
        this.lteTa = lte_ta;
    }
    public void setNetwork(String network) {
        this.network = network;
    }
    public void setSpeed_avg(String speed_avg) {
        this.speedAvg = speed_avg;
    }
    public void setStreetInfo(String streetInfo) {
        this.streetInfo = streetInfo;
    }
    public void setSuccessRate(String successRate) {
        this.successRate = successRate;
    }
    public void setTdscdma_ci(String tdscdma_ci) {
        this.tdscdmaCi = tdscdma_ci;
    }
    public void setTdscdma_nodeBnumber(String tdscdma_nodeBnumber) {
        this.tdscdmaNodeBnumber = tdscdma_nodeBnumber;
    }
    public void setTdscdma_rscp(String tdscdma_rscp) {
        this.tdscdmaRscp = tdscdma_rscp;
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
        // Labels follow the underscore accessor names, not the field names.
        return "TSurfing [id=" + id + ", additional=" + additional + ", time=" + time + ", type=" + type
                + ", lat=" + lat + ", lon=" + lon + ", network=" + network + ", cityInfo=" + cityInfo
                + ", streetInfo=" + streetInfo + ", lte_rsrp=" + lteRsrp + ", lte_sinr=" + lteSinr
                + ", lte_ta=" + lteTa + ", lte_pci=" + ltePci + ", tdscdma_rscp=" + tdscdmaRscp
                + ", tdscdma_ci=" + tdscdmaCi + ", tdscdma_nodeBnumber=" + tdscdmaNodeBnumber
                + ", gsm_rxlev=" + gsmRxlev + ", gsm_ci=" + gsmCi + ", gsm_lac=" + gsmLac + ", gsm_cid="
                + gsmCid + ", webAddress=" + webAddress + ", loadTime=" + loadTime + ", successRate="
                + successRate + ", speed_avg=" + speedAvg + "]";
    }
    
}
