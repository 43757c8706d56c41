package com.htc.widget.clockwidget.util.time;

import com.htc.util.weather.WeatherLocation;
import com.htc.util.weather.WeatherUtility;
import com.htc.widget.clockwidget.Constants;

/**
 * The time of the home city that the World Clock app stores.
 */
public class HomeTimeCtrl extends TimeCtrl {

    @Override
    protected WeatherLocation findCity() {
        WeatherLocation[] locs = WeatherUtility.loadLocations(mContext.getContentResolver(),
                Constants.APP_MY_HOME);
        return locs.length > 0 ? locs[0] : null;
    }
}
