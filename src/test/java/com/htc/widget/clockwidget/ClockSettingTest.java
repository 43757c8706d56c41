/*
 * Drives the city settings activity as a widget uses it. A clock item or a widget view builds the
 * settings intent, the activity is started from it, and its result intent is placed back into a
 * widget. A single-city clock finishes after one pick, the travel clock asks for a second city
 * first, and Back ends with no result.
 */
package com.htc.widget.clockwidget;

import static com.htc.widget.clockwidget.ClockExample.answerSettings;
import static com.htc.widget.clockwidget.ClockExample.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.htc.widget.clockwidget.ClockExample.Placed;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ClockSettingTest extends ClockTestBase {

    @Test
    public void pickingAStoredCityGivesTheWidgetItsCity() {
        // Index 0 of the group list is HtcAnalogClock44Item, so this opens the single-city
        // settings screen.
        new HtcClockGroup().onSelectedAt(0, activity);
        Intent result = answerSettings(activity, "Tokyo");

        assertEquals("TYO", result.getStringExtra(Constants.KEY_SELECT_CITY_CODE));
        assertTrue(result.getBooleanExtra(Constants.KEY_DISPLAY_CITY_NAME, false));
        // The result carries the city code, not the name; placing the widget resolves TYO to its
        // name and zone through the World Clock city file written in ClockTestBase.
        Placed p = place(activity, new HtcAnalogClock44Item(), result);
        assertCity(p.cell, "Tokyo", "Asia/Tokyo");
    }

    /** The travel clock's own settings intent: the box as the widget has it, then two picks. */
    @Test
    public void theTravelClockPicksTwoCitiesAndKeepsTheBoxState() throws Exception {
        Intent b = ClockExample.back("NYC", false);
        b.putExtra(Constants.KEY_SELECT_CITY_CODE2, "TYO");
        Placed p = place(activity, new HtcDualAnalogClockItem(), b);
        // The widget hands out its settings intent as a URI string, so it is parsed back into an
        // Intent first. The box must start unchecked because the widget was placed with show
        // false.
        Intent opened = Intent.parseUri(p.view.getSettingIntent(), 0);
        HtcClockSetting setting = Robolectric.buildActivity(HtcClockSetting.class, opened).setup().get();
        CheckBox box = (CheckBox) setting.findViewById(R.id.show_city_name);
        ListView list = (ListView) setting.findViewById(R.id.list_cities);

        assertFalse(box.isChecked());
        // The first pick, at position 1, only switches the title to the second-city prompt and
        // keeps the activity open; the second pick, at position 2, finishes it. As asserted below,
        // position 1 yields the home city and position 2 yields LON.
        list.performItemClick(null, 1, 1);
        assertEquals(setting.getString(R.string.select_city_second),
                text(setting.getWindow().getDecorView(), R.id.title));
        assertFalse(setting.isFinishing());
        // The box is checked between the two picks and the result reports true, so its state is
        // read when the activity finishes, not when it opened.
        box.setChecked(true);
        list.performItemClick(null, 2, 2);

        Intent result = shadowOf(setting).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        assertEquals(Constants.HOME_CITY, result.getStringExtra(Constants.KEY_SELECT_CITY_CODE));
        assertEquals("LON", result.getStringExtra(Constants.KEY_SELECT_CITY_CODE2));
        assertTrue(result.getBooleanExtra(Constants.KEY_DISPLAY_CITY_NAME, false));
    }

    @Test
    public void backCancels() {
        // Index 4 of the group list is the digital clock.
        new HtcClockGroup().onSelectedAt(4, activity);
        HtcClockSetting setting = Robolectric.buildActivity(HtcClockSetting.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        setting.onBackPressed();

        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setting).getResultCode());
        assertNull(shadowOf(setting).getResultIntent());
    }
}
