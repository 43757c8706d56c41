/*
 * Declares a fixed set of two query kinds, usable in switch statements.
 */
package com.htc.WeatherClockWidget;

public enum QUERY_TYPE {
    QUERY_CODE_ACCU_WEATHER,
    GOOGLE_GEOCODE
}
