/*
 * Checks TimeUtils' GMT offset strings and its naming of the default time zone, restoring the
 * JVM's default zone after each test.
 */
package com.dortenia.vr.setting.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    /**
     * Taken when the test instance is built, before any test changes the default.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    @Test
    public void gmtOffsetCountsHalfHoursSignsAndDaylightSaving() {
        // GregorianCalendar months are 0-based, so winter is January and summer is July; New York
        // gives -05:00 in winter and -04:00 under daylight saving.
        Date winter = new GregorianCalendar(2030, 0, 15).getTime();
        Date summer = new GregorianCalendar(2030, 6, 15).getTime();
        // Kolkata's +05:30 shows that minutes are kept, not rounded to the hour.
        assertEquals("GMT+05:30", TimeUtils.getGmtOffsetString(TimeZone.getTimeZone("Asia/Kolkata"), winter));
        assertEquals("GMT-05:00", TimeUtils.getGmtOffsetString(TimeZone.getTimeZone("America/New_York"), winter));
        assertEquals("GMT-04:00", TimeUtils.getGmtOffsetString(TimeZone.getTimeZone("America/New_York"), summer));
        assertEquals("GMT+00:00", TimeUtils.getGmtOffsetString(TimeZone.getTimeZone("UTC"), summer));
    }

    @Test
    public void currentZoneIsNamedFromTheArraysOrGivenAsAnOffset() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        assertEquals("Tokyo", TimeUtils.getCurrentTimeZone(RuntimeEnvironment.getApplication()));
        // Kathmandu has no name in the arrays, so its offset string, +05:45, is returned instead.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kathmandu"));
        assertEquals("GMT+05:45", TimeUtils.getCurrentTimeZone(RuntimeEnvironment.getApplication()));
    }
}
