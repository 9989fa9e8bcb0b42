/*
 * Formats timestamps with a pattern in the default locale. Also turns numeric strings into Dates,
 * treating them as seconds or milliseconds by their digit count.
 */
package com.ixtalor.sdk.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateHelper {

    /**
     * @param unixSeconds 服务端时间，Unix 秒
     */
    public static String formatDate(int unixSeconds, String pattern) {
        // Multiplying by 1000L widens to long first. int arithmetic would overflow for any value
        // above about 2.1 million seconds.
        return formatDate(unixSeconds * 1000L, pattern);
    }

    /**
     * @param millis 毫秒时间戳
     */
    public static String formatDate(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    /** date 为 null 时返回 "" */
    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // Creates a new formatter on each call, because SimpleDateFormat keeps mutable state
        // between uses.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 时间戳字符串转 Date：不超过 10 位按秒，更长按毫秒；无法解析返回 null。
     */
    public static Date findDateByTimestamp(String timestamp) {
        if (timestamp == null) {
            return null;
        }
        String value = timestamp.trim();
        try {
            long time = Long.parseLong(value);
            // A minus sign is not counted as a digit. '1700000000' has 10 digits and is read as
            // seconds, while '1700000000000' has 13 and is read as milliseconds.
            return new Date(value.replace("-", "").length() <= 10 ? time * 1000L : time);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
