/*
 * Adds, subtracts and multiplies two doubles through BigDecimals built from their shortest decimal
 * strings, then converts back. add(0.1, 0.2) works on "0.1" and "0.2" and gives 0.3 rather than
 * 0.30000000000000004.
 */
package com.syterio.android.business.util;

import java.math.BigDecimal;

/**
 * Money arithmetic in decimal, so that 0.1 + 0.2 gives 0.3.
 */
public class CalcUtils {

    public static Double add(Double v1, Double v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static Double sub(Double v1, Double v2) {
        return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static Double multiply(Double v1, Double v2) {
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }
}
