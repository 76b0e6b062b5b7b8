/*
 * Carries one row of the surfing table between Java and SQLite through ReportMapDBSqliteDAO. On
 * write, the DAO walks the declared fields, calls each matching getter and puts the value into
 * ContentValues under the field name. On read, it finds the column of the same name and passes the
 * parsed text to the setter. Only fields and accessors declared directly on this class take part,
 * because the lookups use getDeclaredFields and getDeclaredMethod.
 */
package com.evrerel.report.map.db.bean;

import com.evrerel.report.map.db.annotation.PrimaryKeyID;
import com.evrerel.report.map.db.annotation.TableName;
import com.evrerel.report.map.db.util.ReportMapSqlFactory;

/**
 * Row holder for one surfing sample. Measurements are kept as strings; only lat and lon are
 * numeric. ReportMapDBSqliteDAO maps it by building accessor names from field names, so "cityInfo"
 * becomes getCityInfo and setCityInfo.
 */
@TableName(name = ReportMapSqlFactory.T_Surfing)
public class TSurfing {
    
    /**
     * Each field name is also its column name, so renaming a field moves it to a different column,
     * and its old column is no longer read or written.
     */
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
    /**
     * The DAO builds "id=?" from this field for delete, update and key lookups, and throws a
     * RuntimeException when it is null, so id must be set before any of those calls. On insert, an
     * existing row with the same id is loaded into this object instead of being written.
     */
    @PrimaryKeyID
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
    
    
    /**
     * Getters must take no parameters. A missing one is logged and its field is skipped on write,
     * so the column keeps its default on insert or its stored value on update.
     */
    public String getAdditional() {
        return additional;
    }
    public String getCityInfo() {
        return cityInfo;
    }
    public String getGsmCi() {
        return gsmCi;
    }
    public String getGsmCid() {
        return gsmCid;
    }
    public String getGsmLac() {
        return gsmLac;
    }
    public String getGsmRxlev() {
        return gsmRxlev;
    }
    public String getId() {
        return id;
    }
    /**
     * The DAO boxes this value, and the Double falls to the toString branch of buildContentValues,
     * so lat is stored as text. Reading parses it back with Double.parseDouble.
     */
    public double getLat() {
        return lat;
    }
    public String getLoadTime() {
        return loadTime;
    }
    public double getLon() {
        return lon;
    }
    public String getLtePci() {
        return ltePci;
    }
    public String getLteRsrp() {
        return lteRsrp;
    }
    public String getLteSinr() {
        return lteSinr;
    }
    public String getLteTa() {
        return lteTa;
    }
    public String getNetwork() {
        return network;
    }
    public String getSpeedAvg() {
        return speedAvg;
    }
    public String getStreetInfo() {
        return streetInfo;
    }
    public String getSuccessRate() {
        return successRate;
    }
    public String getTdscdmaCi() {
        return tdscdmaCi;
    }
    public String getTdscdmaNodeBnumber() {
        return tdscdmaNodeBnumber;
    }
    public String getTdscdmaRscp() {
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
    /**
     * Parameter names such as gsm_ci do not matter to the DAO. It looks only for the name built
     * from the field and a parameter type equal to the field type, so a String setter for a double
     * field would not be found.
     */
    public void setGsmCi(String gsm_ci) {
        this.gsmCi = gsm_ci;
    }
    public void setGsmCid(String gsm_cid) {
        this.gsmCid = gsm_cid;
    }
    public void setGsmLac(String gsm_lac) {
        this.gsmLac = gsm_lac;
    }
    public void setGsmRxlev(String gsm_rxlev) {
        this.gsmRxlev = gsm_rxlev;
    }
    public void setId(String id) {
        this.id = id;
    }
    /**
     * Takes a primitive double to match the field, which is what lets findSetter find it. A stored
     * text that is not a number, such as an empty string, makes parseDouble throw, and filling
     * this object fails.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }
    public void setLoadTime(String loadTime) {
        this.loadTime = loadTime;
    }
    public void setLon(double lon) {
        this.lon = lon;
    }
    public void setLtePci(String lte_pci) {
        this.ltePci = lte_pci;
    }
    public void setLteRsrp(String lte_rsrp) {
        this.lteRsrp = lte_rsrp;
    }
    public void setLteSinr(String lte_sinr) {
        this.lteSinr = lte_sinr;
    }
    public void setLteTa(String lte_ta) {
        this.lteTa = lte_ta;
    }
    public void setNetwork(String network) {
        this.network = network;
    }
    public void setSpeedAvg(String speed_avg) {
        this.speedAvg = speed_avg;
    }
    public void setStreetInfo(String streetInfo) {
        this.streetInfo = streetInfo;
    }
    public void setSuccessRate(String successRate) {
        this.successRate = successRate;
    }
    public void setTdscdmaCi(String tdscdma_ci) {
        this.tdscdmaCi = tdscdma_ci;
    }
    public void setTdscdmaNodeBnumber(String tdscdma_nodeBnumber) {
        this.tdscdmaNodeBnumber = tdscdma_nodeBnumber;
    }
    public void setTdscdmaRscp(String tdscdma_rscp) {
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
        // Labels use underscore names, not the field names.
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
