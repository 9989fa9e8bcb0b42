/*
 * Validates ID numbers and derives age from the embedded birth date. Both paths go through
 * getBirthday, which accepts only the 18-character form (17 digits then a digit or X) or the
 * 15-digit form. It rejects impossible dates and dates in the future.
 */
package com.ixtalor.sdk.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 居民身份证号（18 位，或旧 15 位）
 */
public class IdCardHelper {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 按出生日期算周岁；号码无效返回 -1。
     */
    public static int getAgeByCard(String idCard) {
        Date birth = getBirthday(idCard);
        if (birth == null) {
            return -1;
        }
        Calendar born = Calendar.getInstance();
        born.setTime(birth);
        Calendar now = Calendar.getInstance();
        // Starts from the difference in years. When the birth month is later in the year than the
        // current month, the birthday is still ahead, so a difference of 24 becomes 23.
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // 今年生日未到减一岁
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * 格式、出生日期与（18 位的）校验位都正确
     */
    public static boolean isValid(String idCard) {
        if (getBirthday(idCard) == null) {
            return false;
        }
        // A 15-digit number has no check character, so a valid birth date is enough.
        if (idCard.length() == 15) {
            return true;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Forms a weighted sum of the first 17 digits, and the remainder mod 11 indexes
            // CHECK_CODES. A remainder of 2 therefore requires the last character to be X, and
            // lower-case x is accepted through toUpperCase.
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(idCard.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }

    private static Date getBirthday(String idCard) {
        String birth;
        if (idCard != null && idCard.matches("\\d{17}[\\dXx]")) {
            birth = idCard.substring(6, 14);
        } else if (idCard != null && idCard.matches("\\d{15}")) {
            // The 15-digit form stores a 6-digit date without a century, so 19 is prepended.
            birth = "19" + idCard.substring(6, 12);
        } else {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects values such as month 13 or day 32 instead of rolling them
        // into the next month or year.
        format.setLenient(false);
        try {
            Date date = format.parse(birth);
            // A birth date after the current moment counts as invalid.
            return date.after(new Date()) ? null : date;
        } catch (ParseException e) {
            return null;
        }
    }
}
