/*
 * Shared setup for the clock widget tests under Robolectric. Each test gets a fresh temporary data
 * folder, made known through the WeatherUtility data-dir system property, holding a World Clock
 * city file and a home-city file, and then a started host activity. The helpers read views of a
 * placed widget, report which app a click started, and drive the click-feedback animation by
 * drawing and advancing the main looper.
 */
package com.htc.widget.clockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.htc.home.HostActivity;
import com.htc.util.weather.WeatherUtility;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** A host activity and a data folder with three World Clock cities and a home city. */
@RunWith(RobolectricTestRunner.class)
public abstract class ClockTestBase {
    /**
     * TemporaryFolder is created anew for each test and deleted after it, so city files written by
     * one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected File data;
    protected HostActivity activity;

    @Before
    public void setUpHost() throws IOException {
        data = tmp.newFolder("data");
        // The property and both city files are in place before the host starts, so anything read
        // during start sees this test's folder.
        System.setProperty(WeatherUtility.DATA_DIR_PROPERTY, data.getPath());
        cities(Constants.APP_WORLD_CLOCK, "LON|London|||||Europe/London",
                "NYC|New York|||||America/New_York", "TYO|Tokyo|||||Asia/Tokyo");
        cities(Constants.APP_MY_HOME, "TPE|Taipei|||||Asia/Taipei");
        activity = ClockExample.startHost();
    }

    /**
     * Files.write with no options truncates, so calling this again for the same app replaces its
     * whole city list instead of adding lines; DigitalClockTest relies on that.
     */
    protected void cities(String app, String... lines) throws IOException {
        Files.write(new File(data, app + ".locations").toPath(), Arrays.asList(lines));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static HtcAnalogClock clock(View root) {
        return (HtcAnalogClock) root.findViewById(R.id.analog_clock);
    }

    /** The app the last click opened. */
    protected String openedPackage() {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call reports a
        // later start and returns null once none are left.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getPackage();
    }

    protected static void assertCity(View root, String name, String zone) {
        assertEquals(name, text(root, R.id.city_name));
        assertEquals(View.VISIBLE, root.findViewById(R.id.city_name).getVisibility());
        assertEquals(zone, clock(root).getTimeZoneId());
    }

    /**
     * Draws a clock whose click feedback is on, 350 ms apart: nothing opens until the click, and
     * World Clock opens once the feedback has played.
     */
    protected void assertFeedbackOpensWorldClockOnlyAfterAClick(View clock, View clickable) {
        // Bitmap.createBitmap rejects a zero width or height, so the clock must already be laid
        // out with a size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(clock.getWidth(), clock.getHeight(),
                Bitmap.Config.ARGB_8888));
        Duration feedback = Duration.ofMillis(HtcAnalogClock.CLICK_FEEDBACK_DURATION);
        clock.draw(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(feedback);
        clock.draw(canvas);
        assertNull(openedPackage());

        clickable.performClick();
        clock.draw(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(feedback);
        clock.draw(canvas);
        assertEquals(Constants.APP_WORLD_CLOCK, openedPackage());
    }
}
