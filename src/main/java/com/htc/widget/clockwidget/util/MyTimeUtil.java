/*
 * Date helpers for picking forecast days: now in a zone, a day parsed from text, and the whole-day
 * distance between two times, all falling back to the phone's zone when no zone is given.
 */
package com.htc.widget.clockwidget.util;

import android.text.format.Time;

import java.util.Calendar;

public class MyTimeUtil {

    /**
     * The month's short name followed by the day of the month, e.g. "Mar13". months is indexed by
     * Calendar.MONTH.
     */
    public static String getDateString(CharSequence[] months, Calendar calendar) {
        return months[calendar.get(Calendar.MONTH)].toString() + calendar.get(Calendar.DATE);
    }

    /** Now, in the given zone (the phone's zone when it is null or empty). */
    public static Time getToday(String timezoneId) {
        Time today = new Time(zone(timezoneId));
        today.set(System.currentTimeMillis());
        return today;
    }

    /**
     * Sets the time to the start of a day given as "yyyy-MM-dd" in the given zone and returns it.
     * Text that is not such a date leaves the time unchanged.
     */
    public static Time setTimeObject(Time time, String date, String timezoneId) {
        try {
            String[] f = date.split("-");
            time.timezone = zone(timezoneId);
            // Time.set takes day, month and year in that order, with months counted from 0, so the
            // middle field drops by one.
            time.set(Integer.parseInt(f[2]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[0]));
        } catch (Exception e) {
            // Reached for null, short or non-numeric text, which split or parseInt reject.
            MyLog.e("setTimeObject~ not a date:" + date);
        }
        return time;
    }

    /** How many days apart the two times' dates are, never negative. */
    public static double dayDiff(Time a, Time b) {
        return Math.abs(julianDay(a) - julianDay(b));
    }

    private static int julianDay(Time time) {
        // normalize(true) gives millis without regard to daylight saving, and gmtoff then places
        // them in the time's own zone, so days are counted in that zone.
        long millis = time.normalize(true);
        return Time.getJulianDay(millis, time.gmtoff);
    }

    private static String zone(String timezoneId) {
        return (timezoneId == null || timezoneId.length() == 0)
                ? java.util.TimeZone.getDefault().getID() : timezoneId;
    }
}
