package com.htc.widget.clockwidget.util;

/**
 * The product's feature switches.
 */
public class MyProjectSetting {

    /** Clocks may follow the phone's current location. */
    public static boolean hasCurrentLocation() {
        return true;
    }

    /** The travel clock's two cities can be set. */
    public static boolean enableTCSetCity() {
        return true;
    }

    /** The weather app and its provider are on the phone. */
    public static boolean hasWeatherAp() {
        return true;
    }
}
