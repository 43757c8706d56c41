/*
 * Starts TimeCtrl for a city code on a main-looper handler, sends system time broadcasts, moves
 * the looper clock forward and checks the order of the listener calls, then checks that uninit
 * stops them all.
 */
package com.htc.widget.clockwidget.util.time;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.htc.widget.clockwidget.ClockTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class TimeCtrlTest extends ClockTestBase {

    /**
     * Each callback appends its word and a space, so one string comparison checks the whole call
     * order.
     */
    private final StringBuilder heard = new StringBuilder();

    private final TimeCtrl.OnTimeListener listener = new TimeCtrl.OnTimeListener() {
        public void onSecond() {
            heard.append("second ");
        }

        public void onMinute() {
            heard.append("minute ");
        }

        public void onTimeChanged() {
            heard.append("time ");
        }

        public void onTimeZoneChanged() {
            heard.append("zone ");
        }

        public void onFormatChanged() {
            heard.append("format ");
        }
    };

    private void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        // The receivers run on the main looper, so idling it delivers the broadcast before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changesReachTheListenerUntilUninit() {
        Context context = RuntimeEnvironment.getApplication();
        TimeCtrl ctrl = new TimeCtrl();
        ctrl.init(context, listener, 10, new Handler(Looper.getMainLooper()), "LON");
        assertEquals("London", ctrl.getTimeZoneCity());
        assertEquals("Europe/London", ctrl.getCalendar().getTimeZone().getID());

        broadcast(Intent.ACTION_TIME_TICK);
        broadcast(Intent.ACTION_TIME_CHANGED);
        broadcast(Intent.ACTION_TIMEZONE_CHANGED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The first zone comes before the tick's minute, so init, or work it posts, reports the
        // zone once; the ten-second idle adds exactly one second.
        assertEquals("zone minute time zone second ", heard.toString());

        ctrl.uninit();
        broadcast(Intent.ACTION_TIME_TICK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Nothing new is added after uninit, so neither the receivers nor the timed callbacks
        // still run.
        assertEquals("zone minute time zone second ", heard.toString());
    }
}
