/*
 * Sends every input through format, which parses the value's string form into a BigDecimal. The
 * arithmetic is done in decimal, and the result is converted back to a double or a plain string.
 */
package com.ixtalor.sdk.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额的精确十进制运算
 */
public class BigDecimalHelper {

    /**
     * 转为 BigDecimal；null、空白或非数字返回 0。
     */
    public static BigDecimal format(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        try {
            // Parsing the string form keeps a double's shortest decimal text, so 0.1 becomes
            // exactly 0.1, unlike new BigDecimal(0.1). trim lets padded strings parse.
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public static double add(Number a, Number b) {
        // For example, add(0.1, 0.2) gives 0.3, where plain double addition gives
        // 0.30000000000000004.
        return format(a).add(format(b)).doubleValue();
    }

    public static double subtract(double a, double b) {
        return format(a).subtract(format(b)).doubleValue();
    }

    public static double multiply(double a, double b) {
        return format(a).multiply(format(b)).doubleValue();
    }

    public static BigDecimal multiplyOperation(Number a, double b) {
        return format(a).multiply(format(b));
    }

    /**
     * 保留 scale 位小数，无分组、无货币符号，如 88 → "88.00"，12.349(DOWN) → "12.34"。
     */
    public static String formatAmount(Number value, int scale, RoundingMode mode) {
        return formatAmount(value, scale, true, mode);
    }

    /**
     * @param keepZeros true 时固定 scale 位小数；false 时去掉末尾的 0（12.50 → "12.5"，12.00 → "12"）
     */
    public static String formatAmount(Number value, int scale, boolean keepZeros, RoundingMode mode) {
        // The rounding mode decides the dropped digits: 12.349 with HALF_UP gives 12.35 and with
        // DOWN gives 12.34.
        BigDecimal result = format(value).setScale(scale, mode);
        if (!keepZeros) {
            result = result.stripTrailingZeros();
            // stripTrailingZeros turns 100.00 into 1E+2, which has scale -2. Resetting the scale
            // to 0 makes toPlainString print 100.
            if (result.scale() < 0) {
                result = result.setScale(0);
            }
        }
        return result.toPlainString();
    }

    /** 金额前的货币符号 */
    public static String getCurrencySymbol() {
        return "￥";
    }
}
