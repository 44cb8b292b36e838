/*
 * Formats the clock and the default time zone for display. getCurrentTimeZone maps the zone id to
 * a display name through two parallel resource arrays, time_zone_id and time_zone_name, which must
 * keep their entries in the same order. An unlisted id falls back to getGmtOffsetString.
 */
package com.dortenia.vr.setting.util;

import android.content.Context;

import com.dortenia.vr.setting.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date, time and time zone texts for the common page.
 */
public class TimeUtils {

    /**
     * The formatter is built per call, because a Timer thread calls this and the default zone may
     * change between calls.
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * tz's offset at that instant, daylight saving included, for example "GMT+05:30".
     */
    public static String getGmtOffsetString(TimeZone tz, Date when) {
        // The millisecond offset is reduced to whole minutes: +19800000 ms gives 330, printed as
        // 05:30.
        int minutes = tz.getOffset(when.getTime()) / 60000;
        char sign = minutes < 0 ? '-' : '+';
        // The sign is taken first so that division and remainder work on a positive value. −210
        // minutes becomes "-03:30", not "-03:-30".
        minutes = Math.abs(minutes);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, minutes / 60, minutes % 60);
    }

    /**
     * The name of the default zone from the time_zone_name array, or its GMT offset when the
     * time_zone_id array does not hold it.
     */
    public static String getCurrentTimeZone(Context context) {
        TimeZone tz = TimeZone.getDefault();
        String[] ids = context.getResources().getStringArray(R.array.time_zone_id);
        // Exact, case-sensitive match on the zone id, giving -1 when it is absent.
        int index = Arrays.asList(ids).indexOf(tz.getID());
        if (index < 0) {
            return getGmtOffsetString(tz, new Date());
        }
        return context.getResources().getStringArray(R.array.time_zone_name)[index];
    }
}
