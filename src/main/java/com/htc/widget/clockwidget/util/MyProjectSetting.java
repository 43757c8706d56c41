/*
 * Fixed feature switches, all true, read at run time by the settings screen and LocationCtrl.
 */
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
        // When false, LocationCtrl's requests return null, forceToSync does nothing, and register
        // sets up no receivers but still notifies the listener.
        return true;
    }

    /** The catalogue offers the travel clock. */
    public static boolean hasTravelClock() {
        return true;
    }

    /** The catalogue offers the weather clock. */
    public static boolean hasWeatherClock() {
        return true;
    }

    /** The catalogue offers the social clock. */
    public static boolean hasSocialClock() {
        return true;
    }
}
