/*
 * Hosts a 4x3 analog clock widget whose dial, AM/PM image, date, weekday and city label are laid
 * out from LayoutProperties, chosen by a folder id and subfolder. onLayoutInflated runs initCity,
 * which reads the settings from the back intent and stores them, or loads the stored ones. It then
 * runs initView and initClock, and posts WHAT_ON_INIT so that handleMessage creates the TimeCtrl
 * afterwards. Time and time zone callbacks from that control refresh the clock and the city label.
 * Pause and resume arrive as delayed handler messages, and a customize broadcast makes resetLayout
 * rebuild the views, at once or on the next resume. clear() undoes the receiver, the listeners and
 * the time control when the layout is removed.
 */
package com.htc.widget.clockwidget;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.home.AbstractWidgetView;
import com.htc.home.HostActivity;
import com.htc.widget.clockwidget.util.MyLog;
import com.htc.widget.clockwidget.util.MySkinUtil;
import com.htc.widget.clockwidget.util.MyTimeUtil;
import com.htc.widget.clockwidget.util.MyUtil;
import com.htc.widget.clockwidget.util.location.LocationUtil;
import com.htc.widget.clockwidget.util.time.CurLocationTimeCtrl;
import com.htc.widget.clockwidget.util.time.TimeCtrl;

import java.util.Calendar;
import java.util.Properties;

public class HtcAnalogClock44ViewAdj extends AbstractWidgetView
{
    // On click listener
    private View.OnClickListener mOnClickListener = null;
    private View.OnLongClickListener mOnLongClickListener = null;

    // City name for display
    private TextView mCityNameView;
    /**
     * Comes from the back intent or the stored properties; null or "Current City" makes initCity
     * choose the current location.
     */
    private String mCityCode = null;
    /**
     * Null makes setTimeZone let the clock follow the system time zone instead of a fixed one.
     */
    private String mTimeZoneStr = null; // City time zone ID, used for the time zone display
    /**
     * Set once the first inflate has finished; resume() does nothing before that, including its
     * call at the end of initView.
     */
    private boolean mIsInitial = false;
    private boolean mUseCurrentLocation = false;
    private TimeCtrl mTimeCtrl;
    private TimeCtrl.OnTimeListener mTimeListener;
    private HtcAnalogClockAdj mHtcAnalogClock;
    private View mLauncherView;
    private TextView mDateTextView;
    private TextView mWeekTextView;
    protected CharSequence[] mAm_Pm;
    protected CharSequence[] mDaysOfWeek;    // Day of week
    protected CharSequence[] mMonth;
    private int mTextSize;
    private ImageView mClockImageView;
    private ImageView mAmPmImageView;
    /**
     * Placeholder values; setData overwrites both from the clock calendar on every initView.
     */
    protected String mDay = "Mar13";       // Date
    protected String mWeek = "Fri";       // Day of week
    private int mDatetype = 1;             //1 month  2 day only
    private Bitmap mClockDay;
    private Bitmap mClockNight;
    private int mTextColorDay;
    private int mTextColorNight;
    /**
     * Four bitmaps indexed by hour / 6: AM night, AM day, PM day, PM night. Built only when the
     * layout gives a non-negative AM/PM margin.
     */
    protected Bitmap mAmPm[];
    /**
     * Last AM/PM bitmap applied, compared by reference so the drawable is replaced only when the
     * image changes.
     */
    private Bitmap mAmPmRes = null;
    /**
     * Last dial bitmap applied, either mClockDay or mClockNight, compared by reference in setData.
     */
    private Bitmap mClockRes = null;
    public float mHour;
    /**
     * 1 selects the system customization directory in initCity, and any other value selects the
     * app data directory.
     */
    private int mfolderId = 1;
    private String mSubfolder;
    protected boolean mBShowCityLabel = true;
    private BroadcastReceiver mIntentReceiver = null;
    private LayoutProperties mLayoutProps;
    /**
     * Set by the customize receiver; MSG_ON_RESUME rebuilds the layout if it is still set when a
     * paused clock resumes.
     */
    private boolean m_bCustomizeChanged = false;

