package com.htc.widget.clockwidget.util;

import java.util.Calendar;

public class MyTimeUtil {

    /**
     * The month's short name followed by the day of the month, e.g. "Mar13". months is indexed by
     * Calendar.MONTH.
     */
    public static String getDateString(CharSequence[] months, Calendar calendar) {
        return months[calendar.get(Calendar.MONTH)].toString() + calendar.get(Calendar.DATE);
    }
}
