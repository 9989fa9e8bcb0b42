package com.ixtalor.sdk.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amount rules of the recharge, wallet and rebate screens.
 */
public class BigDecimalHelperTest {

    @Test
    public void formatTurnsBlankOrNonNumericIntoZero() {
        assertEquals(0, BigDecimalHelper.format("").compareTo(BigDecimal.ZERO));
        assertEquals(0, BigDecimalHelper.format("abc").compareTo(BigDecimal.ZERO));
        assertEquals(0, BigDecimalHelper.format(null).compareTo(BigDecimal.ZERO));
        assertEquals(12.5, BigDecimalHelper.format(" 12.50 ").doubleValue(), 0);
        assertEquals(3, BigDecimalHelper.format(3).intValue());
    }

    @Test
    public void orderDiscountIsExactDecimal() {
        // RechargeFragment: order 100, coupon 20, discount 8 (×0.1) → pays 64, reduction 16
        assertEquals(16.0, discountReduction(100, "20", 8), 0);
        // order 99.9, coupon 9.9, discount 8.8 → 90 left, pays 79.2, reduction 10.8
        assertEquals(10.8, discountReduction(99.9, "9.9", 8.8), 0);
        // binary doubles would give 0.30000000000000004
        assertEquals(0.3, BigDecimalHelper.add(0.1, 0.2), 0);
        assertEquals(0.1, BigDecimalHelper.subtract(0.3, 0.2), 0);
    }

    /** the steps of RechargeFragment.updatePayPriceDiscount */
    private static double discountReduction(double order, String coupon, double discount) {
        double diff = BigDecimalHelper.subtract(order, BigDecimalHelper.add(0.0, BigDecimalHelper.format(coupon)));
        double pays = BigDecimalHelper.multiply(diff, BigDecimalHelper.multiply(discount, 0.1));
        return BigDecimalHelper.subtract(diff, pays);
    }

    @Test
    public void formatAmountTruncatesWithFixedDecimals() {
        assertEquals("88.00", BigDecimalHelper.formatAmount(BigDecimalHelper.format("88"), 2, RoundingMode.DOWN));
        assertEquals("12.34", BigDecimalHelper.formatAmount(12.349, 2, RoundingMode.DOWN));
        assertEquals("12.35", BigDecimalHelper.formatAmount(12.345, 2, RoundingMode.HALF_UP));
        assertEquals("1234567.00", BigDecimalHelper.formatAmount(1234567, 2, true, RoundingMode.DOWN));
        assertEquals("12.5", BigDecimalHelper.formatAmount(12.5, 2, false, RoundingMode.DOWN));
        assertEquals("100", BigDecimalHelper.formatAmount(100.0, 2, false, RoundingMode.DOWN));
    }

    @Test
    public void dialogWidthFromScreenPercentageRoundsDown() {
        // PayMethodSelectorDialog: 2400px in landscape ×0.75 → 1800px; intValue truncates
        assertEquals(1800, BigDecimalHelper.multiplyOperation(2400, 0.75).intValue());
        assertEquals(539, BigDecimalHelper.multiplyOperation(1079, 0.5).intValue());
    }
}
