/*
 * Hosts an analog clock widget on the home screen and keeps its city label and time zone in step
 * with a TimeCtrl. onLayoutInflated wires the click listeners and views, then queues WHAT_ON_INIT
 * on the non-UI handler. That message runs initData, which reads the city code and label flag,
 * builds the matching TimeCtrl, and posts city-name and time-zone updates to the UI handler. Pause
 * and resume notices travel between the two handlers as delayed messages. clear() detaches
 * listeners and drops the TimeCtrl and clock on layout removal or activity destroy, and the
 * handlers treat a null clock as a signal to ignore late messages.
 */
package com.htc.widget.clockwidget;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.home.AbstractWidgetView;
import com.htc.home.HostActivity;
import com.htc.widget.clockwidget.util.MyLog;
import com.htc.widget.clockwidget.util.MyProjectSetting;
import com.htc.widget.clockwidget.util.MySkinUtil;
import com.htc.widget.clockwidget.util.MyUtil;
import com.htc.widget.clockwidget.util.location.LocationUtil;
import com.htc.widget.clockwidget.util.time.CurLocationTimeCtrl;
import com.htc.widget.clockwidget.util.time.HomeTimeCtrl;
import com.htc.widget.clockwidget.util.time.TimeCtrl;

import java.util.Properties;

public class HtcAnalogClockView extends AbstractWidgetView {

    /**
     * Set by initView from the inflated layout and nulled by clear(); both message handlers return
     * early while it is null.
     */
    protected HtcAnalogClock mHtcAnalogClock = null;
    protected View mLauncherView = null;
    protected boolean mIsHomeClock = false;
    protected TextView mCityNameView;
    private TimeCtrl mTimeCtrl;
    private TimeCtrl.OnTimeListener mTimeListener;
    private Intent mBackIntent = null;

    private String mCityName = null;
    /**
     * Zone id pushed to the clock by updateTimeZone; a null value makes the clock follow the
     * system time zone instead.
     */
    protected String mTimeZoneStr = null;
    private String mCityCode = null;

    /**
     * Once true it stays true across later initData runs, unless the city code is the home city or
     * the project has no current location.
     */
    protected boolean mUseCurrentLocation = false;

    protected boolean mTimeZoneChanged = false;
    /**
     * Read by setCityName to show or hide the label, and written into the settings intent as
     * "show_".
     */
    public boolean mBShowCityLabel = true;

    protected View.OnClickListener mOnClickListener = null;
    protected View.OnLongClickListener mOnLongClickListener = null;

    @Override
    public int getLayoutResource() {
        return R.layout.analog_clock;
    }

    public int getSpanX() {
        return 2;
    }

    public int getSpanY() {
        return 2;
    }

    /**
     * Builds an intent for the HtcClockSetting activity carrying the 2x2 analog widget type and
     * the current label flag, and returns it serialized with toUri(0).
     */
    public String getSettingIntent() {
        Intent intent = new Intent("OpenSettings");
        intent.setClassName("com.htc.widget.clockwidget",
                "com.htc.widget.clockwidget.HtcClockSetting");
        intent.putExtra("index", Constants.WIDGET_TYPE_ANALOGCLOCK22);
        intent.putExtra("show_", mBShowCityLabel);
        return intent.toUri(0);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    @Override
    public void onLayoutRemoved() {
        clear();
        super.onLayoutRemoved();
    }

    @Override
    public void onActivityDestroy() {
        clear();
        super.onActivityDestroy();
    }

    /**
     * Unhooks the listeners from the city label and both hit areas, then releases the TimeCtrl and
     * the clock so queued messages find nothing to act on.
     */
    private void clear() {
        if (mLauncherView != null) {
            View v = mLauncherView.findViewById(R.id.city_name);
            if (v != null) {
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
            }

            v = mLauncherView.findViewById(R.id.HitArea1);
            if (v != null) {
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
            }

            v = mLauncherView.findViewById(R.id.HitArea2);
            if (v != null) {
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
            }
        }
        mOnClickListener = null;
        mOnLongClickListener = null;

        if (mTimeCtrl != null) {
            mTimeCtrl.uninit();
            mTimeCtrl = null;
        }

        if (mHtcAnalogClock != null) {
            mHtcAnalogClock.clear();
            mHtcAnalogClock = null;
        }
    }


    @Override
    public void onLayoutInflated(View view, int widgetId, Intent backIntent) {
        super.onLayoutInflated(view, widgetId, backIntent);

        // The localized "current location" string becomes LocationUtil's default location name
        // before any TimeCtrl is built.
        final String default_cur_name = mResContext.getResources().getString(R.string.current_location);
        LocationUtil.setDefaultLocName(default_cur_name);
        mBackIntent = backIntent;

        // Both listeners are created before initView runs, because initView attaches these same
        // objects to the views.
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mHtcAnalogClock != null) {
                         mHtcAnalogClock.animateClickFeedback();
                    }
                } catch (ActivityNotFoundException e) {
                    // A short toast is shown only when mApplication is set; otherwise the
                    // exception is swallowed.
                    if (mApplication != null) {
                        Toast.makeText(mApplication, R.string.activity_not_found, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        };

        mOnLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returns false, leaving the long click unhandled, until both the launcher view
                // and the host activity are known.
                if (mLauncherView == null || mHostActivity == null) {
                    return false;
                }

                // The host activity must implement View.OnLongClickListener, or this cast throws
                // ClassCastException; the whole widget view is passed, not the view that was
                // pressed.
                return ((View.OnLongClickListener) mHostActivity).onLongClick(mLauncherView);
            }
        };

