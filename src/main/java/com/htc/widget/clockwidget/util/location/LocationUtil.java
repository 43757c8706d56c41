package com.htc.widget.clockwidget.util.location;

import android.content.Context;
import android.text.TextUtils;

import com.htc.util.weather.WeatherLocation;
import com.htc.util.weather.WeatherUtility;
import com.htc.widget.clockwidget.Constants;

/**
 * The current location as the location service stores it (CityLocation fills that store).
 */
public class LocationUtil {

    private static String sDefaultLocName = "";

    /** The name shown for the current location while the store has none. */
    public static void setDefaultLocName(String name) {
        sDefaultLocName = name;
    }

    public static String getDefaultLocName() {
        return sDefaultLocName;
    }

    /** The stored current location, or null while there is none. */
    public static WeatherLocation getCurrentLocation(Context context) {
        WeatherLocation[] locs = WeatherUtility.loadLocations(context.getContentResolver(),
                Constants.APP_LOCATION_SERVICE);
        return (locs != null && locs.length > 0) ? locs[0] : null;
    }

    /** The current location's time zone id, or null to follow the system time zone. */
    public static String getCurrentCityTimezone(Context context) {
        WeatherLocation loc = getCurrentLocation(context);
        return (loc == null || TextUtils.isEmpty(loc.getTimezoneId())) ? null : loc.getTimezoneId();
    }
}
