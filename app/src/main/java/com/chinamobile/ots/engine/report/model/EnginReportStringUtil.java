/*
 * Normalizes report strings: missing or placeholder values become "--", and addQuotes wraps a
 * value as a CSV field.
 */
package com.chinamobile.ots.engine.report.model;

import android.text.TextUtils;

/**
 * 报告字符串处理
 */
public class EnginReportStringUtil {

    /**
     * 把字符串中的N/A，UNKNOWN转换为--；null、空串和"null"为--
     */
    public static String na_Unknown2Line(String uString) {
        if (uString == null || TextUtils.isEmpty(uString) || uString.equalsIgnoreCase("null")) {
            return "--";
        }
        // Replacement is case-sensitive: "N/A dBm" becomes "-- dBm", while "unknown" is left as
        // is.
        return uString.replace("N/A", "--").replace("UNKNOWN", "--");
    }

    /**
     * 用双引号括起（CSV中含逗号的值），内部双引号写成两个
     */
    public static String addQuotes(String str) {
        if (str == null) {
            return "\"\"";
        }
        return "\"" + str.replace("\"", "\"\"") + "\"";
    }
}
