/*
 * Reads stored WeatherLocation lists through WeatherUtility.loadLocations, keyed by an app
 * constant from Constants, and picks one entry from them. The current location and the home city
 * take the first entry, and a World Clock city takes the entry whose code matches. A process-wide
 * default name sits alongside for callers to show when no city name is stored.
 */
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

    /**
     * Holds whatever setDefaultLocName last set; TimeCtrl.resolveCity falls back to it when the
     * city it finds is missing or has no name.
     */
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
        return first(context, Constants.APP_LOCATION_SERVICE);
    }

    /** The home city the World Clock app stores, or null. */
    public static WeatherLocation getHomeCity(Context context) {
        return first(context, Constants.APP_MY_HOME);
    }

    /** The World Clock app's city with this code, or null. */
    public static WeatherLocation findStoredCity(Context context, String code) {
        for (WeatherLocation loc : WeatherUtility.loadLocations(context.getContentResolver(),
                Constants.APP_WORLD_CLOCK)) {
            // A null code matches nothing, so the result is null; when codes repeat, the first
            // stored city with an equal code wins.
            if (code != null && code.equals(loc.getCode())) {
                return loc;
            }
        }
        return null;
    }

    private static WeatherLocation first(Context context, String app) {
        WeatherLocation[] locs = WeatherUtility.loadLocations(context.getContentResolver(), app);
        // Only the first stored entry counts; a null list and an empty list both give null.
        return (locs != null && locs.length > 0) ? locs[0] : null;
    }

    /** The current location's time zone id, or null to follow the system time zone. */
    public static String getCurrentCityTimezone(Context context) {
        WeatherLocation loc = getCurrentLocation(context);
        // An empty time zone id is treated like a missing one, so callers get either a non-empty
        // id or null.
        return (loc == null || TextUtils.isEmpty(loc.getTimezoneId())) ? null : loc.getTimezoneId();
    }
}
