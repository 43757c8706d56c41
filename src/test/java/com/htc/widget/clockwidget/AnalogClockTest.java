/*
 * Checks, through ClockExample.place, which city name and time zone the analog clocks show for a
 * back intent's code, and that the chosen code is kept in the Host's properties and reused when
 * the widget is placed again without one. Further tests cover clicks, deferred pausing, rotation,
 * messages still queued at removal, click feedback and drawing smaller than the dial. The current
 * location is named from a location fix through a shadowed Geocoder and written back to the
 * location store.
 */
package com.htc.widget.clockwidget;

import static com.htc.widget.clockwidget.ClockExample.back;
import static com.htc.widget.clockwidget.ClockExample.place;
import static com.htc.widget.clockwidget.ClockExample.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.htc.widget.clockwidget.ClockExample.Placed;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AnalogClockTest extends ClockTestBase {

    @Test
    public void showsTheChosenCityAndKeepsItForTheNextInflate() {
        Placed p = place(activity, new HtcAnalogClockItem(), back("LON", true));

        assertCity(p.cell, "London", "Europe/London");
        SimpleDateFormat day = new SimpleDateFormat("EEE MMMd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("Europe/London"));
        HtcAnalogClock clock = clock(p.cell);
        // The expected week is the US day name's three letters upper-cased; mDay is the text after
        // the day name and its space, month and day run together.
        assertEquals(day.format(new Date()).toUpperCase(Locale.US).substring(0, 3), clock.mWeek);
        assertEquals(day.format(new Date()).substring(4), clock.mDay);
        assertFalse(clock.isPaused());
        // The widget saved its city code in the Host under code_.
        assertEquals("LON", p.host.load().getProperty("code_"));

        p.cell.findViewById(R.id.city_name).performClick();
        assertEquals(Constants.APP_WORLD_CLOCK, openedPackage());
        // The long click must be consumed by the main layout.
        assertTrue(p.cell.findViewById(R.id.RL_Main).performLongClick());

        // Same Host, no back intent: the widget falls back to the code it stored.
        Placed again = place(activity, new HtcAnalogClockItem(), null, p.host);
        assertCity(again.cell, "London", "Europe/London");
    }

    @Test
    public void homeCityOnTheLargeClockAndCurrentCityFromTheLocationStore() throws Exception {
        Placed home = place(activity, new HtcAnalogClock44Item(), back(Constants.HOME_CITY, true));
        assertCity(home.cell, "Taipei", "Asia/Taipei");

        // The current-city line has an empty code, the name Paris and the zone in the seventh
        // field, the same layout as the store checked after the Lyon fix.
        cities(Constants.APP_LOCATION_SERVICE, "|Paris|||||Europe/Paris");
        Placed current = place(activity, new HtcAnalogClockItem(), back(Constants.CURRENT_CITY, true));
        assertCity(current.cell, "Paris", "Europe/Paris");
    }

    @Test
    public void aCodeThatMatchesNoStoredCityShowsTheDeviceTimeUnderTheDefaultName() {
        // An unknown code falls back to the default name and the device's own time zone.
        Placed p = place(activity, new HtcAnalogClockItem(), back("XXX", true));
        assertCity(p.cell, "Current location", TimeZone.getDefault().getID());
    }

    /** The geocoder finds Lyon wherever the phone is. */
    @Implements(Geocoder.class)
    public static class LyonGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Every lookup returns this one address, whatever coordinates are asked for.
            Address lyon = new Address(Locale.US);
            lyon.setLocality("Lyon");
            lyon.setCountryName("France");
            lyon.setLatitude(45.764043);
            lyon.setLongitude(4.835659);
            return Collections.singletonList(lyon);
        }
    }

    @Test
    @Config(shadows = LyonGeocoder.class)
    public void currentLocationHasTheDefaultNameUntilALocationFixNamesTheCity() throws Exception {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled so the simulated fix below arrives through a live provider; until then
        // the default name and device zone show.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Placed p = place(activity, new HtcAnalogClockItem(), null);
        assertCity(p.cell, "Current location", TimeZone.getDefault().getID());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.764043);
        fix.setLongitude(4.835659);
        shadowOf(lm).simulateLocation(fix);
        // settle lets the fix be handled before the label is read.
        settle();

        assertEquals("Lyon", text(p.cell, R.id.city_name));
        // The store now holds the geocoded city with an empty code, its country and coordinates,
        // and no time zone.
        assertEquals("|Lyon||France|45.764043|4.835659|",
                new String(Files.readAllBytes(new File(data,
                        Constants.APP_LOCATION_SERVICE + ".locations").toPath())).trim());
    }

    @Test
    public void labelHiddenWhenShowIsFalse() {
        Placed p = place(activity, new HtcAnalogClockItem(), back("LON", false));
        // The name is hidden but the city still sets the zone, and the choice is kept as show_ =
        // false.
        assertEquals(View.INVISIBLE, p.cell.findViewById(R.id.city_name).getVisibility());
        assertEquals("Europe/London", clock(p.cell).getTimeZoneId());
        assertEquals("false", p.host.load().getProperty("show_"));
    }

    @Test
    public void anActivityPauseWaitsSoAQuickResumeCancelsIt() {
        Placed p = place(activity, new HtcAnalogClockItem(), back("LON", true));
        // A pause with cause 30 waits, so the resume before settle cancels it and the clock never
        // pauses.
        p.view.fireOnPause(30);
        p.view.fireOnResume(30);
        settle();
        assertFalse(clock(p.cell).isPaused());

        // Cause 10 pauses at once, and the following resume undoes it once settled.
        p.view.fireOnPause(10);
        assertTrue(clock(p.cell).isPaused());
        p.view.fireOnResume(10);
        settle();
        assertFalse(clock(p.cell).isPaused());
    }

    @Test
    public void rotationInflatesTheItemLayoutWithTheSameCity() {
        Placed p = place(activity, new HtcAnalogClock44Item(), back("NYC", true));
        HtcAnalogClock before = clock(p.cell);
        p.view.onOrientationChanged(Configuration.ORIENTATION_LANDSCAPE);
        // Rotation inflates a new clock view, yet the same city and zone come back.
        assertNotSame(before, clock(p.cell));
        assertCity(p.cell, "New York", "America/New_York");
    }

    @Test
    public void messagesQueuedBeforeRemovalAreDropped() {
        Placed resumed = place(activity, new HtcAnalogClockItem(), back("LON", true));
        resumed.view.fireOnResume(10);
        // idle runs only what is due now, so the resume's delayed message is still queued at
        // removal, as is the pause's below; the final settle runs them after removal and the test
        // passes if none throws.
        shadowOf(Looper.getMainLooper()).idle();
        resumed.view.onLayoutRemoved();
        Placed paused = place(activity, new HtcAnalogClockItem(), back("LON", true));
        paused.view.fireOnPause(30);
        paused.view.onLayoutRemoved();
        settle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void clickFeedbackPlaysOnlyAfterAClickThenOpensWorldClock() {
        Placed p = place(activity, new HtcAnalogClockItem(), back("LON", true));
        HtcAnalogClock clock = clock(p.cell);
        // Native graphics mode lets the feedback animation draw for real.
        clock.setAnimationFeedback(true, (HtcAnalogClockView) p.view);
        assertFeedbackOpensWorldClockOnlyAfterAClick(clock, p.cell.findViewById(R.id.city_name));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aViewSmallerThanTheDialShowsTheWholeDial() {
        HtcAnalogClock clock = new HtcAnalogClock(activity);
        int half = clock.mDialWidth / 2;
        int exactly = View.MeasureSpec.makeMeasureSpec(half, View.MeasureSpec.EXACTLY);
        // The view gets exactly half the dial width both ways; a pixel two in from the left edge
        // at mid-height must still have some alpha for the dial to count as fully shown.
        clock.measure(exactly, exactly);
        clock.layout(0, 0, half, half);
        Bitmap bmp = Bitmap.createBitmap(half, half, Bitmap.Config.ARGB_8888);
        clock.draw(new Canvas(bmp));
        assertNotEquals(0, Color.alpha(bmp.getPixel(2, half / 2)));
    }
}
