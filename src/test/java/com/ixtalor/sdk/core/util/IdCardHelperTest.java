/*
 * Checks ID card rules through TextHelper.isIdCard and IdCardHelper.getAgeByCard. isIdCard accepts
 * the 18-digit form with a correct check digit, in either case of X, only when the birth date is a
 * real date; it also accepts the 15-digit form. The age is counted in whole years, changes on the
 * birthday, and is -1 for an invalid card or a birth date in the future.
 */
package com.ixtalor.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * PRC ID numbers: check digit, birth date and age (recharge needs 18).
 */
public class IdCardHelperTest {

    @Test
    public void checkDigitAndBirthDateAreValidated() {
        assertTrue(TextHelper.isIdCard("11010519491231002X"));
        assertTrue(TextHelper.isIdCard("11010519491231002x"));
        assertFalse(TextHelper.isIdCard("110105194912310021"));   // wrong check digit
        assertFalse(TextHelper.isIdCard("110105194902300028"));   // 30 February
        assertFalse(TextHelper.isIdCard("1101051949123100"));     // too short
        assertFalse(TextHelper.isIdCard(""));
        assertTrue(TextHelper.isIdCard("110105491231002"));       // old 15-digit form
    }

    @Test
    public void ageIsWholeYearsAndTurnsOnTheBirthday() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -18);
        // A birth date exactly 18 years before today gives an age of 18 on the birthday itself.
        assertEquals(18, IdCardHelper.getAgeByCard(card(day)));
        // Moving the birth date one day later puts the 18th birthday tomorrow, so the age is still
        // 17.
        day.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(17, IdCardHelper.getAgeByCard(card(day)));
    }

    @Test
    public void invalidCardHasNoAge() {
        // Thirteen characters matches neither accepted length, so the result is -1.
        assertEquals(-1, IdCardHelper.getAgeByCard("1101051949123"));
        assertEquals(-1, IdCardHelper.getAgeByCard("110105299912310021")); // born in the future
    }

    private static String card(Calendar birthday) {
        // Region prefix, then the birth date as yyyyMMdd, then a fixed four-character tail.
        return "110105" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(birthday.getTime()) + "0021";
    }
}
