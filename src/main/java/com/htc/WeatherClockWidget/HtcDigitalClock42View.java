/*
 * Draws a flip-style digital clock from per-digit images and keeps it in step with the system
 * clock. initView inflates the clock layout and builds DigitalViews groups for the front, upper,
 * lower and next hour and minute images, which are filled from lazily cached digit and AM/PM
 * drawables. init registers a receiver for minute ticks, clock changes and time zone changes. Each
 * unpaused tick either posts a message to the weather view or calls onTimeChanged, which reads a
 * Calendar, converts the hour to 12- or 24-hour form and sets the digits and date text.
 * applyRotation chains 3D rotations and mask slides to flip changed digits. clear unregisters the
 * receiver and drops the views.
 */
package com.htc.WeatherClockWidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.widget.clockwidget.Constants;
import com.htc.widget.clockwidget.R;
import com.htc.widget.clockwidget.Rotate3dAnimation;
import com.htc.widget.clockwidget.util.MyLog;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimeZone;

public class HtcDigitalClock42View extends FrameLayout {

    /**
     * Diagnostic text about time zone state, built by recordLog and printed by printLog; it is
     * created lazily and only while MyLog reports debug logging on.
     */
    private StringBuffer mTimeZoneChangedLog;
    private int mLogCount;

    private final String[] DateFormats = new String[] {"MM-dd-yyyy", "dd-MM-yyyy", "MMM dd, yyyy",
            "dd-MMM-yyyy", "yyyy-MM-dd", "EE, MMM dd, yyyy"};
    private final String[] ClockFormats = new String[] {"EE, MM-dd", "EE, dd-MM", "EE, MMM dd",
            "EE, dd-MMM", "EE, MM-dd", "EE, MMM dd"};
    public final boolean mUseAnimation = false;
    private final int ANIMATION_DURATION = 700;
    private final int ANIMATION_HOUR_COUNT = 1 ;
    private final int ANIMATION_MINUTE_COUNT = 2 ;	

    private View mMyView = null;
    //layer 3th
    private DigitalViews mDigital_Hour = null;
    /**
     * The front hour and minute groups show the settled time; the up, next and down groups below
     * supply the faces that applyRotation turns during a flip.
     */
    private DigitalViews mDigital_Minute;

    /**
     * During an hour flip the up group holds the old hour, while the down and next groups hold the
     * new one.
     */
    private DigitalViews mDigital_Hour_up;
    private DigitalViews mDigital_Hour_next;
    private DigitalViews mDigital_Hour_down;

    private DigitalViews mDigital_Minute_up;
    private DigitalViews mDigital_Minute_next;
    private DigitalViews mDigital_Minute_down;

    // layer 2th
    private ViewGroup mLeftUpContainer;
    /**
     * Left containers carry the hour flip and right containers the minute flip: the up container
     * turns away first, then the down container turns in.
     */
    private ViewGroup mLeftDownContainer;
    private ViewGroup mLeftUpNext;

    /**
     * Masks slid down by a TranslateAnimation while a flip runs; their fill-after state is cleared
     * when the minute flip ends.
     */
    private View	  mHourMask;
    private View		mMinMask;

    private ViewGroup mRightUpContainer;
    private ViewGroup mRightDownContainer;
    private ViewGroup mRightUpNext;

    // for number drawable
    private Drawable[] mNumbers;
    // for ampm
    private Drawable[] mAmPm;

    /**
     * Created once by initView on the calling thread and discarded by clear, so initView must run
     * again afterwards to get a new one.
     */
    private Handler mUiHandler;
    private boolean mFlipAnimePrepared = false;
    /**
     * Starts true, so ticks that arrive before initView are ignored; initView, setPause(false) and
     * startAnimation() clear it, and clear sets it again.
     */
    private boolean mPaused = true;
    

    /**
     * Replaced on every updateCurrentTime and by setTimeZone; setData formats the date text from
     * it, and it stays null until one of those runs.
     */
    private Calendar mCalendar;
    private TextView mDigital_Data;
    /**
     * The hour is 1 to 12 in 12-hour mode and 0 to 23 in 24-hour mode; the old values keep the
     * previous reading so changes can be detected.
     */
    private int mMinutes = 0;
    private int mHour = 0;
    private int mOldHour = 0;
    private int mOldMinutes = 0;
    private View	mParentView;
    /**
     * Number of single-minute steps one minute flip plays; onTimeChanged resets it to 1 and the
     * repeat listener counts it down.
     */
    private int mMinuteFlipCount;				// the real count number
    /**
     * Set only by setTimeZone; getCalendarNow reads it only while zone broadcasts are not being
     * followed.
     */
    private TimeZone tz;
    private WeatherClockWidgetView mWeatherClockWidgetView = null;
    public boolean mReceiverRegistered = false;
    private BroadcastReceiver mIntentReceiver = null;
    /**
     * When true, zone broadcasts update tz and getCalendarNow uses the device's default zone; when
     * false, the clock stays on tz.
     */
    private boolean mBListenTimeZoneChanged = true;
    
