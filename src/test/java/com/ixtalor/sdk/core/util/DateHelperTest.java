package com.ixtalor.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Date;
import java.util.TimeZone;

/**
 * Server times are Unix seconds; local times are milliseconds.
 */
public class DateHelperTest {
    private TimeZone saved;

    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void integerFirstTimeIsReadAsSeconds() {
        // UserApiProvider passes Integer.valueOf(getFirstTime()): the int overload (seconds) applies
        String time = DateHelper.formatDate(Integer.valueOf("1700000000"), "yyyy.MM.dd HH:mm:ss");
        assertEquals("2023.11.15 06:13:20", time);
        assertEquals(time, DateHelper.formatDate(1700000000000L, "yyyy.MM.dd HH:mm:ss"));
    }

    @Test
    public void timestampStringInSecondsOrMillis() {
        Date seconds = DateHelper.findDateByTimestamp("1700000000");
        Date millis = DateHelper.findDateByTimestamp("1700000000000");
        assertEquals(1700000000000L, seconds.getTime());
        assertEquals(seconds, millis);
        assertEquals("2023-11-15", DateHelper.formatDate(seconds, "yyyy-MM-dd"));
    }

    @Test
    public void unparsableTimestampGivesNullAndEmptyText() {
        assertNull(DateHelper.findDateByTimestamp("2023-11-15"));
        assertNull(DateHelper.findDateByTimestamp(""));
        assertNull(DateHelper.findDateByTimestamp(null));
        assertEquals("", DateHelper.formatDate((Date) null, "yyyy-MM-dd"));
    }
}
