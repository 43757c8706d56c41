/*
 * Checks the social clock widget, which reads an account line and post lines from the social app's
 * stream file through SocialProvider. It shows the newest post with its age, counts and author
 * icon beside a flip clock. The stream helper rewrites the file, notifies the provider's URI and
 * settles the looper, which is how a placed widget sees changes. Without an account, or without
 * posts, the widget shows a prompt whose click opens the social app instead. Pause and resume gate
 * refreshes, and a minute tick moves the flip clock.
 */
package com.htc.widget.clockwidget;

import static com.htc.widget.clockwidget.ClockExample.place;
import static com.htc.widget.clockwidget.ClockExample.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;

import com.htc.WeatherClockWidget.HtcDigitalClock42View;
import com.htc.socialnetwork.SocialProvider;
import com.htc.widget.clockwidget.ClockExample.Placed;
import com.htc.widget.clockwidget.social.SocialClockItem;
import com.htc.widget.clockwidget.util.social.SocialNetworkUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SocialClockTest extends ClockTestBase {
    /**
     * As the tests read it, the fields are kind, age in minutes, author, text, like count, comment
     * count, link and icon file name.
     */
    private static final String ANN = "post|12|Ann Lee|Lunch at one?|4|2|https://social.example/p/2|ann.png";

    @Before
    public void installSocialApp() {
        // The provider is registered under its authority before each test, so widgets find the
        // social app present.
        Robolectric.buildContentProvider(SocialProvider.class).create(SocialProvider.AUTHORITY);
    }

    /** Rewrites the social app's stream and tells its observers, as the app does after a sync. */
    private void stream(String... lines) throws IOException {
        Files.write(new File(data, SocialProvider.FILE).toPath(), Arrays.asList(lines));
        // Observers are told through the authority URI, and settle then runs what they posted, so
        // the widget has updated by the time this returns.
        activity.getContentResolver().notifyChange(Uri.parse("content://" + SocialProvider.AUTHORITY), null);
        settle();
    }

    private Placed socialClock() {
        return place(activity, new SocialClockItem(), null);
    }

    private Intent click(Placed p) {
        p.cell.findViewById(R.id.social_widget).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void signedInShowsTheNewestPostAndOpensIt() throws IOException {
        Files.copy(new File("example/data/ann.png").toPath(), new File(data, "ann.png").toPath());
        // The post listed last is 12 minutes old and the other is 95, so the widget picks by age,
        // not by file order.
        stream("account|Ann Lee", "post|95|Ben Ode|Hike photos|9|0|https://social.example/p/1|", ANN);
        Placed p = socialClock();

        assertEquals(View.GONE, p.cell.findViewById(R.id.info_layout).getVisibility());
        assertEquals("Ann Lee Lunch at one?", text(p.cell, R.id.msg));
        assertEquals("12 min ago", text(p.cell, R.id.time));
        assertEquals("4", text(p.cell, R.id.like));
        assertEquals("2", text(p.cell, R.id.comment));
        // The icon comes from the image file copied into the data folder above.
        assertEquals(36, ((ImageView) p.cell.findViewById(R.id.icon)).getDrawable().getIntrinsicWidth());
        Intent opened = click(p);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://social.example/p/2", opened.getDataString());
    }

    private void assertPrompt(Placed p, int prompt, String opensAction) {
        assertEquals(View.GONE, p.cell.findViewById(R.id.data_layout).getVisibility());
        assertEquals(activity.getString(prompt), text(p.cell, R.id.info));
        Intent opened = click(p);
        assertEquals(opensAction, opened.getAction());
        assertEquals(SocialNetworkUtil.APP_SOCIAL, opened.getPackage());
    }

    @Test
    public void promptsToSignInThenShowsEmptyWithoutPosts() throws IOException {
        Placed p = socialClock();
        // With no stream file the widget asks the user to sign in. After an account line with no
        // posts it shows the empty text, and the click opens the app's main screen instead.
        assertPrompt(p, R.string.social_login_now_tap, SocialNetworkUtil.ACTION_LOGIN);

        stream("account|Ann Lee");
        assertPrompt(p, R.string.social_empty, Intent.ACTION_MAIN);
    }

    @Test
    public void noZeroCountsAndThePostsAgeInWords() throws IOException {
        stream("account|Ann Lee", "post|0|Ann Lee|Hi|0|0|https://social.example/p/3|");
        Placed p = socialClock();
        assertEquals(View.GONE, p.cell.findViewById(R.id.like).getVisibility());
        assertEquals(View.GONE, p.cell.findViewById(R.id.comment).getVisibility());
        // Zero likes and zero comments are hidden rather than shown as 0.
        assertEquals("0 min ago", text(p.cell, R.id.time));

        stream("account|Ann Lee", "post|150|Ann Lee|Hi|0|0|https://social.example/p/3|");
        // 150 minutes shows as "2 h", so hours are truncated; 1500 minutes, which is 25 hours,
        // shows as "Yesterday".
        assertEquals("2 h ago", text(p.cell, R.id.time));
        stream("account|Ann Lee", "post|1500|Ann Lee|Hi|0|0|https://social.example/p/3|");
        assertEquals("Yesterday", text(p.cell, R.id.time));
        stream("account|Ann Lee", "post|" + 3 * 24 * 60 + "|Ann Lee|Hi|0|0|https://social.example/p/3|");
        // Beyond that a date is shown, counted back from the stream file's modification time, so
        // the expected date uses the same base.
        long posted = new File(data, SocialProvider.FILE).lastModified() - 3 * 24 * 3600 * 1000L;
        assertEquals(DateFormat.getDateFormat(activity).format(new Date(posted)),
                text(p.cell, R.id.time));
    }

    @Test
    public void pausedWidgetShowsTheUpdateOnItsNextResume() throws IOException {
        stream("account|Ann Lee", ANN);
        Placed p = socialClock();
        p.view.fireOnPause(30);
        settle();

        // The update arrives while the widget is paused, so the old post stays until a resume and
        // a settle.
        stream("account|Ann Lee", ANN, "post|1|Ben Ode|Back home|1|1|https://social.example/p/4|");
        assertEquals("Ann Lee Lunch at one?", text(p.cell, R.id.msg));
        p.view.fireOnResume(30);
        settle();
        assertEquals("Ben Ode Back home", text(p.cell, R.id.msg));
    }

    @Test
    public void aPauseCancelsAResumeStillWaitingOutItsDelay() {
        Placed p = socialClock();
        p.view.fireOnResume(10);
        // idle runs only tasks already due, so the delayed resume is still waiting when the pause
        // arrives; after settling, the flip clock stays paused.
        shadowOf(Looper.getMainLooper()).idle();
        p.view.fireOnPause(10);
        settle();
        assertTrue(((HtcDigitalClock42View) p.cell.findViewById(R.id.flip_clock)).isPaused());
    }

    /** The flip clock's time in the zone, as ClockExample.flip reads it. */
    private static String time(TimeZone zone) {
        Calendar now = Calendar.getInstance(zone);
        int hour = now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
        return String.format("%d:%02d %s", hour, now.get(Calendar.MINUTE),
                now.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
    }

    @Test
    public void flipClockMovesOnAMinuteTick() {
        TimeZone phone = TimeZone.getDefault();
        TimeZone kathmandu = TimeZone.getTimeZone("Asia/Kathmandu");
        try {
            Placed p = socialClock();
            String before = ClockExample.flip(p.cell);
            // The phone's clock moves on 5 h 45 min; the widget shows it at the next tick.
            TimeZone.setDefault(kathmandu);
            // The expected time is taken both before the broadcast and after it is handled, so a
            // minute boundary crossed in between still leaves a match. Arrays.asList supports set,
            // though not add.
            List<String> expected = Arrays.asList(time(kathmandu), null);
            activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            shadowOf(Looper.getMainLooper()).idle();
            expected.set(1, time(kathmandu));

            String after = ClockExample.flip(p.cell);
            assertNotEquals(before, after);
            assertTrue(after, expected.contains(after));
        } finally {
            // The default zone is shared by the whole process, so it is put back even when an
            // assertion fails.
            TimeZone.setDefault(phone);
        }
    }
}
