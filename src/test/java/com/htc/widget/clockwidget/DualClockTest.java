/*
 * Checks the dual analog clock, whose two sides each take a city from the settings result or from
 * stored properties. When neither gives one, the left side falls back to the home city and the
 * right side to the current location. Each side stores its city under keys prefixed 1_ and 2_, and
 * pause and resume on the widget view reach both clocks.
 */
package com.htc.widget.clockwidget;

import static com.htc.widget.clockwidget.ClockExample.back;
import static com.htc.widget.clockwidget.ClockExample.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.htc.widget.clockwidget.ClockExample.Host;
import com.htc.widget.clockwidget.ClockExample.Placed;

import org.junit.Test;

import java.util.Properties;
import java.util.TimeZone;

public class DualClockTest extends ClockTestBase {

    private static View left(Placed p) {
        return p.cell.findViewById(R.id.widget_1);
    }

    private static View right(Placed p) {
        return p.cell.findViewById(R.id.widget_2);
    }

    @Test
    public void eachSideShowsAndStoresItsOwnCity() {
        // The left side takes the home city from the first code, and the right side takes LON from
        // the second code extra.
        Intent b = back(Constants.HOME_CITY, true);
        b.putExtra(Constants.KEY_SELECT_CITY_CODE2, "LON");
        Placed p = place(activity, new HtcDualAnalogClockItem(), b);

        assertCity(left(p), "Taipei", "Asia/Taipei");
        assertCity(right(p), "London", "Europe/London");
        Properties stored = p.host.load();
        assertEquals(Constants.HOME_CITY, stored.getProperty("1_code_"));
        assertEquals("LON", stored.getProperty("2_code_"));
        // Both sides share the one show flag from the intent, so the right side stores true as
        // well.
        assertEquals("true", stored.getProperty("2_show_"));

        p.cell.findViewById(R.id.widget_touch).performClick();
        assertEquals(Constants.APP_WORLD_CLOCK, openedPackage());
        // performLongClick returns true, so the touch area has a long-click handler that consumes
        // the press.
        assertTrue(p.cell.findViewById(R.id.widget_touch).performLongClick());
    }

    @Test
    public void withNothingStoredTheLeftIsHomeAndTheRightFollowsTheLocation() {
        // A null intent with nothing stored leaves both sides on their fallbacks.
        Placed p = place(activity, new HtcDualAnalogClockItem(), null);
        assertCity(left(p), "Taipei", "Asia/Taipei");
        assertCity(right(p), "Current location", TimeZone.getDefault().getID());
    }

    @Test
    public void storedSidesComeBackUnderTheirOwnKeys() {
        Host host = new Host();
        Properties props = new Properties();
        props.setProperty("1_code_", "NYC");
        props.setProperty("1_show_", "true");
        props.setProperty("2_code_", "TYO");
        props.setProperty("2_show_", "false");
        host.store(props);

        Placed p = place(activity, new HtcDualAnalogClockItem(), null, host);
        assertCity(left(p), "New York", "America/New_York");
        // A false show flag hides only the name; the side still keeps Tokyo's zone.
        assertEquals(View.INVISIBLE, right(p).findViewById(R.id.city_name).getVisibility());
        assertEquals("Asia/Tokyo", clock(right(p)).getTimeZoneId());
    }

    @Test
    public void aSideWithNothingStoredFollowsTheLocation() {
        Host host = new Host();
        Properties props = new Properties();
        props.setProperty("1_code_", "NYC");
        props.setProperty("1_show_", "true");
        // Only the left side is stored, so the right side falls back as if nothing were stored at
        // all.
        host.store(props);

        Placed p = place(activity, new HtcDualAnalogClockItem(), null, host);
        assertCity(left(p), "New York", "America/New_York");
        assertCity(right(p), "Current location", TimeZone.getDefault().getID());
    }

    @Test
    public void pauseAndResumeReachBothClocks() {
        Placed p = place(activity, new HtcDualAnalogClockItem(), null);
        p.view.fireOnPause(10);
        assertTrue(clock(left(p)).isPaused());
        assertTrue(clock(right(p)).isPaused());
        p.view.fireOnResume(10);
        // Resume takes effect only after a delay, so the looper must settle before the clocks
        // report running; pause takes effect at once.
        ClockExample.settle();
        assertFalse(clock(left(p)).isPaused());
        assertFalse(clock(right(p)).isPaused());
    }
}
