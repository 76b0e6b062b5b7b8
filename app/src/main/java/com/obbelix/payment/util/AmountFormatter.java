/*
 * Turns an amount in cents into a two-decimal yuan string, e.g. 1234 gives "12.34元".
 */
package com.obbelix.payment.util;

import java.text.DecimalFormat;

/**
 * 金额（分）格式化为元
 */
public class AmountFormatter {

    public static String format(int cents) {
        return new DecimalFormat("#####0.00").format(cents / 100.0) + "元";
    }
}
