/*
 * Checks the skin clocks, which draw a dial from a folder of images and a layout.properties file.
 * Skins are copied from example/skin/sunrise either straight into the data skin folder or into the
 * SD card folder. The SD card copy is brought in by a mount broadcast, which starts the detect
 * service that copies the valid skins. A clock placed for Tokyo then shows the folder's dial,
 * date, week day and AM/PM, choosing day or night images by Tokyo's hour and portrait or landscape
 * files by configuration. Dial colours are compared by the centre pixel of the decoded bitmap.
 */
package com.htc.widget.clockwidget;

import static com.htc.widget.clockwidget.ClockExample.mountSdCard;
import static com.htc.widget.clockwidget.ClockExample.place;
import static com.htc.widget.clockwidget.ClockExample.skinBack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.htc.widget.clockwidget.ClockExample.Placed;
import com.htc.widget.clockwidget.ClockExample.SkinFolders;
import com.htc.widget.clockwidget.util.MyTimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Native graphics mode makes the PNGs decode to real pixels, which the centre-pixel checks need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ClockExample.PlatformActivityManager.class)
public class SkinClockTest extends ClockTestBase {
    private SkinFolders folders;

    @Before
    public void makeSkinFolders() {
        // Each test makes fresh skin folders and the After step removes them, so skins from one
        // test never show up in another test's listing.
        folders = new SkinFolders();
    }

    @After
    public void removeSkinFolders() throws IOException {
        folders.remove();
    }