    public HtcAnalogClock44ViewAdj() {
    }

    /**
     * Both values are replaced in initCity from the back intent or the stored properties.
     */
    public HtcAnalogClock44ViewAdj(int pfolderId, String subfolder) {
        mfolderId = pfolderId;
        mSubfolder = subfolder;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.analog_clockadj;
    }

    public int getSpanX() {
        return 4;
    }

    public int getSpanY() {
        return 3;
    }

    /**
     * Builds an explicit intent for the settings activity with the widget type, folder id,
     * subfolder and city label flag, and returns it serialized with toUri(0).
     */
    public String getSettingIntent() {
        Intent intent = new Intent("OpenSettings");
        intent.setClassName("com.htc.widget.clockwidget", "com.htc.widget.clockwidget.HtcClockSetting");
        intent.putExtra("index", Constants.WIDGET_TYPE_ANALOGCLOCKADJ);
        intent.putExtra("parent folder id", mfolderId);
        intent.putExtra("folder", mSubfolder);
        intent.putExtra("show_", mBShowCityLabel);
        return intent.toUri(0);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {   
    }

    /**
     * Undoes what onLayoutInflated and initView set up: unregisters the customize receiver,
     * detaches the listeners from the label and both hit areas, and releases the time control.
     * Each step is guarded by a null check, so a second call does nothing.
     */
    private void clear() {
        if (mIntentReceiver != null) {
            mApplication.unregisterReceiver(mIntentReceiver);
            mIntentReceiver = null;
        }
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
        // clear click listener
        mOnClickListener = null;
        mOnLongClickListener = null;
        if (mTimeCtrl != null) {
            mTimeCtrl.uninit();
            mTimeCtrl = null;
        }
    }

    /**
     * Cleanup runs before the superclass handles removal, while mApplication and mLauncherView are
     * still reachable.
     */
    @Override
    public void onLayoutRemoved() {
        clear();
        super.onLayoutRemoved();
    }

    @Override
    public void onLayoutInflated(View view, int widgetId, Intent backIntent) {
        super.onLayoutInflated(view, widgetId, backIntent);

        // The default name is set before the time control is created, so a current location time
        // control can use it.
        String defaultCurName = this.mResContext.getResources().getString(R.string.current_location);
        LocationUtil.setDefaultLocName(defaultCurName);

        // For click listener event
        this.mOnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    mHtcAnalogClock.animateClickFeedback();
                } catch (ActivityNotFoundException e) {
                    if (mApplication != null) {
                        Toast.makeText(mApplication, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        // A long press is passed to the host activity with the root view, so the host handles it
        // as a long press on the whole widget; it returns false when the view or host is missing.
        this.mOnLongClickListener = new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return mLauncherView != null && mHostActivity != null ? ((View.OnLongClickListener) mHostActivity)
                        .onLongClick(mLauncherView) : false;
            }
        };
        // Must be set before initView, which finds every child view through it.
        this.mLauncherView = view;
        
        Resources r = view.getResources();
        // Loaded before initView because initView ends in setData, which reads both arrays.
        mDaysOfWeek = r.getTextArray(R.array.days_of_week_capital);
        mMonth = r.getTextArray(R.array.month_of_year);

        this.initCity(backIntent);
        this.initView();
        this.initClock();
        mIsInitial = true;
        MyLog.i("mygod mCityCode:" + mCityCode);
        // The time control is created later from the handler (WHAT_ON_INIT), after initCity has set
        // mCityCode and mUseCurrentLocation and after initView has found mHtcAnalogClock, which
        // the time listener calls.
        this.mHandler.sendEmptyMessage(Constants.WHAT_ON_INIT);
    }

    /**
     * Reapplies the time zone and redraws the hands; the guard skips the first inflate, when
     * initView calls it before mIsInitial is set.
     */
    public void resume() {
        if (mIsInitial) {
            this.setTimeZone(mTimeZoneStr);
            mHtcAnalogClock.onTimeChanged();
        }
    }

    public int getNotifyType() {
        return 20;
    }

    /**
     * Any pending resume is dropped first so that a late resume cannot restart the clock after
     * this pause.
     */
    @Override
    public void onNotifyWidgetPause(int notifyCause) {
        this.mUiHandler.removeMessages(Constants.MSG_ON_RESUME);
        if (notifyCause == 30) {
            // Cause 30 delays the pause by 2000 ms through message WHAT_IS_PAUSED, which
            // handleMessage case 1 cancels if a resume arrives first. Any pending resume
            // (MSG_ON_RESUME) was removed above so it cannot undo this pause.
            mHandler.sendEmptyMessageDelayed(Constants.WHAT_IS_PAUSED, 2000);
        } else {
            // Causes other than 30 pause the clock at once, with no delay to cancel.
            mHtcAnalogClock.setPause(true);
        }
    }

    /**
     * Runs on the widget handler, which the time control also receives.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Message 1 cancels a delayed pause still pending and posts MSG_ON_RESUME to the UI
            // handler 1000 ms later, passing arg1 and arg2 on; handleUiMessage reads arg1.
            case 1:
                this.mHandler.removeMessages(Constants.WHAT_IS_PAUSED);
                this.mUiHandler.sendMessageDelayed(this.mUiHandler.obtainMessage(Constants.MSG_ON_RESUME, msg.arg1,
                        msg.arg2), 1000);
                break;
            case Constants.WHAT_IS_PAUSED:
                mHtcAnalogClock.setPause(true);
                break;
            case Constants.WHAT_ON_INIT:
                this.initTimeCtrl();
                break;
           // The favorite copy runs on a new thread, keeping file work off the handler thread.
           case Constants.MY_FAVORITE_COPY: {
                CopyProcess newThread = new CopyProcess();
                newThread.start();
            }
         break;
        }
    }

    public void handleUiMessage(Message msg) {
        switch (msg.what) {
        case Constants.MSG_ON_RESUME:
            // Acts only on a paused clock, so a resume that arrives while running changes nothing.
            if (mHtcAnalogClock.isPaused()) {
                // A customization that arrived while paused is applied now, before the clock
                // restarts.
                if  (m_bCustomizeChanged) {
                    m_bCustomizeChanged = false;
                    resetLayout();
                }
                // arg1 of 30, the same cause that delays the pause, restarts the clock with
                // startAnimation; any other value only clears the pause.
                if (msg.arg1 == 30) {
                    mHtcAnalogClock.startAnimation();
                } else {
                    mHtcAnalogClock.setPause(false);
                }
            }
            break;
        case Constants.KEY_INVALIDATE_NOW:
            mHtcAnalogClock.invalidate();
            break;
        // While running the layout is rebuilt at once and the flag cleared; while paused the flag
        // set by the receiver stays, so MSG_ON_RESUME rebuilds later.
        case Constants.WHAT_ON_CUSTOMIZE_CHANGED:
            if  (!mHtcAnalogClock.isPaused()) {        
                m_bCustomizeChanged = false;
                resetLayout();
            }
            break;
        }
    }

    // LAUNCH WorldClock APK
    public void launchWorldClock() {
        MyUtil.launchWorldClockAp(this.mHostActivity);
    }

    /**
     * Copies date, weekday, dial and AM/PM state from the clock calendar and hour into the views.
     * mDaysOfWeek is indexed directly with Calendar.DAY_OF_WEEK values 1 to 7, so entry 0 is never
     * read.
     */
    protected void setData() {
        int dayOfWeek = mHtcAnalogClock.mCalendar.get(Calendar.DAY_OF_WEEK);
        int day = mHtcAnalogClock.mCalendar.get(Calendar.DATE);
        mWeek = mDaysOfWeek[dayOfWeek].toString();
        Resources res = mResContext.getResources();
        // Date type 2 shows only the day number, for example "13"; any other type formats the date
        // with the month names.
        if (mDatetype == 2) {
            mDay = Integer.toString(day);
        } else {
            mDay = MyTimeUtil.getDateString(mMonth, mHtcAnalogClock.mCalendar);
        }
        // Hours 0 to 5 and 18 to 23 count as night; for example hour 18.5 truncates to 18 and
        // shows the night dial, and 12.0 shows the day dial. Text colors change together with the
        // dial.
        if ((int) mHtcAnalogClock.mHour < 6 || (int) mHtcAnalogClock.mHour >= 18) {
        	if (mClockRes != mClockNight) {
                    mClockRes = mClockNight;
                    mClockImageView.setImageDrawable(new BitmapDrawable(res, mClockRes));
                    mDateTextView.setTextColor(mTextColorNight);
                    mWeekTextView.setTextColor(mTextColorNight);
        	}
        } else {
        	if (mClockRes != mClockDay) {
                    mClockRes = mClockDay;
                    mClockImageView.setImageDrawable(new BitmapDrawable(res, mClockRes));
                    mDateTextView.setTextColor(mTextColorDay);
                    mWeekTextView.setTextColor(mTextColorDay);
                }
        }
        // Use hour to calculate the am pm image index directly
        if (mAmPmImageView.getVisibility() == View.VISIBLE) {
            // hour / 6 truncated maps 0-5.99 to 0, 6-11.99 to 1, 12-17.99 to 2 and 18-23.99 to 3;
            // for example 14.5 / 6 = 2.41 gives 2, the PM day image. The visibility guard keeps
            // the array from being read when initView did not build it.
            Bitmap tmpBmp = mAmPm[(int) (mHtcAnalogClock.mHour / 6)];
            if (tmpBmp != mAmPmRes) {
                mAmPmRes = tmpBmp;
                mAmPmImageView.setImageDrawable(new BitmapDrawable(res, mAmPmRes));
            }
        }
        if (mDateTextView.getVisibility() == View.VISIBLE) {
            // Text is set only when it differs, which avoids relayout on every update.
            if (!mDateTextView.getText().toString().equals(mDay))
                mDateTextView.setText(mDay);
        }
        if (mWeekTextView.getVisibility() == View.VISIBLE) {
            if (!mWeekTextView.getText().toString().equals(mWeek))
                mWeekTextView.setText(mWeek);
        }
    }

    /*
     *  Copies the favorite layout properties on a background thread.
     */
    private class CopyProcess extends Thread {
        /**
         * Started by MY_FAVORITE_COPY; it does nothing until initView has created mLayoutProps.
         */
        public CopyProcess() {
        }

        @Override
        public void run() {
            if (mLayoutProps != null)
                mLayoutProps.copyFavorite(mSubfolder);
        }
    }

    /**
     * Registers the customize receiver once; the null check prevents a second registration, and
     * clear() unregisters it and resets the field.
     */
    public void initClock() {
        if (mIntentReceiver == null) {
            mIntentReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // The flag lets a paused widget rebuild its layout on resume;
                    // WHAT_ON_CUSTOMIZE_CHANGED rebuilds it at once when not paused.
                    mUiHandler.sendEmptyMessage(Constants.WHAT_ON_CUSTOMIZE_CHANGED);
                    // The flag is set after the message is posted, but the UI handler reads it
                    // later, so it is already true whichever branch handles the message.
                    m_bCustomizeChanged = true;
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.htc.widget.clockwidget.intent.action.CUSTOMIZE_FINISHED");
            mApplication.registerReceiver(mIntentReceiver, filter);
        }
    }

    public HostActivity getHostActivity() {
        return this.mHostActivity;
    }

    public LayoutProperties getLayoutProps() {
        return this.mLayoutProps;
    }

    /**
     * Set city name to view mCityNameView
     */

    protected void setCityName(String cityname_str) {

        // A null name hides the label, and so does a disabled city label whatever the name.
        MyLog.i("setCityName~ cityname_str:" + cityname_str);

        if (mBShowCityLabel) {
            if (mCityNameView != null) {
                if (cityname_str != null) {
                    mCityNameView.setText(cityname_str);
                    mCityNameView.setVisibility(View.VISIBLE);
                } else {
                    mCityNameView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            mCityNameView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called when the time zone changes: shows the control's city and stores its zone ID, then
     * applies it to the clock so a later resume reapplies the same zone.
     */
    protected void updateCityName() {
        if (mTimeCtrl != null) {
            setCityName(mTimeCtrl.getTimeZoneCity());
            this.mTimeZoneStr = mTimeCtrl.getCalendar().getTimeZone().getID();
            this.setTimeZone(mTimeZoneStr);
        }
    }

    protected AbstractWidgetView.WidgetUiHandler getUiHandler() {
        return mUiHandler;
    }

    @Override
    protected void onLandscape() {
        resetLayout();
    }

    @Override
    protected void onPortrait() {
        resetLayout();
    }

    /**
     * Drops every child of the root and inflates the item layout into it, so the new orientation
     * or customization gets fresh views. initView then finds them again, reapplies all properties
     * and reattaches the listeners.
     */
    public void resetLayout() {
        if (mLauncherView instanceof ViewGroup) {
            ViewGroup viewGp = (ViewGroup) mLauncherView;
            viewGp.removeAllViewsInLayout();
            View.inflate(viewGp.getContext(), R.layout.analog_clockadjitem, viewGp);
        }
        initView();
    }

    /**
     * Reads every layout value from LayoutProperties and wires the freshly found views. It ends by
     * starting the clock and refreshing its data, so every view must be set before setData runs.
     */
    private void initView() {
        int screenOrientation = this.mLauncherView.getResources().getConfiguration().orientation;
        // Created once; later calls only change the orientation, and initProps reloads the values
        // for it.
        if (mLayoutProps == null)
            mLayoutProps = new LayoutProperties(mfolderId, mSubfolder, screenOrientation);
        else
            mLayoutProps.setOrientation(screenOrientation);

        mLayoutProps.initProps();

        mTextSize = mLayoutProps.getTextSize();

        // Initial city name text view
        mCityNameView = (TextView) this.mLauncherView.findViewById(R.id.city_name);
        mCityNameView.setClickable(true);
        // For city name click listener
        mCityNameView.setOnClickListener(mOnClickListener);
        mCityNameView.setOnLongClickListener(mOnLongClickListener);
        // Null on the first inflate because the time control is only created later by message
        // WHAT_ON_INIT.
        if (mTimeCtrl != null) {
            setCityName(mTimeCtrl.getTimeZoneCity());
            this.mTimeZoneStr = mTimeCtrl.getCalendar().getTimeZone().getID();
        }

        mClockImageView = (ImageView) this.mLauncherView.findViewById(R.id.clock_dial);
        mClockDay = mLayoutProps.clockDay();
        // Only the night dial is loaded by image name; the day dial has its own getter.
        mClockNight = mLayoutProps.loadImg("clock.night");

        mAmPmImageView = (ImageView) this.mLauncherView.findViewById(R.id.ampm);
        int ampmMarginLeft = mLayoutProps.getAmPmLeftMargin();
        // A negative left margin means the layout has no AM/PM image: it is hidden and the bitmap
        // array is left as it was.
        if (ampmMarginLeft >= 0) {
            int ampmMarginTop = mLayoutProps.getAmPmTopMargin();
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.setMargins(ampmMarginLeft, ampmMarginTop, 0, 0);
            mAmPmImageView.setLayoutParams(rlp);

            mAmPm = new Bitmap[4];
            mAmPm[0] = mLayoutProps.getAmNight();
            mAmPm[1] = mLayoutProps.getAmDay();
            mAmPm[2] = mLayoutProps.getPmDay();
            mAmPm[3] = mLayoutProps.getPmNight();
        } else
            mAmPmImageView.setVisibility(View.INVISIBLE);

        mDateTextView = (TextView) this.mLauncherView.findViewById(R.id.date);
        mDateTextView.setText("");
        int dateMarginLeft = mLayoutProps.getDateMarginLeft();
        int dateMarginRight = mLayoutProps.getDateMarginRight();
        // The date is hidden only when both margins are negative. A positive right margin wins and
        // aligns the date to the right edge, for example a right margin of 12 gives 12 from the
        // right; otherwise the left margin is used.
        if ((dateMarginLeft < 0) && (dateMarginRight < 0)) {
            mDateTextView.setVisibility(View.INVISIBLE);
        } else {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (dateMarginRight > 0) {
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rlp.setMargins(0, mLayoutProps.getDateMarginTop(), dateMarginRight, 0);
            } else
                rlp.setMargins(dateMarginLeft, mLayoutProps.getDateMarginTop(), 0, 0);
            mDateTextView.setLayoutParams(rlp);
            mDateTextView.setShadowLayer(mLayoutProps.getTextShadowRadius(), mLayoutProps.getTextShadowDx(),
                    mLayoutProps.getTextShadowDy(), mLayoutProps.getTextShadowColor());
            mDateTextView.setTextSize(mTextSize);
            // The colors are read in both the date and weekday branches, so they are set when
            // either view is shown; the date type is read only here.
            mTextColorDay = mLayoutProps.getTextColor();
            mTextColorNight = mLayoutProps.getTextColorNight();
            mDatetype = mLayoutProps.getDateType();
        }
        // week_day
        mWeekTextView = (TextView) this.mLauncherView.findViewById(R.id.week_day);
        mWeekTextView.setText("");
        if (mLayoutProps.getWeekDayMarginLeft() < 0) {
            mWeekTextView.setVisibility(View.INVISIBLE);
        } else {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.setMargins(mLayoutProps.getWeekDayMarginLeft(), mLayoutProps.getWeekDayMarginTop(), 0, 0);
            mWeekTextView.setLayoutParams(rlp);
            mWeekTextView.setShadowLayer(mLayoutProps.getTextShadowRadius(), mLayoutProps.getTextShadowDx(),
                    mLayoutProps.getTextShadowDy(), mLayoutProps.getTextShadowColor());
            mWeekTextView.setTextSize(mTextSize);
            mTextColorDay = mLayoutProps.getTextColor();
            mTextColorNight = mLayoutProps.getTextColorNight();
        }

        mHtcAnalogClock = (HtcAnalogClockAdj) this.mLauncherView.findViewById(R.id.analog_clock);
        // On the first inflate mTimeZoneStr is still null, so the clock follows the system zone
        // until the time control reports its city.
        this.setTimeZone(mTimeZoneStr);
        mHtcAnalogClock.setAnimationFeedback(false, this);
        mHtcAnalogClock.startTick();
        mHtcAnalogClock.setImgRes();
        // Needs the clock, the views, the bitmaps and the colors set above.
        setData();
        View v = this.mLauncherView.findViewById(R.id.HitArea1);
        if (v != null) {

            v.setClickable(true);
            v.setOnClickListener(mOnClickListener);
            v.setOnLongClickListener(mOnLongClickListener);
        }
        v = this.mLauncherView.findViewById(R.id.HitArea2);
        if (v != null) {
            v.setClickable(true);
            v.setOnClickListener(mOnClickListener);
            v.setOnLongClickListener(mOnLongClickListener);
        }
      
        // Skipped on the first inflate by the mIsInitial guard; on a rebuild it reapplies the zone
        // and redraws.
        this.resume();
        this.skinApply();
    }

    /**
     * With a back intent, a new configuration is read from its extras and stored through mHost,
     * with folder id 1 mapped to the system customization directory and any other id, including
     * the -1 default, to the app data directory. Without it, the stored properties are loaded and
     * any directory other than the system one gives folder id 2. A missing or empty show flag
     * defaults to true.
     */
    private void initCity(Intent backIntent) {
        String cityCode = null;
        boolean bShowCityLabel = true;
        if (backIntent != null) {
            this.mfolderId = backIntent.getIntExtra("parent folder id", -1);
            this.mSubfolder = backIntent.getStringExtra("folder");

            cityCode = backIntent.getStringExtra("code_");
            bShowCityLabel = backIntent.getBooleanExtra("show_", true);

            Properties props = new Properties();
            try {
                if (cityCode != null)
                    props.setProperty("code_", cityCode);
                props.setProperty("show_", Boolean.toString(bShowCityLabel));
				if (this.mfolderId == 1) {
					props.setProperty("cus_dir", "/system/etc/clockwidget");
				}
				else {
					props.setProperty("cus_dir", "/data/data/com.htc.widget.clockwidget/clockwidget");
				}
                props.setProperty("folder", this.mSubfolder);
                mHost.store(props);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Properties props = mHost.load();
            if (props != null) {
                cityCode = props.getProperty("code_");
                String StrIsDisplayCityName = props.getProperty("show_");
                if (StrIsDisplayCityName != null && StrIsDisplayCityName.length() > 0) {
                    bShowCityLabel = Boolean.parseBoolean(StrIsDisplayCityName);
                } else {
                    bShowCityLabel = true;
                }
                String tmp = props.getProperty("cus_dir");
                this.mfolderId = 2;
                if (tmp != null)
	                if (tmp.equals("/system/etc/clockwidget")) {
	                    this.mfolderId = 1;
	                }
                this.mSubfolder = props.getProperty("folder");
            }
        }
        mCityCode = cityCode;
        // A missing city code or "Current City" means the current location is used
        mUseCurrentLocation = ((cityCode != null && "Current City".equals(cityCode)) || cityCode == null);
        mBShowCityLabel = bShowCityLabel;
        MyLog.i("44adj initCity~ mBShowCityLabel:" + mBShowCityLabel);
        MyLog.i("44adj initCity~ mUseCurrentLocation:" + mUseCurrentLocation);
        MyLog.i("44adj initCity~ cityCode:" + cityCode);
    }

    /* initiation */
    private void initTimeCtrl() {
        if (this.mTimeCtrl == null) {
            this.mTimeListener = new MyTimeListener();
            if (mUseCurrentLocation) {
                this.mTimeCtrl = new CurLocationTimeCtrl();
            } else {
                this.mTimeCtrl = new TimeCtrl();
            }
            this.mTimeCtrl.init(this.mResContext, this.mTimeListener, 0, this.mHandler, mCityCode);
        }
    }

    public Context getContext() {
        return this.mResContext;
    }

    /**
     * Applies the current time zone to the analog clock
     */
    private void setTimeZone(String timezone) {
        this.mHtcAnalogClock.setTimeZone(this.mTimeZoneStr);
        if (this.mTimeZoneStr == null) {
            this.mHtcAnalogClock.setListenSysTimeZone(true);
        } else {
            this.mHtcAnalogClock.setListenSysTimeZone(false);
        }
    }

    /**
     * Gives the city label the skin's common label background, with the bundled drawable passed as
     * the fallback resource.
     */
    public void skinApply()
    {
        if (this.mLauncherView != null) {
            final View cityLabel = this.mLauncherView.findViewById(R.id.city_name);
            if (cityLabel != null) {
                cityLabel.setBackgroundDrawable(MySkinUtil.getDrawable(this.mResContext, "common_label", R.drawable.my_common_label));
            }    
        }
    }

    /**
     * Forwards time control callbacks: a time change redraws the clock if it exists, and a zone
     * change updates the city label and zone; the other callbacks do nothing.
     */
    private class MyTimeListener implements TimeCtrl.OnTimeListener {
        public void onFormatChanged() {
        }

        public void onTimeChanged() {
            if (mHtcAnalogClock != null)
                mHtcAnalogClock.onTimeChanged();
        }

        public void onTimeZoneChanged() {
            updateCityName();
        }

        public void onMinute() {

        }

        public void onSecond() {
        }
    }
}
