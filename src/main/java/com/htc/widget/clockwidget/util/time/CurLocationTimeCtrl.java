/*
 * Points TimeCtrl's city lookup at the location store and keeps a CityLocation alive from init to
 * uninit. Each location callback first lets CityLocation handle the fix, then resolves the city
 * again through findCity and notifies the listener.
 */
package com.htc.widget.clockwidget.util.time;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.htc.util.weather.WeatherLocation;
import com.htc.widget.clockwidget.CityLocation;
import com.htc.widget.clockwidget.util.location.LocationUtil;

/**
 * The time where the phone is. A CityLocation looks the city up and stores it; once it has, the
 * city is read again and the listener hears of it.
 */
public class CurLocationTimeCtrl extends TimeCtrl {

    private CityLocation mCityLocation;

    @Override
    public void init(Context context, OnTimeListener listener, int secondInterval,
            Handler handler, String cityCode) {
        super.init(context, listener, secondInterval, handler, cityCode);
        mCityLocation = new CityLocation(context) {
            @Override
            public void onLocationChanged(Location loc) {
                // The super call comes first so the store is updated before onCityChanged reads it
                // back.
                super.onLocationChanged(loc);
                onCityChanged();
            }
        };
    }

    @Override
    public void uninit() {
        if (mCityLocation != null) {
            // Released before super.uninit unregisters the base class's receiver, observer and
            // ticker.
            mCityLocation.clear();
            mCityLocation = null;
        }
        super.uninit();
    }

    @Override
    protected WeatherLocation findCity() {
        // super.init calls this before mCityLocation exists, which works because only mContext is
        // used and it is already set; the city code given to init is ignored.
        return LocationUtil.getCurrentLocation(mContext);
    }
}
