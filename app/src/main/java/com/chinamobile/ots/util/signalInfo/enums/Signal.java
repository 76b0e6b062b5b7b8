/*
 * Each constant carries its NetworkType and the raw readings that map to 0 and 100 percent.
 * percent scales a reading linearly between those two values.
 */
package com.chinamobile.ots.util.signalInfo.enums;

/**
 * 信号项，带所属网络类型以及百分比换算时的最差值和最好值
 */
public enum Signal {
    GSM_SIG_STRENGTH(NetworkType.GSM, 0, 31),
    /**
     * Here worst is larger than best, so lower readings are better: "0" gives 100 and "7" gives 0.
     */
    GSM_BIT_ERROR(NetworkType.GSM, 7, 0),
    CDMA_RSSI(NetworkType.CDMA, -120, -75),
    CDMA_ECIO(NetworkType.CDMA, -160, -20),
    EVDO_RSSI(NetworkType.CDMA, -120, -75),
    EVDO_ECIO(NetworkType.CDMA, -160, -20),
    EVDO_SNR(NetworkType.CDMA, 0, 8),
    LTE_SIG_STRENGTH(NetworkType.LTE, 0, 31),
    LTE_RSRP(NetworkType.LTE, -140, -44),
    LTE_RSRQ(NetworkType.LTE, -20, -3),
    LTE_SNR(NetworkType.LTE, -200, 300),
    LTE_CQI(NetworkType.LTE, 0, 15),
    GSM_RSSI(NetworkType.GSM, -113, -51),
    GSM_ECIO(NetworkType.GSM, -160, -20),
    LTE_RSSI(NetworkType.LTE, -113, -51);

    private final NetworkType type;
    private final int worst;
    private final int best;

    Signal(NetworkType type, int worst, int best) {
        this.type = type;
        this.worst = worst;
        this.best = best;
    }

    public NetworkType type() {
        return type;
    }

    /**
     * 信号值换算为0-100的百分比，无法解析时返回null
     */
    public Integer percent(String value) {
        if (value == null) {
            return null;
        }
        try {
            double v = Double.parseDouble(value.trim());
            // For example, LTE_RSRP "-92" gives (−92 + 140) × 100 / 96 = 50. A reading of "-30"
            // gives about 114.6, which is clamped to 100.
            double p = (v - worst) * 100.0 / (best - worst);
            if (p < 0) {
                p = 0;
            } else if (p > 100) {
                p = 100;
            }
            // Rounds half up, so 49.5 becomes 50.
            return Integer.valueOf((int) Math.round(p));
        } catch (NumberFormatException e) {
            // Text that isn't a number, including an empty string after trimming, returns null.
            return null;
        }
    }
}
