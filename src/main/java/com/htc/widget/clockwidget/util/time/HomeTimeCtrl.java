/*
 * Overrides only the city lookup, so TimeCtrl follows the stored home city and ignores the city
 * code given to init.
 */
package com.htc.widget.clockwidget.util.time;

import com.htc.util.weather.WeatherLocation;
import com.htc.widget.clockwidget.util.location.LocationUtil;

/**
 * The time of the home city that the World Clock app stores.
 */
public class HomeTimeCtrl extends TimeCtrl {

    @Override
    protected WeatherLocation findCity() {
        return LocationUtil.getHomeCity(mContext);
    }
}
