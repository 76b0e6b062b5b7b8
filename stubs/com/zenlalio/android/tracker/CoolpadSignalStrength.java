/*
 * Stand-in for the Coolpad telephony framework (not served by a registry): CoolpadSignalStrength,
 * the one class of its tracker package that the tree lacks. It holds the readings of one
 * SignalStrength report; getGsmDbm() converts the GSM ASU as the platform does.
 */
package com.zenlalio.android.tracker;

public class CoolpadSignalStrength {

    private int gsmSignalStrength;
    private int gsmBitErrorRate;
    private int cdmaDbm;
    private int cdmaEcio;
    private int evdoDbm;
    private int evdoEcio;
    private int evdoSnr;
    private int lteSignalStrength;
    private int lteRsrp;
    private int lteRsrq;
    private int lteRssnr;
    private int lteCqi;
    private boolean isGsm;

    public void initialize(int gsmSignalStrength, int gsmBitErrorRate, int cdmaDbm, int cdmaEcio, int evdoDbm,
            int evdoEcio, int evdoSnr, int lteSignalStrength, int lteRsrp, int lteRsrq, int lteRssnr, int lteCqi,
            boolean isGsm) {
        this.gsmSignalStrength = gsmSignalStrength;
        this.gsmBitErrorRate = gsmBitErrorRate;
        this.cdmaDbm = cdmaDbm;
        this.cdmaEcio = cdmaEcio;
        this.evdoDbm = evdoDbm;
        this.evdoEcio = evdoEcio;
        this.evdoSnr = evdoSnr;
        this.lteSignalStrength = lteSignalStrength;
        this.lteRsrp = lteRsrp;
        this.lteRsrq = lteRsrq;
        this.lteRssnr = lteRssnr;
        this.lteCqi = lteCqi;
        this.isGsm = isGsm;
    }

    public int getLteRsrp() {
        return lteRsrp;
    }

    /** -113 + 2 * ASU, or -1 when the ASU is unknown (99). */
    public int getGsmDbm() {
        int asu = gsmSignalStrength == 99 ? -1 : gsmSignalStrength;
        return asu != -1 ? -113 + 2 * asu : -1;
    }
}