    /** The example skin at the given place, its portrait keys changed by the lines given. */
    private static File skin(File dir, String... portraitKeys) throws IOException {
        SkinFolders.copy(new File("example/skin/sunrise"), dir);
        // The keys are appended after the copied file's lines, and Properties keeps the last value
        // for a repeated key, so these lines override the example's values.
        Files.write(new File(dir, "portrait/layout.properties").toPath(),
                String.join("\n", portraitKeys).concat("\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        return dir;
    }

    private Placed skinClock(String folder) {
        return place(activity, new HtcAnalogClockItemA(2, folder), skinBack("TYO", folder));
    }

    private static int center(Bitmap bmp) {
        // The mask drops the alpha byte, so the expected values are plain RGB.
        return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2) & 0xffffff;
    }

    private static int dial(View root) {
        return center(((BitmapDrawable) ((ImageView) root.findViewById(R.id.clock_dial))
                .getDrawable()).getBitmap());
    }

    private static Calendar tokyo() {
        return Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    private static boolean night() {
        int hour = tokyo().get(Calendar.HOUR_OF_DAY);
        // The test expects the night dial from 18:00 through 05:59 Tokyo time and the day dial
        // otherwise.
        return hour < 6 || hour >= 18;
    }

    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void showsTheSkinsDialDateAndWeekDayAndItsPreview() throws IOException {
        skin(new File(SkinFolders.DATA, "sunrise"));
        Placed p = skinClock("sunrise");

        CharSequence[] months = activity.getResources().getTextArray(R.array.month_of_year);
        CharSequence[] days = activity.getResources().getTextArray(R.array.days_of_week_capital);
        assertEquals("Tokyo", text(p.cell, R.id.city_name));
        assertEquals(days[tokyo().get(Calendar.DAY_OF_WEEK)], text(p.cell, R.id.week_day));
        assertEquals(MyTimeUtil.getDateString(months, tokyo()),
                text(p.cell, R.id.date));
        assertEquals(night() ? 0x1c2541 : 0xf2e6c8, dial(p.cell));
        assertEquals(View.VISIBLE, shown(p.cell, R.id.ampm));

        // The preview comes from the item, not the placed widget, and the assertions expect the
        // day colour at any hour.
        BitmapDrawable preview = (BitmapDrawable) new HtcAnalogClockItemA(2, "sunrise")
                .getExtraProperties().getDrawable(0);
        assertEquals(0xf2e6c8, center(preview.getBitmap()));
    }

    @Test
    public void clickFeedbackPlaysOnlyAfterAClickThenOpensWorldClock() throws IOException {
        skin(new File(SkinFolders.DATA, "sunrise"));
        Placed p = skinClock("sunrise");
        HtcAnalogClockAdj clock = (HtcAnalogClockAdj) p.cell.findViewById(R.id.analog_clock);
        clock.setAnimationFeedback(true, (HtcAnalogClock44ViewAdj) p.view);
        assertFeedbackOpensWorldClockOnlyAfterAClick(clock, p.cell.findViewById(R.id.city_name));
    }

    @Test
    public void mountCopiesValidSkinsAndAnOpenSkinClockRebuilds() throws Exception {
        skin(new File(SkinFolders.SDCARD, "sunrise"));
        new File(SkinFolders.SDCARD, "broken/portrait").mkdirs();
        // The broken skin has a portrait folder holding a single image. After the mount it is not
        // copied, while the full skin is copied with its landscape files and preview.
        SkinFolders.copy(new File("example/skin/sunrise/portrait/dial_day.png"),
                new File(SkinFolders.SDCARD, "broken/portrait/dial_day.png"));

        assertEquals(CustomizeClockDetectService.class.getName(),
                mountSdCard(activity).getComponent().getClassName());
        assertTrue(new File(SkinFolders.DATA, "sunrise/landscape/dial_day.png").isFile());
        assertTrue(new File(SkinFolders.DATA, "sunrise/preview_clock.png").isFile());
        assertFalse(new File(SkinFolders.DATA, "broken").exists());

        Placed p = skinClock("sunrise");
        assertEquals(View.VISIBLE, shown(p.cell, R.id.date));
        // The SD card copy is rewritten with a negative date margin and mounted again. The clock
        // already placed picks up the change without being placed again, so the mount rebuilds
        // open skin clocks.
        skin(new File(SkinFolders.SDCARD, "sunrise"), "date.margin.left=-1");
        mountSdCard(activity);
        assertEquals(View.INVISIBLE, shown(p.cell, R.id.date));
    }

    @Test
    public void negativeMarginsHideTheDateWeekDayAndAmPm() throws IOException {
        // The AM/PM key puts "left" before "margin", unlike the other two keys.
        skin(new File(SkinFolders.DATA, "plain"), "date.margin.left=-1", "weekDay.margin.left=-1",
                "ampm.left.margin=-1");
        Placed p = skinClock("plain");
        assertEquals(View.INVISIBLE, shown(p.cell, R.id.date));
        assertEquals(View.INVISIBLE, shown(p.cell, R.id.week_day));
        assertEquals(View.INVISIBLE, shown(p.cell, R.id.ampm));
    }

    @Test
    public void landscapeTakesTheLandscapeFiles() throws IOException {
        skin(new File(SkinFolders.DATA, "sunrise"));
        RuntimeEnvironment.setQualifiers("+land");
        Placed p = skinClock("sunrise");

        // In landscape the same skin gives another dial colour, and the date shows only the day of
        // the month.
        assertEquals(night() ? 0x15302a : 0xd5f5e3, dial(p.cell));
        assertEquals(String.valueOf(tokyo().get(Calendar.DATE)), text(p.cell, R.id.date));
        BitmapDrawable preview = (BitmapDrawable) new HtcAnalogClockItemA(2, "sunrise")
                .getExtraProperties().getDrawable(0);
        assertEquals(0xd5f5e3, center(preview.getBitmap()));
    }

    @Test
    public void theLocalesPngComesFirst() throws IOException {
        File dir = skin(new File(SkinFolders.DATA, "sunrise"));
        Bitmap red = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xffd32f2f);
        // Red images with an _en suffix are written beside the plain ones. Under the test's
        // English locale the clock uses them for both day and night, so the check holds at any
        // hour.
        for (String name : new String[] { "dial_day_en.png", "dial_night_en.png" }) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "portrait/" + name))) {
                red.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        assertEquals(0xd32f2f, dial(skinClock("sunrise").cell));
    }

    @Test
    public void importSkipsAFileNamedOutsideItsFolder() throws Exception {
        // The key points two folders up from portrait, so inside the imported skin it would name
        // DATA/outside.png. The rest of the skin must still be imported, as hour.png shows, while
        // no file lands outside the skin folder.
        skin(new File(SkinFolders.SDCARD, "sunrise"), "second=../../outside");
        SkinFolders.copy(new File("example/skin/sunrise/portrait/second.png"),
                new File(SkinFolders.SDCARD, "outside.png"));
        mountSdCard(activity);
        assertTrue(new File(SkinFolders.DATA, "sunrise/portrait/hour.png").isFile());
        assertFalse(new File(SkinFolders.DATA, "outside.png").exists());
    }
}