    /**
     * Pattern for the date text; updateDateFormat replaces it only with a non-empty system value.
     */
    private String mDateFormat = "EE, MM-dd";
    /**
     * Cached so that each tick avoids a settings query; it stays false, meaning 12-hour display,
     * until update24HourFormat runs.
     */
    private boolean mB24hourFormat = false;
    private boolean mBUpdateFormat = false;
    /**
     * Cached result of isTimeAutoState, refreshed only by checkSystemAutoSynTimezone.
     */
    private boolean m_bAutoSyn = true;  //is system auto synchronize timezone
    private TelephonyManager m_telephonyManager = null;
    

    /**
     * Each constructor preloads the digit and AM/PM drawables, so setValue can assign images as
     * soon as the layout exists.
     */
    public HtcDigitalClock42View(Context context)
    {
        super(context);
        initDrawables(context);
    }

    public HtcDigitalClock42View(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initDrawables(context);
    }

    public HtcDigitalClock42View(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initDrawables(context);
    }

    void initDrawables(Context context)
    {
        Resources r = context.getResources();
        initDrawables(r);
    }

    /**
     * Both arrays are created fresh, so every slot is filled through its getter, which is the same
     * path that reloads a slot lazily after unloadDrawable. mAmPm must be assigned before its loop
     * because getAmPmDrawable reads it.
     */
    void initDrawables(Resources r)
    {
        mAmPm = new Drawable[2];
        for (int i = 0; i < mAmPm.length; i++) {
            if (null == mAmPm[i]) {
                mAmPm[i] = getAmPmDrawable(r, i);
            }
        }

        mNumbers = new Drawable[10];
        for (int i = 0; i < mNumbers.length; i++) {
            if (null == mNumbers[i]) {
                mNumbers[i] = getNumberDrawable(r, i);
            }
        }
    }

    /**
     * Nulls the cached drawables but keeps the arrays, so later getter calls reload each image on
     * demand, as resetLayout relies on.
     */
    public void unloadDrawable() {
        for (int i = 0; i < mNumbers.length; i++) {
            mNumbers[i] = null;
        }

        for (int i = 0; i < mAmPm.length; i++) {
            mAmPm[i] = null;
        }
    }

    /**
     * Valid numbers are 0 to 9, the size of the cache; any other index throws
     * ArrayIndexOutOfBoundsException before a load is attempted.
     */
    public Drawable getNumberDrawable(Resources res, int number)
    {
        if (null == mNumbers[number]) {
            mNumbers[number] = loadNumberDrawable(res, number);
        }
        return mNumbers[number];
    }

    /**
     * Maps 0 to 9 onto the flip digit resources; any other number leaves the result null and logs
     * an error.
     */
    public Drawable loadNumberDrawable(Resources res, int number)
    {
        Drawable drawable = null;
        switch ( number )
        {
            case 0:
                drawable = loadDrawable(res, R.drawable.flip_0);
                break;
            case 1:
                drawable = loadDrawable(res, R.drawable.flip_1);
                break;
            case 2:
                drawable = loadDrawable(res ,R.drawable.flip_2);
                break;
            case 3:
                drawable = loadDrawable(res, R.drawable.flip_3);
                break;
            case 4:
                drawable = loadDrawable(res, R.drawable.flip_4);
                break;
            case 5:
                drawable = loadDrawable(res, R.drawable.flip_5);
                break;
            case 6:
                drawable = loadDrawable(res, R.drawable.flip_6);
                break;
            case 7:
                drawable = loadDrawable(res, R.drawable.flip_7);
                break;
            case 8:
                drawable = loadDrawable(res, R.drawable.flip_8);
                break;
            case 9:
                drawable = loadDrawable(res, R.drawable.flip_9);
                break;
        }

        if (null == drawable) {
            MyLog.e("loadNumberDrawable~ can't find res, number:" + number);
        }
        return drawable;
    }
    /**
     * Index 0 loads the AM image and 1 the PM image, matching Calendar.AM and Calendar.PM, so
     * updateCurrentTime passes Calendar.AM_PM straight through; other values return null without a
     * log.
     */
    public Drawable loadAmPmDrawable(Resources res, int ampm)
    {
        Drawable drawable = null;
        switch ( ampm )
        {
            case 0:
                drawable = loadDrawable(res, R.drawable.flip_am);
                break;
            case 1:
                drawable = loadDrawable(res, R.drawable.flip_pm);
                break;
        }
        return drawable;
    }

    /**
     * Every digit and AM/PM image passes through here and has dithering turned off.
     */
    private Drawable loadDrawable(Resources res, int resId) {
        Drawable drawable = res.getDrawable(resId);
        if (drawable != null) {
            drawable.setDither(false);
        }
        return drawable;
    }

    /**
     * Same lazy pattern as getNumberDrawable, with index 0 or 1.
     */
    public Drawable getAmPmDrawable(Resources res, int ampm)
    {
        if (null == mAmPm[ampm]) {
            mAmPm[ampm] = loadAmPmDrawable(res, ampm);
        }
        return mAmPm[ampm];
    }

