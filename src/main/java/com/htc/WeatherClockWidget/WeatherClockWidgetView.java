/*
 * Binds the inflated layout, then posts an init message to mHandler; handling it reads the chosen
 * city, builds a LocationCtrl with this view as its listener and registers it. Work is split over
 * two handlers: mHandler runs init, the delayed pause, the resume hand-off and the forced weather
 * sync, while mUiHandler runs drawing, time zone and animation steps. Weather callbacks post a
 * time zone refresh to mUiHandler and ask WeatherView to update. clear() unregisters the
 * controller and nulls mLauncherView, which makes both handlers drop any message still queued.
 */
package com.htc.WeatherClockWidget;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.htc.home.AbstractWidgetView;
import com.htc.home.HostInterface;
import com.htc.util.weather.WeatherLocation;
import com.htc.widget.clockwidget.Constants;
import com.htc.widget.clockwidget.R;
import com.htc.widget.clockwidget.util.MyLog;
import com.htc.widget.clockwidget.util.location.LocationCtrl;
import com.htc.widget.clockwidget.util.location.LocationListener;
import com.htc.widget.clockwidget.util.location.LocationUtil;

import java.util.Properties;

/**
 * Weather clock widget view (4x2): the flip clock HtcDigitalClock42View above the weather of one
 * city, drawn by WeatherView. The city is the current location or a stored city; its LocationCtrl
 * holds the weather and reports weather, city and temperature unit changes to this view, which
 * hands them to WeatherView and sets the clock to the city's zone.
 */
public class WeatherClockWidgetView extends AbstractWidgetView implements LocationListener {

    /**
     * The inflated root. It stays the same object across orientation changes and becomes null
     * after clear(), which is what both message handlers and resetLayout test.
     */
    private View mLauncherView = null;
    private HtcDigitalClock42View mFlipClock = null;
    private WeatherView mWeatherView = null;
    private LocationCtrl mWeatherCtrl = null;
    /**
     * Result of the settings screen, or null when the widget is restored; initData prefers it over
     * stored properties.
     */
    private Intent mBackIntent = null;
    /**
     * Defaults to true, so the city name shows unless a back intent or a stored property says
     * false.
     */
    private boolean mBShowCityLabel = true;
    /**
     * False until a resume message is handled on mUiHandler, and false again after pause().
     */
    private boolean mResume = false;

    private View.OnClickListener mOnClickListener = null;
    private View.OnLongClickListener mOnLongClickListener = null;

    @Override
    public int getLayoutResource() {
        return R.layout.weatherclock;
    }

    public int getSpanX() {
        return 4;
    }

    public int getSpanY() {
        return 2;
    }

    public int getNotifyType() {
        return 20;
    }

    /**
     * Index 3 is the weather clock's settings; the current label flag travels as "show_".
     */
    public String getSettingIntent() {
        // The settings screen reads the widget type to decide between one pick and two, and
        // presets its checkbox from the label flag; toUri(0) turns the intent into a string for
        // the host.
        Intent intent = new Intent(Constants.ACTION_INTENT_SETTING);
        intent.setClassName(Constants.SETTING_PACKAGE, Constants.SETTING_CLASS);
        intent.putExtra(Constants.WIDGET_TYPE, Constants.WIDGET_TYPE_WEATHERCLOCK);
        intent.putExtra(Constants.KEY_DISPLAY_CITY_NAME, mBShowCityLabel);
        return intent.toUri(0);
    }

    public LocationCtrl getWeatherCtrl() {
        return mWeatherCtrl;
    }

    public HostInterface getHost() {
        return mHost;
    }

    /** Draws the widget once into its cache, for the host to show under the weather wallpaper. */
    public void buildCache() {
        if (mLauncherView != null) {
            mLauncherView.buildDrawingCache();
        }
    }