        // initView looks up every child through mLauncherView, so it has to be assigned first.
        mLauncherView = view;
        initView();
        // initData runs later on the non-UI handler (message WHAT_ON_INIT). If there is no handler,
        // it never runs.
        sendNonUiMessageDelayed(Constants.WHAT_ON_INIT, 0);
    }

    /**
     * Runs on the non-UI handler. A returned intent wins over stored properties and is written
     * back to them, so the choice survives the next inflate.
     */
    protected void initData() {
        String cityCode = null;
        boolean bShowCityLabel = true;

        if (mBackIntent != null) {
            cityCode = mBackIntent.getStringExtra("code_");
            bShowCityLabel = mBackIntent.getBooleanExtra("show_", true);

            // save properties
            Properties props = new Properties();
            try {
                // A null city code is not stored, so a later load sees no "code_" and falls back
                // to the current-location rule below.
                if (cityCode != null)
                    props.setProperty("code_", cityCode);
                props.setProperty("show_", Boolean.toString(bShowCityLabel));

                // mHost.store failures are printed and swallowed; the values chosen above are
                // still used for this session.
                mHost.store(props);

            } catch (NullPointerException nping) {
                nping.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Properties props = mHost.load();
            if (props != null) {
                cityCode = props.getProperty("code_");
                String StrIsDisplayCityName = props.getProperty("show_");
                MyLog.i("AnalogClock initData~ StrIsDisplayCityName:" + StrIsDisplayCityName);
                // A missing or empty "show_" keeps the label shown. Boolean.parseBoolean gives
                // true only for "true" in any case, so a value such as "yes" hides the label.
                if (StrIsDisplayCityName != null && StrIsDisplayCityName.length() > 0) {
                    bShowCityLabel = Boolean.parseBoolean(StrIsDisplayCityName);
                    MyLog.i("AnalogClock initData~ 1 bShowCityLabel:" + bShowCityLabel);
                } else {
                    bShowCityLabel = true;
                    MyLog.i("AnalogClock initData~ 2 bShowCityLabel:" + bShowCityLabel);
                }
            } else {
                MyLog.i("AnalogClock initData~ no props");
            }
        }

        // "Home City" selects the home clock. Any other code, including null, goes to the
        // current-location rule.
        if (cityCode != null && "Home City".equals(cityCode)) {
            mIsHomeClock = true;
            mUseCurrentLocation = false;
        } else {
            // A null code or "Current City" turns on current location; a named city leaves the
            // flag as it was.
            if (!mUseCurrentLocation) {
                mUseCurrentLocation = (cityCode != null && "Current City"
                        .equals(cityCode))
                        || cityCode == null;
            }
            // Without project support for a current location, the widget falls back to a plain
            // TimeCtrl for the code. For example, a null code on such a project builds TimeCtrl
            // with a null city code.
            if (!MyProjectSetting.hasCurrentLocation()) {
                mUseCurrentLocation = false;
            }
        }

        mCityCode = cityCode;
        MyLog.i("AnalogClock initData~ cityCode:" + cityCode);
        MyLog.i("AnalogClock initData~ bShowCityLabel:" + bShowCityLabel);


        // The label flag is set before the two UI messages are posted, so updateCityName on the UI
        // thread already sees the new value.
        initTimeCtrl();
        mBShowCityLabel = bShowCityLabel;
        sendUiMessageDelayed(Constants.MSG_UPDATE_CITY_NAME, 0);
        sendUiMessageDelayed(Constants.MSG_UPDATE_TIMEZONE, 0);
    }

    private void initTimeCtrl() {
        // Runs only while no TimeCtrl exists, so a later initData keeps the first TimeCtrl type
        // even if the city code changed.
        if (mTimeCtrl == null) {
            mTimeListener = new MyTimeListener();

            // Current location is checked before home clock, but initData never sets both to true.
            if (mUseCurrentLocation) {
                mTimeCtrl = new CurLocationTimeCtrl();
            } else if (mIsHomeClock) {
                mTimeCtrl = new HomeTimeCtrl();
            } else {
                mTimeCtrl = new TimeCtrl();
            }

            // The TimeCtrl gets the non-UI handler and the city code chosen in initData, and
            // reports back through MyTimeListener.
            mTimeCtrl.init(mResContext, mTimeListener, 0, mHandler, mCityCode);
        }
    }

    public int getNotifyType() {
        return 20;
    }

    /**
     * Drops a pending resume (MSG_ON_RESUME). Cause 30 delays the pause by 2000 ms, so message 1
     * arriving inside that window cancels it. Other causes pause at once.
     */
    @Override
    public void onNotifyWidgetPause(int notifyCause) {

        removeUiMessages(Constants.MSG_ON_RESUME);

        if (notifyCause == 30) {
            sendNonUiMessageDelayed(Constants.WHAT_IS_PAUSED, 2000);
        } else {
            mHtcAnalogClock.setPause(true);
        }
    }

    public void handleMessage(Message msg) {
        // A message still queued when clear() ran finds no clock and is dropped.
        if (mHtcAnalogClock == null) {
            return;
        }
        switch (msg.what) {
            case Constants.WHAT_ON_INIT: {
                initData();
                break;
            }
            // Cancels any delayed pause and posts MSG_ON_RESUME to the UI handler 1000 ms later,
            // carrying arg1 and arg2. An arg1 of 30 makes it animate rather than simply unpause.
            case 1: {
                removeNonUiMessages(Constants.WHAT_IS_PAUSED);
                mUiHandler.sendMessageDelayed(mUiHandler.obtainMessage(
                        Constants.MSG_ON_RESUME, msg.arg1, msg.arg2), 1000);
                break;
            }
            // Fires 2000 ms after a cause-30 pause, unless a resume message removed it first.
            case Constants.WHAT_IS_PAUSED: {
                mHtcAnalogClock.setPause(true);
                break;
            }
        }
    }

    public void handleUiMessage(Message msg) {
        if (mHtcAnalogClock == null) {
            return;
        }
        switch (msg.what) {
            case Constants.MSG_UPDATE_CITY_NAME: {
                updateCityName();

                break;
            }
            case Constants.MSG_UPDATE_TIMEZONE: {
                updateTimeZone();
                break;
            }
            case Constants.MSG_ON_RESUME: {
                // A resume that finds the clock already running does nothing except log.
                if (mHtcAnalogClock.isPaused()) {
                    if (mTimeZoneChanged) {
                        updateCityName();
                        mTimeZoneChanged = false;
                    }

                    if (msg.arg1 == 30) {
                        mHtcAnalogClock.startAnimation();
                    } else {
                        mHtcAnalogClock.setPause(false);
                    }
                }
                MyLog.i("MSG_ON_RESUME~ cityname:" + mCityName +
                        " used timezone:" +
                        mTimeZoneStr + " timezoneId:" +
                        mHtcAnalogClock.getTimeZoneId());
                break;
            }

            case Constants.KEY_INVALIDATE_NOW: {
                mHtcAnalogClock.invalidate();
                break;
            }
        }
    }

    // ////////////////////////////
    // Message helpers
    // ////////////////////////////

    protected void sendUiMessageDelayed(int message, long delay) {
        // A delay of zero or less sends at once. With no handler the message is silently dropped,
        // and the same holds for the non-UI helpers below.
        if (mUiHandler != null) {
            if (delay > 0) {
                mUiHandler.sendEmptyMessageDelayed(message, delay);
            } else {
                mUiHandler.sendEmptyMessage(message);
            }
        }
    }

    protected void removeUiMessages(int message) {
        if (mUiHandler != null) {
            mUiHandler.removeMessages(message);
        }
    }

    protected void sendNonUiMessageDelayed(int message, long delay) {
        if (mHandler != null) {
            if (delay > 0) {
                mHandler.sendEmptyMessageDelayed(message, delay);
            } else {
                mHandler.sendEmptyMessage(message);
            }
        }
    }

    protected void removeNonUiMessages(int message) {
        if (mHandler != null) {
            mHandler.removeMessages(message);
        }
    }

    // ////////////////////////////
    // Class-self method
    // ////////////////////////////

    protected void updateCityName() {
        // Does nothing until initData has built the TimeCtrl, so on first inflate the label stays
        // empty until MSG_UPDATE_CITY_NAME arrives.
        if (mTimeCtrl != null) {
            mCityName = mTimeCtrl.getTimeZoneCity();
            mTimeZoneStr = mTimeCtrl.getCalendar().getTimeZone().getID();

            String usedTz = mHtcAnalogClock.getTimeZoneId();
            MyLog.i("TimeCtrl~ getCalendar mTimeZoneStr:" + mTimeZoneStr);
            MyLog.i("TimeCtrl~ getCalendar usedTz:" + usedTz);

            // The clock is re-zoned only when the TimeCtrl zone differs from the one it already
            // uses, which skips a redraw when nothing changed.
            if (!MyUtil.compareString(mTimeZoneStr, usedTz)) {
                updateTimeZone();
            }
            setCityName(mCityName);
        }
    }

    public void updateTimeZone() {
        updateTimeZone(true);
    }

    public void updateTimeZone(boolean updateScreen) {

        MyLog.i("AnalogClock updateTimeZone~ timezone:" + mTimeZoneStr);

        // Applies mTimeZoneStr as it stands, so callers must set it first; updateCityName does
        // this from the TimeCtrl calendar.
        mHtcAnalogClock.setTimeZone(mTimeZoneStr);

        // An explicit zone stops the clock tracking system time-zone changes, while null hands
        // tracking back to the system.
        if (mTimeZoneStr != null) {
            mHtcAnalogClock.setListenSysTimeZone(false);
        } else {
            mHtcAnalogClock.setListenSysTimeZone(true);
        }
        // updateTimeZone() passes true, so the one-argument form also redraws the clock at once.
        if (updateScreen) {
            mHtcAnalogClock.onTimeChanged();
        }
    }

    public void launchWorldClock() {
        MyUtil.launchWorldClockAp(mHostActivity);
    }

    /**
     * Reacts only to time and zone changes: a time change redraws the clock, and a zone change
     * re-reads the city name and zone from the TimeCtrl.
     */
    private class MyTimeListener implements TimeCtrl.OnTimeListener {

        @Override
        public void onFormatChanged() {
        }

        @Override
        public void onSecond() {
        }

        @Override
        public void onMinute() {
        }

        @Override
        public void onTimeChanged() {
            // reinitialize the clock
            if (mHtcAnalogClock != null) {
                mHtcAnalogClock.onTimeChanged();
            }
        }

        @Override
        public void onTimeZoneChanged() {
            updateCityName();
        }

    }

    public View getHostView() {
        return mHostView;
    }

    public HostActivity getHostActivity() {
        return mHostActivity;
    }

    protected void setCityName(String cityname_str) {

        mCityName = cityname_str;

        if (mCityNameView != null) {
            // When hidden, the text is left unchanged; INVISIBLE keeps the label's layout space,
            // so the clock does not shift.
            if (mBShowCityLabel) {
                mCityNameView.setVisibility(View.VISIBLE);
                mCityNameView.setText(cityname_str);
            } else {
                mCityNameView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class WeatherProviderObserver extends ContentObserver {
        /**
         * The ContentResolver argument is not used; the observer's handler is bound to the looper
         * of the thread that constructs it.
         */
        public WeatherProviderObserver(ContentResolver cr) {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            // Both messages run later, in order, on the UI handler. updateCityName may replace
            // mTimeZoneStr with the TimeCtrl zone before MSG_UPDATE_TIMEZONE applies it.
            sendUiMessageDelayed(Constants.MSG_UPDATE_CITY_NAME, 0);

            // The zone set here can be replaced by updateCityName before MSG_UPDATE_TIMEZONE runs,
            // as the comment above describes.
            mTimeZoneStr = LocationUtil.getCurrentCityTimezone(mResContext);
            MyLog.i("AnalogClock onChange~ curLoc timezone:" + mTimeZoneStr);
            sendUiMessageDelayed(Constants.MSG_UPDATE_TIMEZONE, 0);
        }
    }

    protected WidgetUiHandler getUiHandler() {
        return mUiHandler;
    }

    // ////////////////////////////
    // Start for Landscape/Portrait
    // ////////////////////////////
    @Override
    protected void onLandscape() {
        // Both orientations reload the same analog_clockitem layout; only the inflated resource is
        // refreshed.
        resetLayout();
    }

    @Override
    protected void onPortrait() {
        resetLayout();
    }

    protected void resetLayout(int layoutID) {

        // A launcher view that is not a ViewGroup is left as it is, and no views are rebound.
        if (mLauncherView instanceof ViewGroup) {
            ViewGroup viewGp = (ViewGroup) mLauncherView;
            viewGp.removeAllViewsInLayout();

            // Inflating into viewGp attaches the new children to it, and initView then looks up
            // and rebinds the fresh views.
            View.inflate(viewGp.getContext(), layoutID, viewGp);
            initView();
        }
    }

    protected void initView() {
        View backLayout = mLauncherView.findViewById(R.id.RL_Main);
        if (backLayout != null) {
            backLayout.setClickable(true);
            backLayout.setOnClickListener(mOnClickListener);
            backLayout.setOnLongClickListener(mOnLongClickListener);
        }

        // The layout must contain city_name and analog_clock; neither lookup is null-checked, and
        // a missing view throws in the lines that follow.
        mCityNameView = (TextView) mLauncherView.findViewById(R.id.city_name);
        mCityNameView.setClickable(true);
        mCityNameView.setOnClickListener(mOnClickListener);
        mCityNameView.setOnLongClickListener(mOnLongClickListener);
        mHtcAnalogClock = (HtcAnalogClock) mLauncherView.findViewById(R.id.analog_clock);

        // On first inflate mTimeZoneStr is still null, so the clock starts on the system zone
        // until initData supplies one.
        updateTimeZone();
        mHtcAnalogClock.setAnimationFeedback(false, this);

        View v = mLauncherView.findViewById(R.id.RL_Main);
        if (v != null) {
            v.setClickable(true);
            v.setOnClickListener(mOnClickListener);
            v.setOnLongClickListener(mOnLongClickListener);
        } else {
            MyLog.i("RL_Main can't find");
        }

        v = mLauncherView.findViewById(R.id.HitArea1);
        if (v != null) {
            v.setClickable(true);
            v.setOnClickListener(mOnClickListener);
            v.setOnLongClickListener(mOnLongClickListener);
        }

        v = mLauncherView.findViewById(R.id.HitArea2);
        if (v != null) {
            v.setClickable(true);
            v.setOnClickListener(mOnClickListener);
            v.setOnLongClickListener(mOnLongClickListener);
        }

        // After a layout reset the TimeCtrl already exists, so the new label gets the city name
        // right away.
        updateCityName();
        skinApply();
    }

    protected void resetLayout() {
        resetLayout(R.layout.analog_clockitem);
    }

    public void skinApply() {
        if (mLauncherView != null) {
            View  cityLabel =  mLauncherView.findViewById(R.id.city_name);
            if (cityLabel != null) {
                // The skin's "common_label" drawable replaces the label background, with
                // my_common_label as the resource MySkinUtil is given as the fallback.
                cityLabel.setBackgroundDrawable(MySkinUtil.getDrawable(mResContext, "common_label", R.drawable.my_common_label));
            }
        }
    }
}
