/*
 * Holds two sets of signal readings as plain strings. The fields ending in 1 describe the current
 * network and those ending in 2 the accompanying network. Each set has a cell, a SINR, an RSSI and
 * a network standard. Values are only stored and returned, with no parsing, validation or
 * defaults, so a field that was never set reads as null.
 */
package com.chinamobile.ots.videotest.util;

/**
 * 信号参数信息
 *
 */
public class SignalPara {
    /**
     * Keep each reading on its matching index: a value for the accompanying network set through
     * setSinr1 would be reported as the current network's SINR.
     */
    private String cell2;// 获取当前Cell
    private String sinr2;// 获取当前SINR
    private String rssi2;// 获取当前RSSI
    private String net2standard;// 伴生网络制式
    private String cell1;// 获取当前Cell
    private String sinr1;// 获取当前SINR
    private String rssi1;// 获取当前RSSI
    private String net1standard;// 当前网络制式

    public String getCell1() {
        return cell1;
    }

    public String getCell2() {
        return cell2;
    }

    public String getNet1standard() {
        return net1standard;
    }

    public String getNet2standard() {
        return net2standard;
    }

    public String getRssi1() {
        return rssi1;
    }

    public String getRssi2() {
        return rssi2;
    }

    public String getSinr1() {
        return sinr1;
    }

    public String getSinr2() {
        return sinr2;
    }

    public void setCell1(String cell1) {
        this.cell1 = cell1;
    }

    public void setCell2(String cell2) {
        this.cell2 = cell2;
    }

    public void setNet1standard(String net1standard) {
        this.net1standard = net1standard;
    }

    public void setNet2standard(String net2standard) {
        this.net2standard = net2standard;
    }

    public void setRssi1(String rssi1) {
        this.rssi1 = rssi1;
    }

    public void setRssi2(String rssi2) {
        this.rssi2 = rssi2;
    }

    public void setSinr1(String sinr1) {
        this.sinr1 = sinr1;
    }

    public void setSinr2(String sinr2) {
        this.sinr2 = sinr2;
    }

}