    @Override
    public void onLayoutInflated(View view, int widgetId, Intent backIntent) {
        super.onLayoutInflated(view, widgetId, backIntent);
        // Kept for initData, which runs later on mHandler.
        mBackIntent = backIntent;

        // Both listeners are created before initView, which attaches them to the press area; if
        // they were built afterwards, the press area would get null listeners.
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWeather();
            }
        };
        mOnLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Once cleared, returning false leaves the long press unhandled; otherwise the
                // host activity handles it for the whole widget root.
                if (mLauncherView == null || mHostActivity == null) {
                    return false;
                }
                return ((View.OnLongClickListener) mHostActivity).onLongClick(mLauncherView);
            }
        };

        mLauncherView = view;
        initView();
        // initData is posted rather than run inline, so provider queries and receiver set-up
        // happen on mHandler after the views are bound.
        sendNonUiMessageDelayed(Constants.WHAT_ON_INIT, 0);
    }

    @Override
    public void onLayoutRemoved() {
        // clear() runs before super, so the controller's receivers stop calling into this view
        // first.
        clear();
        super.onLayoutRemoved();
    }

    @Override
    public void onActivityDestroy() {
        clear();
        super.onActivityDestroy();
    }

    private void clear() {
        // Receivers go first, so no weather callback reaches a view whose parts are being cleared.
        if (mWeatherCtrl != null) {
            mWeatherCtrl.unRegister();
            mWeatherCtrl = null;
        }
        if (mFlipClock != null) {
            mFlipClock.clear();
            mFlipClock = null;
        }
        if (mWeatherView != null) {
            mWeatherView.clear();
            mWeatherView = null;
        }
        // With the root null, handleMessage, handleUiMessage and resetLayout all do nothing from
        // here on.
        mLauncherView = null;
        mOnClickListener = null;
        mOnLongClickListener = null;
    }

    /**
     * Binds a freshly inflated layout: WeatherView first, since it inflates the block that holds
     * the clock's date line.
     */
    private void initView() {
        mWeatherView = new WeatherView(this, mLauncherView);
        mFlipClock = (HtcDigitalClock42View) mLauncherView.findViewById(R.id.digital_clock);
        mFlipClock.updateFormat();
        mFlipClock.initView(mLauncherView, this);
        mFlipClock.init();

        View press = mLauncherView.findViewById(R.id.weather_press);
        press.setOnClickListener(mOnClickListener);
        press.setOnLongClickListener(mOnLongClickListener);

        // On the first bind the controller does not exist yet and initData draws later; on an
        // orientation rebind the held weather and zone are applied at once.
        if (mWeatherCtrl != null) {
            updateTimeZone();
            mWeatherView.uiUpdate();
        }
    }

    /**
     * The city code and label flag come from the back intent, which is stored, or else from the
     * host's stored properties. No code or "Current City" follows the current location.
     */
    private void initData() {
        String code = null;
        if (mBackIntent != null) {
            code = mBackIntent.getStringExtra(Constants.KEY_SELECT_CITY_CODE);
            // A missing extra counts as showing the label.
            mBShowCityLabel = mBackIntent.getBooleanExtra(Constants.KEY_DISPLAY_CITY_NAME, true);
            Properties props = new Properties();
            if (code != null) {
                props.setProperty(Constants.KEY_SELECT_CITY_CODE, code);
            }
            props.setProperty(Constants.KEY_DISPLAY_CITY_NAME, Boolean.toString(mBShowCityLabel));
            // Storing lets a later inflation without a back intent find the same city. When the
            // intent carried no code, none is stored, and the current location is used then too.
            mHost.store(props);
        } else {
            Properties props = mHost.load();
            if (props != null) {
                code = props.getProperty(Constants.KEY_SELECT_CITY_CODE);
                // A missing property gives null, which is not "false", so the label shows; only
                // "false" in any letter case hides it.
                mBShowCityLabel = !"false".equalsIgnoreCase(
                        props.getProperty(Constants.KEY_DISPLAY_CITY_NAME));
            }
        }
        MyLog.i("WeatherClock initData~ code:" + code);

        // This view is both the parent, whose lock the controller's receivers take, and the
        // listener that gets its updates.
        mWeatherCtrl = new LocationCtrl(mResContext, this, this);
        // Set before register, which routes the receivers to this handler and posts its delayed
        // sync message there.
        mWeatherCtrl.setHandler(mHandler);
        if (code == null || Constants.CURRENT_CITY.equals(code)) {
            mWeatherCtrl.addCurLoc();
        } else {
            WeatherLocation loc = Constants.HOME_CITY.equals(code)
                    ? LocationUtil.getHomeCity(mResContext)
                    : LocationUtil.findStoredCity(mResContext, code);
            if (loc != null) {
                mWeatherCtrl.addLoc(loc);
            } else {
                // A code found nowhere is added with the code as its name and no zone, so the
                // clock keeps the phone's zone.
                mWeatherCtrl.addLoc(code, code, null);
            }
        }
        // register pulls current data and reports it through onWeatherUpdate or onCityUpdate
        // before returning, then queues the forced sync 5000 ms later.
        mWeatherCtrl.register();
    }

    /** The city's zone, or the phone's zone while the city has none. */
    private void updateTimeZone() {
        // A non-empty id turns off listening for phone zone changes; null or empty turns it on.
        String tz = mWeatherCtrl.getTimeZoneId();
        boolean hasZone = tz != null && tz.length() > 0;
        mFlipClock.setListenTimeZoneChanged(!hasZone);
        mFlipClock.setTimeZone(tz);
        mFlipClock.onTimeChanged(false);
    }

    private void launchWeather() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(Constants.WEATHER_PACKAGENAME, Constants.LAUNCHAP_CLASSNAME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mHostActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mHostActivity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    // ////////////////////////////
    // LocationListener
    // ////////////////////////////

    @Override
    public void onWeatherUpdate(LocationCtrl ctrl) {
        // Runs on whichever thread delivers the controller's callback; the zone change is posted
        // so the clock is touched on mUiHandler.
        sendUiMessageDelayed(Constants.MSG_UPDATE_TIMEZONE, 0);
        mWeatherView.update();
    }

    @Override
    public void onCityUpdate(LocationCtrl ctrl) {
        // A city change may also bring a new zone, so it is handled as a full weather update,
        // which refreshes the zone.
        onWeatherUpdate(ctrl);
    }

    @Override
    public void onTempUnitChange(LocationCtrl ctrl) {
        mWeatherView.updateTempUnit();
    }

    @Override
    public boolean isResume() {
        return mResume;
    }

    // ////////////////////////////
    // Messages
    // ////////////////////////////

    /**
     * Cause 30 pauses 2000 ms later, so a resume inside that window cancels it; other causes pause
     * at once.
     */
    @Override
    public void onNotifyWidgetPause(int notifyCause) {
        // A resume still waiting out its 1000 ms delay is dropped, so it cannot undo this pause.
        removeUiMessages(Constants.MSG_ON_RESUME);
        if (notifyCause == 30) {
            sendNonUiMessageDelayed(Constants.WHAT_IS_PAUSED, 2000);
        } else {
            pause();
        }
    }

    private void pause() {
        mResume = false;
        if (mFlipClock != null) {
            // mFlipClock and mWeatherView are set and cleared together, so checking the clock
            // covers both.
            mFlipClock.setPause(true);
            mWeatherView.stopTodayAnimation();
        }
    }

    public void handleMessage(Message msg) {
        if (mLauncherView == null) {
            return;
        }
        switch (msg.what) {
            case Constants.WHAT_ON_INIT:
                initData();
                break;
            // Cancels a delayed pause that is still waiting and schedules the resume on mUiHandler
            // 1000 ms later, carrying arg1.
            case 1:
                removeNonUiMessages(Constants.WHAT_IS_PAUSED);
                mUiHandler.sendMessageDelayed(mUiHandler.obtainMessage(Constants.MSG_ON_RESUME, msg.arg1, 0), 1000);
                break;
            case Constants.WHAT_IS_PAUSED:
                pause();
                break;
            case Constants.WHAT_ON_TRY_UPDATE_WEATHER:
                // The delayed sync posted by register lands here.
                mWeatherCtrl.forceToSync();
                break;
        }
    }

    public void handleUiMessage(Message msg) {
        if (mLauncherView == null) {
            return;
        }
        switch (msg.what) {
            case Constants.MSG_ON_RESUME:
                mResume = true;
                // The format is refreshed only when the clock was paused, just before it restarts.
                if (mFlipClock.isPaused()) {
                    mFlipClock.updateFormat();
                    mFlipClock.setPause(false);
                }
                mWeatherView.checkPlayAnimationTime();
                mWeatherView.startTodayAnimation();
                mWeatherView.startWWPAnimation(500);
                break;
            case Constants.MSG_UPDATE_TIMEZONE:
                updateTimeZone();
                break;
            case Constants.WHAT_TIME_CHANGED:
                // A minute tick; a new day may bring another day's forecast.
                mFlipClock.onTimeChanged();
                // mWeatherCtrl is null until initData has run, so ticks before that only move the
                // clock.
                if (mWeatherCtrl != null && mWeatherCtrl.updateDataByForeCast()) {
                    mWeatherView.update();
                }
                break;
            case Constants.MSG_WEATHER_UPDATE:
                // Draws only when WeatherView reports that it has something new to show.
                if (mWeatherView.isNeedUpdate()) {
                    mWeatherView.uiUpdate();
                    mWeatherView.uiUpdateTempUnit();
                }
                break;
            case Constants.MSG_START_ANIMATION:
                mWeatherView.uiStartTodayAnimation();
                break;
            case Constants.MSG_STOP_ANIMATION:
                mWeatherView.uiStopTodayAnimation();
                break;
            case Constants.MSG_PLAY_ANIMATION:
                mWeatherView.uiStartWWPAnimation();
                break;
        }
    }

    /**
     * Messages are dropped without notice when the host has given no handler; the three helpers
     * below do the same.
     */
    public void sendUiMessageDelayed(int message, long delay) {
        if (mUiHandler != null) {
            mUiHandler.sendEmptyMessageDelayed(message, delay);
        }
    }

    public void removeUiMessages(int message) {
        if (mUiHandler != null) {
            mUiHandler.removeMessages(message);
        }
    }

    private void sendNonUiMessageDelayed(int message, long delay) {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(message, delay);
        }
    }

    private void removeNonUiMessages(int message) {
        if (mHandler != null) {
            mHandler.removeMessages(message);
        }
    }

    // ////////////////////////////
    // Landscape/Portrait: the item layout is inflated again and bound afresh.
    // ////////////////////////////
    @Override
    protected void onLandscape() {
        resetLayout();
    }

    @Override
    protected void onPortrait() {
        resetLayout();
    }

    private void resetLayout() {
        // After clear() the root is null and nothing is rebuilt; otherwise the old parts are
        // released, the children are replaced by the item layout inside the same root, and
        // initView binds them again.
        if (mLauncherView instanceof ViewGroup) {
            mFlipClock.clear();
            mWeatherView.clear();
            ViewGroup viewGp = (ViewGroup) mLauncherView;
            viewGp.removeAllViewsInLayout();
            View.inflate(viewGp.getContext(), R.layout.weatherclockitem, viewGp);
            initView();
        }
    }
}
