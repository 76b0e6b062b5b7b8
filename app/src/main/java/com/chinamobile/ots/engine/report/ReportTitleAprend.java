/*
 * Supplies the title row for the report columns: an empty first column, then eleven titles
 * covering GPS position and speed and, for two networks, cell, type, signal and SINR, plus WIFI
 * signal, ended with CRLF. getCommonTitle returns a fixed Chinese or English row, while toString
 * builds the row from the titles passed to the constructor.
 */
package com.chinamobile.ots.engine.report;

/**
 * description:报表的首行信息填写
 * 
 */
public class ReportTitleAprend {



    /**
     * Overwritten by every getCommonTitle call, so it holds only the last row returned.
     */
    private String commonTitle = null;

    /**
     * The single constructor assigns every title field, so these initial values are always
     * replaced.
     */
    private String gpsPositionTitle = "GPS位置";

    private String gpsSpeed = "GPS速度";

    private String network1CellTitle = "网络(1)小区信息";

    private String network2CellTitle = "网络(2)小区信息";

    private String network1TypeTitle = "网络(1)网络制式";

    private String network1SignalTitle = "网络(1)信号强度";

    private String sinr1 = "网络(1)SINR(dBm)";

    private String network2TypeTitle = "网络(2)网络制式";

    private String network2SignalTitle = "网络(2)信号强度";

    private String sinr2 = "网络(2)SINR(dBm)";

    private String wifiSignalTitle = "WIFI信号强度(dBm)";

    public ReportTitleAprend(String gpsPositionTitle, String gpsSpeed,
            String network1CellTitle, String network2CellTitle,
            String network1TypeTitle,
            String network1SignalTitle, String sinr1, String network2TypeTitle,
            String network2SignalTitle, String sinr2, String wifiSignalTitle) {
        this.gpsPositionTitle = gpsPositionTitle;
        this.gpsSpeed = gpsSpeed;
        this.network1CellTitle = network1CellTitle;
        this.network2CellTitle = network2CellTitle;
        this.network1TypeTitle = network1TypeTitle;
        this.network1SignalTitle = network1SignalTitle;
        this.sinr1 = sinr1;
        this.network2TypeTitle = network2TypeTitle;
        this.network2SignalTitle = network2SignalTitle;
        this.sinr2 = sinr2;
        this.wifiSignalTitle = wifiSignalTitle;
    }

    /**
     * description:返回公共标题行，language为"en"时返回英文标题，否则返回中文标题
     */
    public String getCommonTitle(String language) {

        // Column order matches toString, and the leading comma leaves the first column empty.
        commonTitle = ",GPS位置,GPS速度,网络(1)小区信息,网络(2)小区信息,网络(1)网络制式,网络(1)信号强度(dBm),网络(1)SINR(dB),网络(2)网络制式,网络(2)信号强度(dBm),网络(2)SINR(dB),WIFI信号强度(dBm)\r\n";
        // Any value other than exactly "en", null included, keeps the Chinese row.
        if ("en".equals(language)) {
            commonTitle = ",GPS, GPS Speed,Network(1) Cell, Network(2) Cell, Network(1) Type,Network(1) Signal Strenth(dBm), Network(1) SINR,Network(2) Type,Network (2) Signal Strength(dBm), Network(2) SINR, WIFI Signal Strength(dBm)\r\n";
        }

        return commonTitle;

    }

    /**
     * description:用构造时传入的各列标题拼成标题行
     */
    @Override
    public String toString() {
        // Titles are appended as given, so a null title prints as "null", and a title containing a
        // comma adds an extra column.
        StringBuffer buffer = new StringBuffer();
        buffer.append(",").append(gpsPositionTitle).append(",")
                .append(gpsSpeed).append(",")
                .append(this.network1CellTitle).append(",")
                .append(this.network2CellTitle)
                .append(",").append(this.network1TypeTitle).append(",")
                .append(this.network1SignalTitle).append(",").append(sinr1)
                .append(",").append(this.network2TypeTitle).append(",")
                .append(network2SignalTitle).append(",").append(sinr2)
                .append(",")
                .append(this.wifiSignalTitle).append("\r\n");
        return buffer.toString();
    }

}
