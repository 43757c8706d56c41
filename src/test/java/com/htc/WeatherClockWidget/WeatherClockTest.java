/*
 * Exercises the weather clock widget on Robolectric: each test writes a CODE.weather file into the
 * test data folder, places a WeatherClockWidgetItem with a back intent naming that city, then
 * reads the cell's labels. As the assertions show, a now line carries condition, current Celsius
 * and current Fahrenheit, and a day line carries date, condition, high and low in Celsius and
 * Fahrenheit. Unit changes, file age and later rewrites are driven through settings, broadcasts
 * and settle.
 */
package com.htc.WeatherClockWidget;

import static com.htc.widget.clockwidget.ClockExample.back;
import static com.htc.widget.clockwidget.ClockExample.place;
import static com.htc.widget.clockwidget.ClockExample.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.htc.util.weather.WSPUtility;
import com.htc.widget.clockwidget.ClockExample.Host;
import com.htc.widget.clockwidget.ClockExample.Placed;
import com.htc.widget.clockwidget.ClockTestBase;
import com.htc.widget.clockwidget.Constants;
import com.htc.widget.clockwidget.R;
import com.htc.widget.clockwidget.util.location.LocationCtrl;
import com.htc.widget.clockwidget.util.location.LocationListener;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WeatherClockTest extends ClockTestBase {

    /**
     * Overwrites any earlier file for the code, one line per argument, and returns it so a test
     * can change its age.
     */
    private File weather(String code, String... lines) throws IOException {
        File file = new File(data, code + ".weather");
        Files.write(file.toPath(), Arrays.asList(lines));
        return file;
    }

    /**
     * Single spaces join the three labels, so an empty label leaves two spaces side by side.
     */
    private static String temps(View root) {
        return text(root, R.id.temparature) + " " + text(root, R.id.high_temparature) + " "
                + text(root, R.id.low_temparature);
    }

    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void showsTheCityWeatherAndSwitchesUnit() throws IOException {
        weather("LON", "now|12|8|46", "day|2026-01-01|12|9|48|4|39");
        // The one-slot array lets the anonymous Host keep the condition the widget passes as its
        // first argument.
        final int[] wallpaper = { 0 };
        Host host = new Host() {
            @Override
            public boolean requestShowWeatherWallpaper(int condition, int x, int y, int w, int h) {
                wallpaper[0] = condition;
                return true;
            }
        };
        Placed p = place(activity, new WeatherClockWidgetItem(), back("LON", true), host);

        assertEquals(12, wallpaper[0]);
        assertEquals("London", text(p.cell, R.id.cityname));
        assertEquals("Showers", text(p.cell, R.id.cross_text));
        // Celsius shows by default: current 8 from the now line, high 9 and low 4 from the day
        // line.
        assertEquals("8° 9° 4°", temps(p.cell));
        assertEquals("Europe/London", ((HtcDigitalClock42View) p.cell.findViewById(
                R.id.digital_clock)).getTimeZone().getID());

        // The new unit is both stored in settings and broadcast with the setting's category and
        // value; settle then runs the pending main-looper work before the labels are read.
        Settings.System.putString(activity.getContentResolver(),
                WSPUtility.SETTING_TEMPERATURE_UNIT, "f");
        Intent unit = new Intent("com.htc.sync.provider.weather.SETTINGS_UPDATED");
        unit.addCategory(WSPUtility.SETTING_TEMPERATURE_UNIT);
        unit.putExtra("settingData", "f");
        activity.sendBroadcast(unit);
        settle();
        // 46, 48 and 39 are the Fahrenheit columns of the same two lines.
        assertEquals("46° 48° 39°", temps(p.cell));

        p.cell.findViewById(R.id.weather_press).performClick();
        assertEquals(Constants.LAUNCHAP_CLASSNAME,
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void promptsWhenThereIsNoWeatherOrLocationIsOff() {
        // No TYO file exists, so the error text shows and the temperatures are hidden.
        Placed city = place(activity, new WeatherClockWidgetItem(), back("TYO", true));
        assertEquals("Tokyo", text(city.cell, R.id.cityname));
        assertEquals(activity.getString(R.string.data_error), text(city.cell, R.id.cross_text));
        assertEquals(View.INVISIBLE, shown(city.cell, R.id.temp_value_view));
        // A second WeatherView over the same cell is cleared and then updated; the test only needs
        // this not to throw.
        WeatherView cleared = new WeatherView((WeatherClockWidgetView) city.view, city.cell);
        cleared.clear();
        cleared.uiUpdate();

        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        // A null back intent puts the widget on the current location, which with location off
        // shows the enable prompt and no city or week day.
        Placed here = place(activity, new WeatherClockWidgetItem(), null);
        assertEquals("", text(here.cell, R.id.cityname));
        assertEquals(View.VISIBLE, shown(here.cell, R.id.city_reset_layout));
        assertEquals(activity.getString(R.string.location_enable),
                text(here.cell, R.id.city_reset));
        assertEquals(View.GONE, shown(here.cell, R.id.week_day));
    }

    @Test
    public void overdueWeatherShowsTodaysForecast() throws IOException {
        LocalDate today = LocalDate.now(ZoneId.of("Europe/London"));
        File file = weather("LON", "now|12|8|46",
                "day|" + today.minusDays(1) + "|12|9|48|4|39",
                "day|" + today + "|1|10|50|4|39",
                "day|" + today.plusDays(1) + "|22|3|37|-1|30");
        // Ageing the file by four hours makes the widget use today's day line: condition 1 shows
        // Sunny and the current reads (10 + 4) / 2 = 7 instead of the now line's 8.
        file.setLastModified(System.currentTimeMillis() - 4 * 3600 * 1000L);
        Placed p = place(activity, new WeatherClockWidgetItem(), back("LON", true));

        assertEquals("Sunny", text(p.cell, R.id.cross_text));
        assertEquals("7° 10° 4°", temps(p.cell));
    }

    @Test
    public void missingTemperatureShowsEmpty() throws IOException {
        // The now line's temperatures are blank and the day's high is "n/a"; all read as -500 and
        // show empty, leaving only the low of 3.
        weather("LON", "now|7||", "day|2026-01-01|7|n/a|n/a|3|37");
        Placed p = place(activity, new WeatherClockWidgetItem(), back("LON", true));
        assertEquals("Cloudy", text(p.cell, R.id.cross_text));
        assertEquals("  3°", temps(p.cell));
    }

    @Test
    public void syncFiveSecondsAfterStartBringsNewWeather() throws IOException {
        weather("LON", "now|12|8|46", "day|2026-01-01|12|9|48|4|39");
        Placed p = place(activity, new WeatherClockWidgetItem(), back("LON", true));
        // place already idled three seconds, so this settle carries the clock past the five-second
        // sync that reads the rewritten file.
        weather("LON", "now|15|11|52", "day|2026-01-01|15|12|54|6|43");

        settle();
        assertEquals("Thunderstorms", text(p.cell, R.id.cross_text));
        assertEquals("11° 12° 6°", temps(p.cell));
    }

    @Test
    public void theCurrentCitysChangeIsToldBesideAStoredCity() {
        List<String> told = new ArrayList<>();
        // LocationCtrl is built directly with a listener that records which callbacks fire.
        LocationCtrl ctrl = new LocationCtrl(activity, null, new LocationListener() {
            public void onWeatherUpdate(LocationCtrl c) { told.add("weather"); }
            public void onCityUpdate(LocationCtrl c) { told.add("city"); }
            public void onTempUnitChange(LocationCtrl c) { }
            public boolean isResume() { return true; }
        });
        ctrl.addCurLoc();
        ctrl.addLoc("LON", "London", "Europe/London");
        ctrl.updateWeatherData();
        // Adding the current location beside a stored city reports one city change and no weather
        // update.
        assertEquals(Arrays.asList("city"), told);
    }
}
