/*
 * init stores the listener and handler and resolves the city once. It then registers a time
 * broadcast receiver, a settings observer for the two format keys and an optional repeating
 * runnable, all delivering on the given handler. Subclasses change only findCity, and
 * onCityChanged resolves the city again and notifies the listener. The name and zone id are cached
 * fields, so getCalendar and getTimeZoneCity change only after resolveCity. uninit undoes each
 * registration behind a null check, so a second call does nothing.
 */
package com.htc.widget.clockwidget.util.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.htc.util.weather.WeatherLocation;
import com.htc.widget.clockwidget.util.location.LocationUtil;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The time of one city. The city code names a city stored by the World Clock app, whose time zone
 * and name this gives; a code that matches no stored city gives the system time zone and the
 * default location name. Minute ticks, time, time zone and 12/24-hour or date format changes reach
 * the listener on the given handler's thread until uninit.
 */
public class TimeCtrl {

    public interface OnTimeListener {
        void onSecond();

        void onMinute();

        void onTimeChanged();

        void onTimeZoneChanged();

        void onFormatChanged();
    }

    /**
     * Protected so that subclasses' findCity can reach the stores; set in init before resolveCity
     * calls findCity.
     */
    protected Context mContext;
    private String mCityCode;
    private OnTimeListener mListener;
    private Handler mHandler;
    private String mCityName;
    /**
     * Null means the system time zone is followed.
     */
    private String mTimeZoneId;
    private BroadcastReceiver mTimeReceiver;
    private ContentObserver mFormatObserver;
    private Runnable mSecondTicker;

    /**
     * secondInterval > 0 also calls onSecond every that many seconds; 0 calls it never. Once the
     * city is resolved, the listener is told its time zone (onTimeZoneChanged).
     */
    public void init(Context context, OnTimeListener listener, final int secondInterval,
            Handler handler, String cityCode) {
        mContext = context;
        mListener = listener;
        mHandler = handler;
        mCityCode = cityCode;
        // The city is resolved before anything is registered, so the first tick or format callback
        // already sees its name and zone.
        resolveCity();

        mTimeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_TIME_TICK.equals(action)) {
                    mListener.onMinute();
                } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    // A system zone change resolves the city again too, because a city without a
                    // zone id follows the default zone and its listener needs onTimeZoneChanged.
                    onCityChanged();
                } else {
                    // Given the filter, only ACTION_TIME_CHANGED reaches this branch.
                    mListener.onTimeChanged();
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Passing the handler makes onReceive run on that handler's thread rather than the main
        // thread.
        context.registerReceiver(mTimeReceiver, filter, null, handler);

        mFormatObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                mListener.onFormatChanged();
            }
        };
        // notifyForDescendants is false, so only these exact keys trigger; both keys share one
        // observer, so uninit removes them with one call.
        context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.TIME_12_24), false, mFormatObserver);
        context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.DATE_FORMAT), false, mFormatObserver);

        if (secondInterval > 0) {
            mSecondTicker = new Runnable() {
                public void run() {
                    mListener.onSecond();
                    // Each run posts the next one, so it repeats until uninit removes it; with
                    // secondInterval 5 the delay is 5 * 1000L = 5000 ms, and the long literal
                    // keeps the product in long arithmetic.
                    mHandler.postDelayed(this, secondInterval * 1000L);
                }
            };
            mHandler.postDelayed(mSecondTicker, secondInterval * 1000L);
        }
        // Called directly on the caller's thread, not through the handler, so the listener hears
        // of the zone before init returns.
        mListener.onTimeZoneChanged();
    }

    public void uninit() {
        if (mTimeReceiver != null) {
            mContext.unregisterReceiver(mTimeReceiver);
            mTimeReceiver = null;
        }
        if (mFormatObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mFormatObserver);
            mFormatObserver = null;
        }
        if (mSecondTicker != null) {
            // Removes whichever run is pending; since the runnable reschedules itself only when it
            // runs, nothing is left queued afterward.
            mHandler.removeCallbacks(mSecondTicker);
            mSecondTicker = null;
        }
    }

    /** The stored city this controller follows, or null. */
    protected WeatherLocation findCity() {
        return LocationUtil.findStoredCity(mContext, mCityCode);
    }

    private void resolveCity() {
        WeatherLocation loc = findCity();
        // Example: a stored city with an empty name shows the default location name but still uses
        // its own zone id when it has one.
        mCityName = (loc == null || TextUtils.isEmpty(loc.getName()))
                ? LocationUtil.getDefaultLocName() : loc.getName();
        mTimeZoneId = (loc == null || TextUtils.isEmpty(loc.getTimezoneId()))
                ? null : loc.getTimezoneId();
    }

    /** Reads the city again and tells the listener its zone may have moved. */
    protected void onCityChanged() {
        resolveCity();
        mListener.onTimeZoneChanged();
    }

    /** Now, in the city's time zone; the system zone while the city has none. */
    public Calendar getCalendar() {
        // Builds a new Calendar at the current instant on each call; TimeZone.getTimeZone gives
        // GMT for an id it does not recognize.
        return Calendar.getInstance(mTimeZoneId == null ? TimeZone.getDefault()
                : TimeZone.getTimeZone(mTimeZoneId));
    }

    public String getTimeZoneCity() {
        return mCityName;
    }

    /** The date pattern the user chose in the system settings, or null. */
    public String getDateFormat() {
        // Read from settings on every call rather than cached, so a change shows up even before
        // onFormatChanged has been handled.
        return Settings.System.getString(mContext.getContentResolver(),
                Settings.System.DATE_FORMAT);
    }
}
