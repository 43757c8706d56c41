/*
 * Checks the digital clock widget against a Calendar for the city's zone: hour digits, AM/PM
 * marker, city label and date, under both the 12-hour and the 24-hour system setting. It also
 * checks the stored show flag and that a click opens World Clock. Expected values are worked out
 * from the current time, so they hold whenever the test runs.
 */
package com.htc.widget.clockwidget;

import static com.htc.widget.clockwidget.ClockExample.back;
import static com.htc.widget.clockwidget.ClockExample.digit;
import static com.htc.widget.clockwidget.ClockExample.place;
import static org.junit.Assert.assertEquals;

import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;

import com.htc.widget.clockwidget.ClockExample.Placed;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class DigitalClockTest extends ClockTestBase {

    private static String hour(View root) {
        // The hour is split over a tens view and a units view; joining them and trimming lets a
        // one-digit hour compare without padding, such as "3".
        return (digit(root, R.id.digital_hour_tens) + digit(root, R.id.digital_hour_units)).trim();
    }

    @Test
    public void showsTheCityTimeAndDate() {
        Placed p = place(activity, new HtcDigitalClockItem(), back("TYO", true));
        Calendar tokyo = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));

        // Calendar.HOUR is 0 at noon and midnight, which a 12-hour face shows as 12.
        int h = tokyo.get(Calendar.HOUR) == 0 ? 12 : tokyo.get(Calendar.HOUR);
        assertEquals(String.valueOf(h), hour(p.cell));
        assertEquals(tokyo.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM",
                digit(p.cell, R.id.digital_am_pm));
        assertEquals("Tokyo", text(p.cell, R.id.digital_city));
        assertEquals(DateFormat.format("EE, MMM dd", tokyo).toString(),
                text(p.cell, R.id.digital_data));

        p.cell.findViewById(R.id.RL_layout).performClick();
        assertEquals(Constants.APP_WORLD_CLOCK, openedPackage());
    }

    @Test
    public void afternoonReadsTwelveHourWithPmOrTwentyFourHour() throws Exception {
        // A city where it is 13:00 to 23:59 now.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Chooses a whole-hour offset that makes the city's hour 15. At 20 UTC the offset is -5
        // and the local hour is 15. At 0 UTC an offset of 15 would be out of range, so 13 is used
        // and the local hour is 13. Offsets therefore stay between -8 and 14.
        int offset = 15 - utcHour > 14 ? 13 - utcHour : 15 - utcHour;
        // Etc/GMT names reverse the sign, so an offset of -5 becomes Etc/GMT+5, five hours behind
        // UTC.
        String zone = "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset);
        cities(Constants.APP_WORLD_CLOCK, "PM|Afternoon|||||" + zone);
        int local = Calendar.getInstance(TimeZone.getTimeZone(zone)).get(Calendar.HOUR_OF_DAY);

        Placed twelve = place(activity, new HtcDigitalClockItem(), back("PM", true));
        assertEquals(String.valueOf(local - 12), hour(twelve.cell));
        assertEquals("PM", digit(twelve.cell, R.id.digital_am_pm));

        // The second widget is placed after the system setting switches to 24-hour, so it shows
        // the full hour and hides the marker.
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "24");
        Placed twentyFour = place(activity, new HtcDigitalClockItem(), back("PM", true));
        assertEquals(String.valueOf(local), hour(twentyFour.cell));
        assertEquals(View.INVISIBLE, twentyFour.cell.findViewById(R.id.digital_am_pm).getVisibility());
    }

    @Test
    public void cityLabelLeftEmptyWhenShowIsFalse() {
        Placed p = place(activity, new HtcDigitalClockItem(), back("TYO", false));
        assertEquals("", text(p.cell, R.id.digital_city));
        // The show flag is stored as "false" even though the label is only left empty.
        assertEquals("false", p.host.load().getProperty("show_"));
    }
}