    /**
     * Rebuilds the clock: the drawable caches are emptied, and nulling mMyView makes loadView
     * inflate again. The date view is then looked up in mParentView, so initView with a parent
     * must have run first, and the time is redrawn.
     */
    public void resetLayout() 
    {
        MyLog.i("resetLayout~");

        unloadDrawable();
        mMyView = null;
        loadView();
        
        mDigital_Data = (TextView) mParentView.findViewById(R.id.week_day);
        
        onTimeChanged(false);
    }

    public void init()
    {
        // The flag makes repeated calls register only one receiver; mContext is the context field
        // inherited from View.
        if (!mReceiverRegistered) {
            mIntentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    MyLog.i("weatherClock onReceive~ action:" + intent.getAction() + " mPaused:" + mPaused);
                    
                    if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                    	MyLog.i("receive ACTION_TIMEZONE_CHANGED mBListenTimeZoneChanged:" + mBListenTimeZoneChanged);
                        if (mBListenTimeZoneChanged) {
                        	// The zone id comes from the broadcast's "time-zone" extra;
                        	// setTimeZone falls back to the default zone when it is null or empty.
                        	String changeTz = intent.getStringExtra("time-zone");
                        	setTimeZone(changeTz);
                        }                   	
                    }

                    MyLog.e("weatherClock onReceive~ mUseAnimation:" + mUseAnimation);
                    if (mFlipAnimePrepared) {
                        if (mUiHandler != null) {
                            mUiHandler.post(new Runnable() {
                                public void run() {
                                    prepareAnimation();
                                }
                            });
                        } else {
                            MyLog.e("weatherClock onReceive~ mUiHandler is null");
                        }
                    }

                    // While paused, ticks are ignored; a later setPause(false) refreshes the time.
                    // Unpaused ticks go to the weather view when initView was given one; the
                    // social clock's flip clock, which has none, redraws itself.
                    if (!mPaused) {
                        if (mWeatherClockWidgetView != null) {
                            mWeatherClockWidgetView.sendUiMessageDelayed(Constants.WHAT_TIME_CHANGED, 0L);
                        } else {
                            onTimeChanged();
                        }
                    }
                }
            };

            // ACTION_TIME_TICK arrives each minute, ACTION_TIME_CHANGED when the clock is set and
            // ACTION_TIMEZONE_CHANGED when the zone switches; all three share one receiver.
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
            mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            mContext.registerReceiver(mIntentReceiver, mIntentFilter);
            mReceiverRegistered = true;
        }
    }

    /** The social clock's form: the receiver runs on the main thread, so no handler is needed. */
    public void init(Handler handler) {
        init();
    }

    /**
     * Undoes init; a NullPointerException from unregistering is swallowed, and the flag is reset
     * so that init can register again later.
     */
    public void deInit() {
        if(mReceiverRegistered) {
            try {
                mContext.unregisterReceiver(mIntentReceiver);
            }catch(NullPointerException e) {
                e.getStackTrace();
            }
            mIntentReceiver = null;
            mReceiverRegistered = false;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        MyLog.i("onAttachedToWindow~");
    }

    public void initView(View parent, WeatherClockWidgetView widgetView) {

        // The parent and optional weather view are stored before initView so the receiver knows
        // where to send ticks; the date text view is found in the parent rather than in this view.
        mParentView = parent;
        mWeatherClockWidgetView = widgetView;
        initView();
        
        mDigital_Data = (TextView) parent.findViewById(R.id.week_day);
    }

    /** The social clock's form, with no weather view. */
    public void initView(View parent) {
        initView(parent, null);
    }

    /**
     * Inflates the layout if needed, creates the handler once and unpauses. It redraws at once
     * only if mCalendar already exists; otherwise the first tick or setPause(false) draws the
     * time.
     */
    void initView()
    {
        MyLog.i("initView~");

        loadView();
        if (null == mUiHandler) {
            mUiHandler  = new Handler();
        }

        mPaused = false;
        if (null != mCalendar) {
            onTimeChanged(false);
        }
    }

    void loadView()
    {		
        // Inflation happens once per mMyView lifetime. removeAllViews runs first so that inflating
        // again after clear or resetLayout does not stack a second copy. inflate with attachToRoot
        // set adds the layout to this view, which lets findViewById on this view find its ids.
        if (null == mMyView) {
            removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(mContext);

            mMyView = inflater.inflate(R.layout.digital_clock42, this, true);

            // layer 3th
            mDigital_Hour = new DigitalViews(this, R.id.digital_hour_tens, R.id.digital_hour_units,
                    R.id.digital_hour_center, R.id.digital_am_pm);
            // An id of 0 is passed for parts a group lacks, and the code relies on the lookup then
            // returning null; minute groups therefore have no centre image and always show two
            // digits.
            mDigital_Minute = new DigitalViews(this, R.id.digital_minute_tens, R.id.digital_minute_units,
                    0, 0);

            mDigital_Hour_up = new DigitalViews(this, R.id.digital_hour_tens_up, R.id.digital_hour_units_up,
                    R.id.digital_hour_center_up, 0);
            mDigital_Hour_down = new DigitalViews(this, R.id.digital_hour_tens_down, R.id.digital_hour_units_down,
                    R.id.digital_hour_center_down, R.id.digital_am_pm_down);
            mDigital_Hour_next = new DigitalViews(this, R.id.digital_hour_tens_up_next, R.id.digital_hour_units_up_next,
                    R.id.digital_hour_center_up_next, 0);
            mDigital_Minute_up = new DigitalViews(this, R.id.digital_minute_tens_up, R.id.digital_minute_units_up,
                    0, 0);

            mDigital_Minute_down = new DigitalViews(this, R.id.digital_minute_tens_down, R.id.digital_minute_units_down,
                    0, 0);

            mDigital_Minute_next = new DigitalViews(this, R.id.digital_minute_tens_up_next, R.id.digital_minute_units_up_next,
                    0, 0);

            // layer 2th
            mLeftUpContainer   = (ViewGroup) findViewById(R.id.LeftUpContainer);
            mLeftDownContainer = (ViewGroup) findViewById(R.id.LeftDownContainer);
            mLeftUpNext        = (ViewGroup) findViewById(R.id.LeftUpNext);
            mHourMask		   = findViewById(R.id.hourMask);
            mMinMask		   = findViewById(R.id.minMask);

            mRightUpContainer   = (ViewGroup) findViewById(R.id.RightUpContainer);
            mRightDownContainer = (ViewGroup) findViewById(R.id.RightDownContainer);
            mRightUpNext        = (ViewGroup) findViewById(R.id.RightUpNext);

            // set anti alias when scale image 
            mySetFilterBitmap(mLeftUpContainer, true);
            // Bitmap filtering is requested for all four flip containers, because their images are
            // scaled while they rotate.
            mySetFilterBitmap(mLeftDownContainer, true);
            mySetFilterBitmap(mRightUpContainer, true);
            mySetFilterBitmap(mRightDownContainer, true);

            // The two tab images are used directly, so the layout must contain both with
            // drawables; their dithering is turned off like the digits'.
            ImageView imagev = (ImageView) findViewById(R.id.LeftTab);
            imagev.getDrawable().setDither(false);
            imagev = (ImageView) findViewById(R.id.RightTab);
            imagev.getDrawable().setDither(false);
        }
    }
    
    /**** 
     * Turns bitmap filtering of the view's cache paint on or off through the
     * platform method getCachePatint, which may not exist.
     * @param view
     * @param bFilter
     */
    public void mySetFilterBitmap(ViewGroup view, boolean bFilter)
    {
        try
        {
            // The method is looked up by name with no parameters and returns the Paint used for
            // the view's cache. A missing method is only logged, other failures are printed, and
            // in both cases the view keeps its default paint.
            Class cls = view.getClass();
            Method MethodView = cls.getMethod("getCachePatint",(Class[])null);
            Paint p = (Paint)MethodView.invoke(view,(Object[])null);
            p.setFilterBitmap(bFilter);
        }
        catch (NoSuchMethodException nsme)
        {
            MyLog.e("mySetFilterBitmap~ no this function");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MyLog.i("onDetachedFromWindow~");
    }

    public void clear() {
        // Pauses and unregisters first so that no tick touches the views being removed; with
        // mMyView null, onTimeChanged returns early and the next loadView inflates again.
        mPaused = true;
        deInit();

        removeAllViews();
        mMyView = null;
        mUiHandler = null;
    }

    public void setData(){
        // Writes the date text for mCalendar using the cached pattern; nothing happens when no
        // date view was found.
        if(mDigital_Data != null) {
            String format = getDateFormat();
            if(format == null){
                format = ClockFormats[0];
            }            
            String text = DateFormat.format(format, mCalendar).toString();
            mDigital_Data.setText(text);
        }
    }

    void updateCurrentTime()
    {
        // The old values are saved before the new reading so that onTimeChanged can compare the
        // two afterwards.
        mOldHour = mHour;
        mOldMinutes = mMinutes;
        mCalendar = getCalendarNow();
        mMinutes = mCalendar.get(Calendar.MINUTE);
        // Calendar.HOUR runs from 0 to 11, so both display modes adjust it below.
        mHour = mCalendar.get(Calendar.HOUR);

        // In 24-hour mode a PM hour gets 12 added, so 3 PM becomes 15 and midnight stays 0; -1
        // hides the AM/PM images.
        if (is24HourFormat()) {
            if (mCalendar.get(Calendar.AM_PM) == Calendar.PM) {
                mHour += 12;
            }
            mDigital_Hour.setAmPm(-1);
            mDigital_Hour_down.setAmPm(-1);
        } else {
            // In 12-hour mode 0 becomes 12, so noon and midnight both show 12 and only the AM/PM
            // image tells them apart.
            if (mHour == 0) {
                mHour = 12;
            }
            // Both the front and the lower hour groups get the indicator, so it stays correct
            // while a flip shows the lower face.
            mDigital_Hour.setAmPm(mCalendar.get(Calendar.AM_PM));
            mDigital_Hour_down.setAmPm(mCalendar.get(Calendar.AM_PM));
        }
        setData();
    }

    public void clearAnimations() {
        clearAnimations(mHour, mMinutes);
    }

    public void clearAnimations(int hour, int mins) {
    }

    public void onTimeChanged() {
        onTimeChanged(true);
    }

    public void onTimeChanged(boolean bUseAnimation) {

        // Being paused only produces a warning; the redraw still runs.
        if(mPaused){
            MyLog.w("onTimeChanged~ mPaused is true");
        }

        // Before loadView has inflated the layout there are no digit views to draw on.
        if (null == mMyView) {
            MyLog.i("onTimeChanged~ out:mMyView");
            return;
        }

        // A null calendar is only warned about, because updateCurrentTime creates a new one.
        if (null == mCalendar) {
            MyLog.w("onTimeChanged mCalendar null");
        }

        updateCurrentTime();

        if ((mHour != mOldHour || mMinutes != mOldMinutes)){
            clearAnimations(mOldHour, mOldMinutes);
        }
        // Resets the flip chain to a single step, so the next minute flip plays one step.
        mMinuteFlipCount = 1;
        MyLog.i("onTimeChanged~ mHour:" + mHour + " mMinutes:" + mMinutes);
        mDigital_Hour.setValue(mHour);
        mDigital_Minute.setValue(mMinutes);

    }

    public void setTimeZone(String timezone) {

        // A null or empty id falls back to the device's default zone; TimeZone.getTimeZone returns
        // GMT for an id it does not know.
        if (timezone != null && timezone.length() > 0) {
            tz = TimeZone.getTimeZone(timezone);
            mCalendar = Calendar.getInstance(tz);
        } else {
            tz = TimeZone.getDefault();
            mCalendar = Calendar.getInstance();
        }

        MyLog.i("setTimeZone~ time zone id=" + tz.getID()); 

    }

    /**
     * Wraps the hour forward: in 24-hour mode 23 goes to 0, and in 12-hour mode 12 goes to 1, so 0
     * never appears in 12-hour mode.
     */
    private void increaseHour(){
    	mHour ++;
    	if(is24HourFormat()){
            mHour %= 24;
    	}else{
            if(mHour > 12){
            	mHour -= 12;
            }
    	}
    }

    /**
     * Steps the clock by one minute and flips it. For example, 10:02 becomes 10:03, and because 3
     * % 3 is 0 the hour also advances to 11; going from 59 to 0 advances the hour as well.
     */
    public void testAnimation(){
        clearAnimations();

        mOldHour = mHour;
        mOldMinutes = mMinutes;
        mMinutes++;
        mMinutes %= 60;
        if((mMinutes % 3) == 0){
            increaseHour();
        }

        applyRotation();
    }

    private void applyRotation(){

        float upCenterX = getResources().getDimension(R.dimen.container_up_width)/ 2;
        float upCenterY = getResources().getDimension(R.dimen.container_up_height);
        float tabMarginTop = getResources().getDimension(R.dimen.tab_up_margin_top);

        // The front digits show the old values while the flip faces turn, and they are updated by
        // the flip listeners.
        mDigital_Hour.setValue(mOldHour);
        mDigital_Minute.setValue(mOldMinutes);

        Interpolator i = new LinearInterpolator();
        // The mask slides vertically from -upCenterY + tabMarginTop to 4 pixels with x fixed;
        // fill-after keeps it at the end position until the masks are cleared.
        TranslateAnimation trans = new TranslateAnimation(0, 0, -upCenterY+tabMarginTop, 4);
        trans.setStartOffset(175L);
        trans.setDuration(300L);
        trans.setInterpolator(i);
        trans.setFillAfter(true);
        // Hour flip timing: the upper container turns over 0 to 350 ms, the lower container turns
        // in from 350 to 700 ms, and the mask slides from 175 to 475 ms. mOldHour is updated
        // afterwards so that a repeated call does not flip again.
        if(mOldHour != mHour){   

            mDigital_Hour_next.setValue(mHour);

            mDigital_Hour_up.setValue(mOldHour);
            mDigital_Hour_down.setValue(mHour);

            Rotate3dAnimation	rotation = new Rotate3dAnimation(0,-90, upCenterX, upCenterY,  310.0f, true);	  
            rotation.setDuration(350L);
            rotation.setFillAfter(false);
            rotation.setInterpolator(i);

            Rotate3dAnimation	rotation2 = new Rotate3dAnimation(90,0, upCenterX, 0,  310.0f,true);	
            rotation2.setStartOffset(350L);
            rotation2.setDuration(350L);
            rotation2.setFillAfter(true);
            rotation2.setInterpolator(i);

            mLeftUpNext.setVisibility(View.VISIBLE);
            mLeftUpContainer.startAnimation(rotation);
            mLeftDownContainer.startAnimation(rotation2);

            mHourMask.startAnimation(trans);

            mOldHour = mHour;
        }

        if(mOldMinutes != mMinutes){
        	int n_mins;
        	// The first minute shown is the number of flip steps back from the target: with a
        	// count of 1 it is mMinutes itself, and with a count of 3 at minute 0 it is (0 - 3 + 1
        	// + 60) % 60 = 58.
        	n_mins = ((mMinutes - mMinuteFlipCount +1)+60) % 60;
        	mDigital_Minute_next.setValue(n_mins);
    	
            mDigital_Minute_up.setValue(mOldMinutes);
            mDigital_Minute_down.setValue(n_mins);
            
            TranslateAnimation trans2 = new TranslateAnimation(0, 0, -upCenterY+tabMarginTop, 4);
            trans2.setStartOffset(87L);
            trans2.setDuration(125L);
            trans2.setInterpolator(i);
            trans2.setFillAfter(true);

            // Each minute step takes 350 ms: 175 ms for the upper half, then the lower half after
            // a 175 ms offset. The lower half repeats count - 1 times to play the remaining steps.
            Rotate3dAnimation	rotation = new Rotate3dAnimation(0,-90, upCenterX, upCenterY,  310.0f,true);	  
            rotation.setDuration(175L);
            rotation.setFillAfter(false);
            rotation.setInterpolator(i);
            rotation.setAnimationListener(new Animation.AnimationListener(){

                public void onAnimationEnd(Animation arg0) {
                	// When the upper half finishes, the lower face gets the minute for the current
                	// step count.
                	mDigital_Minute_down.setValue(((mMinutes - mMinuteFlipCount +1)+60) % 60);
                }

                public void onAnimationRepeat(Animation arg0) {
                }

                public void onAnimationStart(Animation arg0) {
                	// The front minute is held at the old value while the upper half turns.
                	mDigital_Minute.setValue(mOldMinutes);
                }

            });

            Rotate3dAnimation	rotation2 = new Rotate3dAnimation(90,0, upCenterX, 0,  310.0f,true);	
            rotation2.setStartOffset(175L);
            rotation2.setDuration(175L);
            rotation2.setFillAfter(true);
            rotation2.setInterpolator(i);
            // A count of 1 gives no repeats, so a single step is played.
            rotation2.setRepeatCount(mMinuteFlipCount-1);
            rotation2.setAnimationListener(new Animation.AnimationListener(){

                // After the last lower half, the fill-after offsets of both masks are dropped.
                public void onAnimationEnd(Animation arg0) {
                    mMinMask.clearAnimation();
                    mHourMask.clearAnimation();
                }

                public void onAnimationRepeat(Animation arg0) {
                	// Continuing the example above, the count drops to 2, giving an old minute of
                	// 58 and a next minute of 59; at a count of 1 it gives 59 and 0. Then the
                	// upper half and the mask restart for that step.
                	mMinuteFlipCount--;

                	mOldMinutes = ((mMinutes - mMinuteFlipCount) + 60) % 60;
                	int n_mins = (mOldMinutes + 1) % 60;
                	mDigital_Minute_next.setValue(n_mins);
                	
                	mDigital_Minute_up.setValue(mOldMinutes);
                    mRightUpContainer.startAnimation(rotation);
                    mMinMask.startAnimation(trans2);
                }

                public void onAnimationStart(Animation arg0) {
                }
            });

            // The next layer is made visible before the rotations start, so it shows behind the
            // turning face.
            mRightUpNext.setVisibility(View.VISIBLE);
            mRightUpContainer.startAnimation(rotation);
            mRightDownContainer.startAnimation(rotation2);
            mMinMask.startAnimation(trans2);
        }
    }

    public void setPause(boolean value){
        setPause(value, true);
    }

    /**
     * true stops tick redraws. false also redraws at once when bTimeChanged is set, and the
     * one-argument form always sets it.
     */
    public void setPause(boolean value , boolean bTimeChanged){
        MyLog.i("setPause~ mPaused:" + value);
        mPaused = value;
        if(!mPaused && bTimeChanged){
            onTimeChanged();
        }
    }

    public boolean isPaused(){
        return mPaused;
    }

    public void startAnimation() {
        startAnimation(false);
    }

    /**
     * Only sets the pause state; startAnimation() with no argument unpauses.
     */
    public void startAnimation(boolean bPause) {
        mPaused = bPause;
    }

    public void prepareAnimation() {
    }

    public boolean isPreparedFlip() {
        return mFlipAnimePrepared;
    }

    public TimeZone getTimeZone(){
    	return tz;
    }

    public void setListenTimeZoneChanged(boolean bListen) {
        mBListenTimeZoneChanged = bListen;
    }

    public boolean getListenTimeZoneChanged() {
        return mBListenTimeZoneChanged;
    }

    /**
     * One set of tens, units, centre and AM/PM images, resolved once against the root view.
     */
    private class DigitalViews {
        ImageView mTens;
        ImageView mUnits;
        ImageView mCenter;
        ImageView mAmPmView;

        DigitalViews(View root, int id_tens, int id_units, int id_center, int id_ampm) {
            mTens = (ImageView) root.findViewById(id_tens);
            mUnits = (ImageView) root.findViewById(id_units);
            mCenter = (ImageView) root.findViewById(id_center);
            mAmPmView = (ImageView) root.findViewById(id_ampm);
        }

        /**
         * With a centre image, one-digit values show only the centre (7 shows just 7) and 12 shows
         * tens 1 and units 2. Without one, there are always two digits, so 5 shows 0 and 5. Values
         * must be 0 to 99 because each digit indexes the cache of 10.
         */
        void setValue(int digit){
            Resources res = HtcDigitalClock42View.this.getResources();
            if (null != mCenter) {
                if (digit < 10) {
                    mTens.setVisibility(View.INVISIBLE);
                    mUnits.setVisibility(View.INVISIBLE);
                    mCenter.setImageDrawable(getNumberDrawable(res, digit));
                    mCenter.setVisibility(View.VISIBLE);
                } else {
                    mCenter.setVisibility(View.INVISIBLE);
                    mTens.setImageDrawable(getNumberDrawable(res, digit/10));
                    mUnits.setImageDrawable(getNumberDrawable(res, digit%10));
                    mTens.setVisibility(View.VISIBLE);
                    mUnits.setVisibility(View.VISIBLE);
                }
            } else {
                mTens.setImageDrawable(getNumberDrawable(res, digit/10));
                mUnits.setImageDrawable(getNumberDrawable(res, digit%10));
            }
        }

        /**
         * A negative index hides the indicator for 24-hour mode, while 0 or 1 selects the AM or PM
         * image; groups without an AM/PM view only log.
         */
        void setAmPm(int index) {
            if (null != mAmPmView) {
                if (index < 0) {
                    mAmPmView.setVisibility(View.INVISIBLE);
                } else {
                    mAmPmView.setImageDrawable(getAmPmDrawable(getResources(), index));
                    mAmPmView.setVisibility(View.VISIBLE);
                }
            } else {
                Log.i("WeatherClockWidget", "setAmPm mAmPmView is null");
            }
        }
    }

    private void recordLog(){
      if(MyLog.isDebugLog()) {  
        if(mTimeZoneChangedLog == null){
            mTimeZoneChangedLog = new StringBuffer(500);
            mLogCount = 0;
        }

        // Holds at most six entries: after the sixth the count is 6, so the seventh call empties
        // the buffer before appending.
        if(mLogCount > 5){
            mTimeZoneChangedLog.delete(0, mTimeZoneChangedLog.length());
            mLogCount = 0;
        }

        mLogCount++;

        mTimeZoneChangedLog.append("timezone~ ");
        Calendar calendar = Calendar.getInstance();

        // Calendar.MONTH is zero-based, so the month logged is one less than the calendar month.
        mTimeZoneChangedLog.append("time:").append(calendar.get(Calendar.MONTH)).append("/").append(calendar.get(Calendar.DAY_OF_MONTH))
        .append("-").append(calendar.get(Calendar.HOUR_OF_DAY)).append(":").append(calendar.get(Calendar.MINUTE))
        .append(" timeZoneID:").append(TimeZone.getDefault().getID()).append(" mBListenTimeZoneChanged:").append(mBListenTimeZoneChanged);

        if(tz != null) {
            mTimeZoneChangedLog.append(" used TimeZoneId:").append(tz.getID());
        }

        mTimeZoneChangedLog.append("\n");
      }
    }

    public void printLog(){
        if(mTimeZoneChangedLog != null){
            MyLog.i(mTimeZoneChangedLog.toString());
        }
    }

    /**
     * While broadcasts are followed, each call uses the default zone; otherwise it uses tz, so
     * setTimeZone must have run before following is turned off.
     */
    public Calendar getCalendarNow() {
        Calendar calendar = null;

        if(mBListenTimeZoneChanged){
            calendar = Calendar.getInstance();
        }else {
            calendar = Calendar.getInstance(tz);
        }
        return calendar;
    }

    public String getDateFormat(){
        return mDateFormat;
    }

    public void updateDateFormat(){
        // Reads the system "date_format_short" setting; a null or empty value keeps the current
        // pattern.
        String format = android.provider.Settings.System.getString(mContext.getContentResolver(), "date_format_short");
        if(format != null && format.length() > 0){
            mDateFormat = format;
        }
    }

    public boolean is24HourFormat(){
        return mB24hourFormat;
    }

    public void update24HourFormat(){
        // Reads the platform 24-hour setting once and caches it for is24HourFormat.
        mB24hourFormat = android.text.format.DateFormat.is24HourFormat(mContext);
    }

    /***
     * Refreshes the cached date format string and 24-hour setting.
     */
    public void updateFormat(){
        updateDateFormat();
        update24HourFormat();
        mBUpdateFormat = true;
    }
   
    public void checkSystemAutoSynTimezone()
    {
        // Caches the system auto-time state for isTimezoneAutoSyn.
        m_bAutoSyn = isTimeAutoState();
        MyLog.i("checkSystemAutoSynTimezone~ m_bAutoSyn:" + m_bAutoSyn);
    }
    public boolean isTimezoneAutoSyn()
    {
        return m_bAutoSyn;
    }
    
    public boolean isTimeAutoState(){
        boolean ret = true;
        
        try{
            // A value above 0 means automatic time is on; if the setting is missing, the result
            // stays true.
            ret = Settings.System.getInt(mContext.getContentResolver(), Settings.System.AUTO_TIME) > 0;
        } catch (Settings.SettingNotFoundException e) {
            
        }
        return ret;
    }
    
    public boolean isSimExist(){
        // The telephony service is fetched once and then reused.
        if (m_telephonyManager == null)
        {
            m_telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        }

        int iSimState = m_telephonyManager.getSimState();
        boolean bExist = true;
        
        // Only the absent and unknown SIM states count as no SIM; every other state, including
        // locked ones, counts as present.
        if(iSimState == TelephonyManager.SIM_STATE_ABSENT || iSimState == TelephonyManager.SIM_STATE_UNKNOWN ){
            bExist = false;
        }

        return bExist;
    }

    /**
     * Works like applyRotation except for the minutes: they flip once straight to mMinutes with no
     * repeats, and the front digits are not reset first. mOldMinutes is stored after the
     * animations start, so only a later change flips again.
     */
    private void applyRotationTest(){

        float upCenterX = getResources().getDimension(R.dimen.container_up_width)/ 2;
        float upCenterY = getResources().getDimension(R.dimen.container_up_height);
        float tabMarginTop = getResources().getDimension(R.dimen.tab_up_margin_top);

        Interpolator i = new LinearInterpolator();
        TranslateAnimation trans = new TranslateAnimation(0, 0, -upCenterY+tabMarginTop, 4);
        trans.setStartOffset(175L);
        trans.setDuration(300L);
        trans.setInterpolator(i);
        trans.setFillAfter(true);

        MyLog.d("applyRotationTest~ mHour:" + mHour + " mOldHour:" + mOldHour);
        MyLog.d("applyRotationTest~ mMin:" + mMinutes + " mOldMinutes:" + mOldMinutes);

        if(mOldHour != mHour){   

            mDigital_Hour_next.setValue(mHour);

            mDigital_Hour_up.setValue(mOldHour);
            mDigital_Hour_down.setValue(mHour);

            Rotate3dAnimation	rotation = new Rotate3dAnimation(0,-90, upCenterX, upCenterY,  310.0f, true);	  
            rotation.setDuration(350L);
            rotation.setFillAfter(false);
            rotation.setInterpolator(i);

            Rotate3dAnimation	rotation2 = new Rotate3dAnimation(90,0, upCenterX, 0,  310.0f,true);	
            rotation2.setStartOffset(350L);
            rotation2.setDuration(350L);
            rotation2.setFillAfter(true);
            rotation2.setInterpolator(i);

            mLeftUpNext.setVisibility(View.VISIBLE);
            mLeftUpContainer.startAnimation(rotation);
            mLeftDownContainer.startAnimation(rotation2);

            mHourMask.startAnimation(trans);

            mOldHour = mHour;
        }

        if(mOldMinutes != mMinutes){           

            mDigital_Minute_next.setValue(mMinutes);

            mDigital_Minute_up.setValue(mOldMinutes);
            mDigital_Minute_down.setValue(mMinutes);

            TranslateAnimation trans2 = new TranslateAnimation(0, 0, -upCenterY+tabMarginTop, 4);
            trans2.setStartOffset(87L);
            trans2.setDuration(125L);
            trans2.setInterpolator(i);
            trans2.setFillAfter(true);

            Rotate3dAnimation	rotation = new Rotate3dAnimation(0,-90, upCenterX, upCenterY,  310.0f,true);	  
            rotation.setDuration(175L);
            rotation.setFillAfter(false);
            rotation.setInterpolator(i);

            Rotate3dAnimation	rotation2 = new Rotate3dAnimation(90,0, upCenterX, 0,  310.0f,true);	
            rotation2.setStartOffset(175L);
            rotation2.setDuration(175L);
            rotation2.setFillAfter(true);
            rotation2.setInterpolator(i);
            rotation2.setAnimationListener(new Animation.AnimationListener(){

                public void onAnimationEnd(Animation arg0) {
                    mMinMask.clearAnimation();
                    mHourMask.clearAnimation();
                }

                public void onAnimationRepeat(Animation arg0) {
                }

                public void onAnimationStart(Animation arg0) {
                }

            });

            mRightUpNext.setVisibility(View.VISIBLE);
            mRightUpContainer.startAnimation(rotation);
            mRightDownContainer.startAnimation(rotation2);

            mMinMask.startAnimation(trans2);

            mOldMinutes = mMinutes;
        }
    }

}
