/*
 * Binds weather state from the parent widget's LocationCtrl to the city, condition, icon and
 * temperature views found inside parentView. Request methods such as update, updateTempUnit,
 * startTodayAnimation and startWWPAnimation set flags or fields and post MSG_* messages through
 * the parent widget. The ui-prefixed methods do the matching view work, and several of them first
 * remove their own pending message. mDfMode is stored by update and later read by
 * uiStartWWPAnimation. clear nulls the icon view, and the methods that use it check for null
 * afterwards.
 */
package com.htc.WeatherClockWidget;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.weather.StateResources;
import com.htc.widget.clockwidget.Constants;
import com.htc.widget.clockwidget.R;
import com.htc.widget.clockwidget.util.MyLog;
import com.htc.widget.clockwidget.util.MySkinUtil;
import com.htc.widget.clockwidget.util.location.LocationCtrl;

import java.io.File;

public class WeatherView {
    public final static boolean FLAG_WEATHER_WALLPAPER_ONLY = true;
    private static final boolean flagUseTodayAnimation = false;
    /**
     * Gates condition tracking and wallpaper animation. When it is false, update skips reading the
     * condition id, uiStartTodayAnimation and startWWPAnimation post nothing, and
     * uiStartWWPAnimation returns at once. setPlayWWP changes it.
     */
    private boolean flagUseWeatherAnimation = true;
    private WeatherClockWidgetView mParentWidget;
    private View mParentView;
    private TextView mCityView;
    private TextView mCityViewShadow;
    private CrossView mConditionView;
    private View mCityReset;
    private TextView mCityResetText;
    private ImageView mImgToday;
    private Animation mTodayAnimation;
    private ViewGroup mRightViewGp;
    private View mTempBlockView;
    private TextView mWeekDayView;
    private TextView mTempView;
    private TextView mHTempView;
    private TextView mLTempView;
    private StateResources mStateResources;
    /**
     * Condition id of the icon now shown, or -1 when there is none. setTodayImage uses it to skip
     * reloading the same drawable, and every path that hides the icon resets it so the next valid
     * id loads again.
     */
    private int mPreviousResId = -1;
    /**
     * Passed to requestPlayAnimation; nothing in this class changes it from 0.
     */
    private int mFrameNumber = 0;
    private int mTime = 0;
    /**
     * Wallpaper mode looked up from mMapToWeatherWallpaper. It keeps its previous value when the
     * condition id is out of the table's range.
     */
    private int mMode = 0;
    /**
     * Raw value from getLocConditionIdInt. uiStartWWPAnimation only proceeds when it lies in
     * 1..44.
     */
    private int mDfMode = 0; // weather condition id.
    private int mPreviousMode = -1;
    private boolean mNeedPlayWeatherWallpaperAnimation = false;
    /**
     * Chooses which path schedules MSG_PLAY_ANIMATION. When true, uiStartTodayAnimation posts it
     * after 400 ms and startWWPAnimation posts nothing; when false, only startWWPAnimation posts
     * it. checkPlayAnimationTime sets it.
     */
    private boolean mPlayAnimationWhenStartAnimation = false;
    private int mWeatherIconOffset = 14;
    private boolean useRaw = false;
    /**
     * Set by update and cleared at the end of uiUpdate. isNeedUpdate ORs it with mBNeedUpdateTemp.
     */
    private boolean mBNeedToUpdate = false;
    private boolean mBNeedUpdateTemp = false;
    /**
     * elapsedRealtime of the last wallpaper request, used by isPlayingWWP as a one-second guard
     * against repeated starts.
     */
    private long mPlayWWPTime = 0;
    // weather wallpaper mode for each condition id (index = condition id - 1).
    private static final int[] mMapToWeatherWallpaper = new int[] {
        7, 6, 1, 1, 6, 1, 1, 1, 1, 1, 1,
        4, 4, 4, 8, 8, 8, 4, 5, 5, 5,
        5, 5, 5, 5, 5, 1, 1, 5, 7, 5,
        9, 3, 2, 1, 1, 2, 1, 4, 4, 8,
        8, 5, 5,
    };

   
    /**
     * Views are looked up at once, so parentView must already hold the widget layout when this
     * runs.
     */
    public WeatherView(WeatherClockWidgetView parentWidget, View parentView) {
        mParentWidget = parentWidget;
        mParentView = parentView;
        initView();
    }

    /**
     * Ids shown or hidden together by setTempVisible; any id not found in the tree is skipped.
     */
    private static final int[] sTempView = new int[] {
        R.id.temp_value_view,
        R.id.high_ind,
        R.id.low_ind,
        R.id.ind_layout,
        R.id.temparature,
    };
    private void initView() {
        mCityView = (TextView) mParentView.findViewById(R.id.cityname);
        mCityViewShadow = (TextView) mParentView.findViewById(R.id.cityname_shadow);
        mConditionView = (CrossView) mParentView.findViewById(R.id.conditioninfo_switcher);
        mCityReset = mParentView.findViewById(R.id.city_reset_layout);
        mCityResetText = (TextView) mParentView.findViewById(R.id.city_reset);
        mImgToday = (ImageView) mParentView.findViewById(R.id.sun);
        mRightViewGp = (ViewGroup) mParentView.findViewById(R.id.right_block);
        initRightBlock();
    }

    /**
     * When right_block is missing, the temperature and week-day fields stay null.
     */
    private void initRightBlock() {
        if (mRightViewGp != null) {
            // Clears old children first, so repeated calls from uiResetLayout replace the inflated
            // block instead of stacking copies. The fields are then rebound to the new views.
            mRightViewGp.removeAllViews();
            View.inflate(mParentView.getContext(), R.layout.todaytemp_view, mRightViewGp);
            mTempBlockView = mParentView.findViewById(R.id.temp_block);
            mWeekDayView = (TextView) mParentView.findViewById(R.id.week_day);
            mTempView = (TextView) mParentView.findViewById(R.id.temparature);
            mHTempView = (TextView) mParentView.findViewById(R.id.high_temparature);
            mLTempView = (TextView) mParentView.findViewById(R.id.low_temparature);
        }
    }

    /**
     * Reads the condition id now; the views are changed in uiUpdate, which clears mBNeedToUpdate.
     * Until then isNeedUpdate reports true.
     */
    public void update() {
        MyLog.i("weatherView update~");
        mBNeedToUpdate = true;
        if (flagUseWeatherAnimation) {
            LocationCtrl weatherCtrl = mParentWidget.getWeatherCtrl();
            mDfMode = weatherCtrl.getLocConditionIdInt();

            // Table index is the id minus 1. For example, id 3 reads index 2, while id 0 or 45
            // reads nothing and mMode keeps its old value.
            if (mDfMode > 0 && mDfMode <= mMapToWeatherWallpaper.length) {
                mMode = mMapToWeatherWallpaper[mDfMode - 1];
            }

            if (mPreviousMode != mMode) {
                mPreviousMode = mMode;
            }
        }
        // The refresh message is posted with no delay and is posted even when
        // flagUseWeatherAnimation is false.
        mParentWidget.sendUiMessageDelayed(Constants.MSG_WEATHER_UPDATE, 0);
    }

    /**
     * True only when the location state is OK and it is not the case that the current location is
     * used with the location service off. For example, state OK with current location and service
     * off gives false.
     */
    public boolean isWeatherVisible() {
        LocationCtrl weatherCtrl = mParentWidget.getWeatherCtrl();
        boolean isLocationEnable;
        if (!weatherCtrl.isLocServiceEnable() && weatherCtrl.isWithCurrentLocation()) {
            isLocationEnable = false;
        } else {
            isLocationEnable = true;
        }
        MyLog.i("weatherView isWeatherVisible~ isLocationEnable:" + isLocationEnable);
        return (LocationCtrl.LocationState.OK == weatherCtrl.getLocState() && isLocationEnable);
    }

    public void uiUpdate() {
        MyLog.i("weatherView uiUpdate~");
        LocationCtrl weatherCtrl = mParentWidget.getWeatherCtrl();
        String locName;
        boolean openLocOption = false;
        boolean openResetOption = false;
        boolean isLocationEnable;
        // Same enable rule as isWeatherVisible, kept here for the not-visible branch.
        if (!weatherCtrl.isLocServiceEnable() && weatherCtrl.isWithCurrentLocation()) {
            isLocationEnable = false;
        } else {
            isLocationEnable = true;
        }
        if (isWeatherVisible()) {
            locName = weatherCtrl.getLocName();
            String conditionIdStr = weatherCtrl.getLocConditionId();
            int conditionId = -1;
            // A null or non-numeric id throws, and the catch leaves -1, which takes the no-data
            // branch. For example, "abc" gives -1. Id 0 passes the check below, although update's
            // table lookup requires at least 1.
            try {
                conditionId = Integer.parseInt(conditionIdStr);
            } catch (Exception e) {}
            if (conditionId >= 0) {
                mConditionView.setCrossText(getWeatherRes().getConditionText(conditionId));
                mConditionView.showSync(false);
                mConditionView.setVisibility(View.VISIBLE);
                setTodayImage(conditionId);
            } else {
                // Resets the icon cache so that a later valid id reloads its drawable.
                mPreviousResId = -1;
                mConditionView.setVisibility(View.VISIBLE);
                mConditionView.setNoWeatherData();
                if (mImgToday != null) {
                    mImgToday.setVisibility(View.INVISIBLE);
                }
            }
            mRightViewGp.setVisibility(View.VISIBLE);
            setTempVisible(true);
            mTempView.setText(weatherCtrl.getLocTemp());
            mHTempView.setText(weatherCtrl.getHTemp());
            mLTempView.setText(weatherCtrl.getLTemp());
        } else {
            int itemVisibility = View.VISIBLE;
            // Picks the city text: the stored name when there is data and location is enabled;
            // empty with the enable-location option when location is disabled; empty with the
            // reselect-city option when there is no data and the service is unavailable; otherwise
            // the generic my-location string.
            if (LocationCtrl.LocationState.NO_DATA != weatherCtrl.getLocState()
                    && isLocationEnable) {
                locName = weatherCtrl.getLocName();
            } else if (!isLocationEnable) {
                locName = "";
                openLocOption = true;
                // The condition text is hidden while an option prompt takes its place.
                itemVisibility = View.INVISIBLE;
            } else {
                if(!weatherCtrl.isLocServiceAvailable()){
                    locName = "";
                    openResetOption = true;
                    itemVisibility = View.INVISIBLE;
                } else{
                    locName = mParentView.getResources().getString(R.string.mylocation);
                }
            }
            mConditionView.setVisibility(itemVisibility);
            mConditionView.setNoWeatherData();

            mPreviousResId = -1;
            if (mImgToday != null) {
                mImgToday.setVisibility(View.INVISIBLE);
            }

            mRightViewGp.setVisibility(View.VISIBLE);
            setTempVisible(false);
        }
        mCityView.setText(locName);
        mCityViewShadow.setText(locName);
        // When either option is shown, the week day is removed and the reset panel shows the
        // matching prompt. Otherwise the week day returns and the panel is removed.
        if(openLocOption){
            if (mWeekDayView != null) {
                mWeekDayView.setVisibility(View.GONE);
            }
            mCityReset.setVisibility(View.VISIBLE);
            mCityResetText.setText(R.string.location_enable);
        }
        else{
            if(openResetOption){
                if (mWeekDayView != null) {
                    mWeekDayView.setVisibility(View.GONE);
                }
                mCityReset.setVisibility(View.VISIBLE);
                mCityResetText.setText(R.string.cite_reselect);
            }
            else{
                if (mWeekDayView != null) {
                    mWeekDayView.setVisibility(View.VISIBLE);
                }
                mCityReset.setVisibility(View.GONE);
            }
        }
        
        // Cleared only after every view has been set, so isNeedUpdate stays true for the whole
        // refresh.
        mBNeedToUpdate = false;
    }

    public void setTempVisible(boolean bVisible) {
        // INVISIBLE rather than GONE, so the hidden temperature views keep their space in the
        // layout.
        final int itemVisibility = (bVisible) ? View.VISIBLE : View.INVISIBLE;
        for (int i = 0; i < sTempView.length; i++) {
            final View view = mParentView.findViewById(sTempView[i]);
            if (view != null) {
                view.setVisibility(itemVisibility);
            }
        }
    }

    public void updateTempUnit() {
        // Posts the same message as update; only the flag tells the two requests apart.
        mBNeedUpdateTemp = true;
        mParentWidget.sendUiMessageDelayed(Constants.MSG_WEATHER_UPDATE, 0);
    }

    public void uiUpdateTempUnit() {
        // Refreshes only the right block, leaving the city and condition views as they were.
        mBNeedUpdateTemp = false;
        LocationCtrl weatherCtrl = mParentWidget.getWeatherCtrl();
        if (isWeatherVisible()) {
            mRightViewGp.setVisibility(View.VISIBLE);
            setTempVisible(true);
            mTempView.setText(weatherCtrl.getLocTemp());
            mHTempView.setText(weatherCtrl.getHTemp());
            mLTempView.setText(weatherCtrl.getLTemp());
        } else {
            mRightViewGp.setVisibility(View.VISIBLE);
            setTempVisible(false);
        }
    }

    public boolean isNeedUpdate() {
        return mBNeedUpdateTemp || mBNeedToUpdate;
    }

    /**
     * Synchronized lazy creation, so concurrent first callers share one initialised
     * StateResources.
     */
    private synchronized StateResources getWeatherRes() {
        if (mStateResources == null) {
            mStateResources = new StateResources();
            mStateResources.init(mParentView.getContext());
        }
        return mStateResources;
    }

    private void setTodayImage(int resId) {
        if (mImgToday != null) {
            // Skips reloading when the id is unchanged. When the drawable is null, the previous
            // image, its visibility and mPreviousResId all stay as they were.
            if (mPreviousResId == resId) {
                return;
            }
            Drawable draw = getWeatherRes().getConditionIcon(resId);
            if (draw != null) {
                draw.setDither(false);
                mImgToday.setImageDrawable(draw);
                mImgToday.setVisibility(View.VISIBLE);
                mPreviousResId = resId;
            }
        }
    }

    public void stopTodayAnimation() {
        mParentWidget.sendUiMessageDelayed(Constants.MSG_STOP_ANIMATION, 0);
    }

    /**
     * Drops any still-queued MSG_STOP_ANIMATION so that a direct call, as from clear(), is not
     * followed by the same work again.
     */
    public void uiStopTodayAnimation() {
        mParentWidget.removeUiMessages(Constants.MSG_STOP_ANIMATION);

        if (mImgToday != null && mImgToday.getAnimation() != null) {
            mImgToday.clearAnimation();
        }
    }

    /**
     * Afterwards mImgToday is null; uiUpdate, setTodayImage, uiStartWWPAnimation and uiResetLayout
     * check for that.
     */
    public void clear() {
        mPreviousResId = -1;
        // Runs while mImgToday is still set, so any running animation is cleared on the view
        // before the reference is dropped.
        uiStopTodayAnimation();
        mTodayAnimation = null;
        if (mImgToday != null) {
            mImgToday.setVisibility(View.GONE);
            mImgToday = null;
        }
    }

    public void startTodayAnimation() {
        mParentWidget.sendUiMessageDelayed(Constants.MSG_START_ANIMATION, 0);
    }

    public void uiStartTodayAnimation() {
        // Removes pending start messages first, so several start requests collapse into one run.
        mParentWidget.removeUiMessages(Constants.MSG_START_ANIMATION);
        if (flagUseWeatherAnimation) {
            if (mPlayAnimationWhenStartAnimation)
            {    
                // Wallpaper playback is scheduled 400 ms after the start, on this path only.
                mParentWidget.sendUiMessageDelayed(Constants.MSG_PLAY_ANIMATION, 400);
            }
            mNeedPlayWeatherWallpaperAnimation = false;
        }
    }

    /**
     * Uses the same rule as isWeatherVisible: state OK, and not current location with the service
     * off. Any queued MSG_PLAY_ANIMATION is removed first, so only the latest delay is pending.
     * Returns true only when the message was posted.
     */
    public boolean startWWPAnimation(long delay)
    {
        boolean bGoToPlay = false;
        if (flagUseWeatherAnimation) {
            boolean bGoToCheck = true;
            LocationCtrl wthCtrl = mParentWidget.getWeatherCtrl();
            if (wthCtrl != null) {
                if (LocationCtrl.LocationState.OK != wthCtrl.getLocState()) {
                    bGoToCheck = false;
                } else if (wthCtrl.isWithCurrentLocation() && !wthCtrl.isLocServiceEnable()) {
                    bGoToCheck = false;
                }
            } else {
                bGoToCheck = false;
            }

            if (bGoToCheck) {
                // When mPlayAnimationWhenStartAnimation is true, scheduling is left to
                // uiStartTodayAnimation and false is returned even though the checks passed.
                if (!mPlayAnimationWhenStartAnimation)
                {
                    MyLog.i("startWWPAnimation~ play");
                    mParentWidget.removeUiMessages(Constants.MSG_PLAY_ANIMATION);
                    mParentWidget.sendUiMessageDelayed(Constants.MSG_PLAY_ANIMATION, delay);
                    bGoToPlay = true;
                }
                mNeedPlayWeatherWallpaperAnimation = false;
            } else {
                if (wthCtrl != null) {
                    MyLog.i("startWWPAnimation~ wthCtrl.getLocState():" + wthCtrl.getLocState());
                } else {
                    MyLog.e("startWWPAnimation~ wthCtrl is null");
                }
            }
        }
        return bGoToPlay;
    }

    public void animationEnd() {
        MyLog.d("animationEnd");
        // Asks the host to render the widget again once an animation has finished.
        mParentWidget.getHost().requestRender();
    }

    public void uiStartWWPAnimation() {
        // Drops any other pending play message, then refuses to start within one second of the
        // last request.
        mParentWidget.removeUiMessages(Constants.MSG_PLAY_ANIMATION);
        if (!flagUseWeatherAnimation || isPlayingWWP()) {
            MyLog.i("uiStartWWPAnimation~ fail");
            return;
        }

        int icon_x = -1;
        int icon_y = -1;
        int icon_w = -1;
        int icon_h = -1;
        // Icon position and size are passed on screen coordinates. After clear they stay -1.
        if (mImgToday != null) {
            int location[] = new int[2];
            mImgToday.getLocationOnScreen(location);
            icon_x = location[0];
            icon_y = location[1];
            icon_w = mImgToday.getWidth();
            icon_h = mImgToday.getHeight();
        } else {
            MyLog.e("uiStartWWPAnimation~ mImgToday null");
        }

        MyLog.i("uiStartWWPAnimation~ mDfMode:" + mDfMode + " icon_x:" + icon_x + " icon_y:"
                + icon_y + " icon_w:" + icon_w + " icon_h:" + icon_h);

        // Out-of-range ids return here, before buildCache or the timestamp, so the one-second
        // guard is not armed.
        if (mDfMode <= 0 || mDfMode > mMapToWeatherWallpaper.length) {
            return;
        }
        mParentWidget.buildCache();
        // Stamped before the host call, so a second start within a second is refused whichever
        // branch runs.
        mPlayWWPTime = SystemClock.elapsedRealtime();
        // When the host declines to show the weather wallpaper, it falls back to playing the
        // "Weather Group" animation.
        if (!mParentWidget.getHost().requestShowWeatherWallpaper(mDfMode, icon_x, icon_y, icon_w,
                icon_h)) {
            mParentWidget.getHost().requestPlayAnimation("Weather Group", mFrameNumber);
        }
    }

    private boolean isPlayingWWP() {
        long curTime = SystemClock.elapsedRealtime();
        long dif = curTime - mPlayWWPTime;
        // For example, with a last request at 5000 ms and now at 5400 ms, dif is 400 and a play is
        // in progress. At 6000 ms or later, dif is at least 1000 and playing is allowed again.
        return (0 < dif && dif < 1000);
    }

    public void uiResetLayout() {
        MyLog.i("resetLayout~ start");
        Resources res = mParentView.getContext().getResources();
        // Dimensions are cast to whole pixels. The casts below assume each view's params are
        // RelativeLayout params.
        int iBaseWidth = (int) res.getDimension(R.dimen.weatherclock_base_width);
        int iBaseHeight = (int) res.getDimension(R.dimen.weatherclock_base_height);
        int iBaseLeftMargin = (int) res.getDimension(R.dimen.weatherclock_base_margin_left);
        int iBaseTopMargin = (int) res.getDimension(R.dimen.weatherclock_base_margin_top);
        // Base View
        View baseView = mParentView.findViewById(R.id.clcok_add_weather_base);
        if (baseView != null) {
            baseView.setBackgroundDrawable(MySkinUtil.getDrawable(mParentView.getContext(),
                    "weather_clock_base", R.drawable.clock_add_weather_base));
            RelativeLayout.LayoutParams StBaseLayoutParams = (RelativeLayout.LayoutParams) baseView
                    .getLayoutParams();
            StBaseLayoutParams.width = iBaseWidth;
            StBaseLayoutParams.height = iBaseHeight;
            StBaseLayoutParams.leftMargin = iBaseLeftMargin;
            StBaseLayoutParams.topMargin = iBaseTopMargin;
            baseView.setLayoutParams(StBaseLayoutParams);
        }
        // RIGHT TEMP VIEW
        if (mRightViewGp != null) {
            RelativeLayout.LayoutParams StRightLayout = (RelativeLayout.LayoutParams) mRightViewGp
                    .getLayoutParams();
            StRightLayout.width = iBaseWidth;
            StRightLayout.height = iBaseHeight;
            mRightViewGp.setLayoutParams(StRightLayout);
            // Re-inflates the temperature block, then fills the new views, since those views start
            // without text.
            initRightBlock();
            uiUpdateTempUnit();
        }
        // TODAY INFOMATION VIEW
        View infoView = mParentView.findViewById(R.id.today_condition_view);
        if (infoView != null) {
            // generic size
            RelativeLayout.LayoutParams StInfoViewLayout = (RelativeLayout.LayoutParams) infoView
                    .getLayoutParams();
            StInfoViewLayout.width = iBaseWidth;
            StInfoViewLayout.height = iBaseHeight;
            infoView.setLayoutParams(StInfoViewLayout);
            int iPadding = (int) res.getDimension(R.dimen.todayinfo_margin_left);
            int iPaddingTop = (int) res.getDimension(R.dimen.todayinfo_margin_top);
            infoView.setPadding(iPadding, iPaddingTop, 0, 0);
            // property
            float fCityNameSize = res.getDimension(R.dimen.cityname_text_size);
            int iCityNameHeight = (int) res.getDimension(R.dimen.cityname_shadow_layout_height);
            int iCityNameWidth = (int) res.getDimension(R.dimen.cityname_shadow_max_width);
            float fCrossSize = res.getDimension(R.dimen.crossview_text_size);
            // City Text
            RelativeLayout.LayoutParams StCityViewLayout = (RelativeLayout.LayoutParams) mCityView
                    .getLayoutParams();
            StCityViewLayout.height = iCityNameHeight;
            mCityView.setLayoutParams(StCityViewLayout);
            // Text sizes are applied in raw pixels because getDimension already returns pixels.
            mCityView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fCityNameSize);
            mCityView.setMaxWidth(iCityNameWidth);

            RelativeLayout.LayoutParams StCityViewShadowLayout = (RelativeLayout.LayoutParams) mCityViewShadow
                    .getLayoutParams();
            StCityViewShadowLayout.height = iCityNameHeight;
            mCityViewShadow.setLayoutParams(StCityViewShadowLayout);
            mCityViewShadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, fCityNameSize);
            mCityViewShadow.setMaxWidth(iCityNameWidth);
            // Cross
            RelativeLayout.LayoutParams StGetWeatherViewLayout = (RelativeLayout.LayoutParams) mConditionView
                    .getLayoutParams();
            StGetWeatherViewLayout.topMargin = (int) res.getDimension(R.dimen.crossview_margin_top);
            mConditionView.setLayoutParams(StGetWeatherViewLayout);
            mConditionView.setTextSize(fCrossSize);
        }
        // Reset View
        if (mCityReset != null) {
            // generic size
            RelativeLayout.LayoutParams StCityLayout = (RelativeLayout.LayoutParams) mCityReset
                    .getLayoutParams();
            StCityLayout.width = iBaseWidth;
            StCityLayout.height = iBaseHeight;
            mCityReset.setLayoutParams(StCityLayout);
            int iPadding = (int) res.getDimension(R.dimen.todayinfo_margin_left);
            int iPaddingTop = (int) res.getDimension(R.dimen.todayinfo_option_margin_top);
            mCityReset.setPadding(iPadding, iPaddingTop, 0, 0);
            // property
            float fCityNameSize = res.getDimension(R.dimen.cityname_text_size);
            mCityResetText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fCityNameSize);
        }
        // Today View
        if (mImgToday != null) {
            // generic size
            RelativeLayout.LayoutParams StImgLayout = (RelativeLayout.LayoutParams) mImgToday
                    .getLayoutParams();
            // Icons sized WRAP_CONTENT keep their natural size; only the margins are applied to
            // them.
            if (StImgLayout.width != RelativeLayout.LayoutParams.WRAP_CONTENT) {
                StImgLayout.width = (int) res.getDimension(R.dimen.sun_width);
                StImgLayout.height = (int) res.getDimension(R.dimen.sun_height);
            }
            StImgLayout.leftMargin = (int) res.getDimension(R.dimen.sun_margin_left);
            StImgLayout.bottomMargin = (int) res.getDimension(R.dimen.sun_margin_bottom);
            mImgToday.setLayoutParams(StImgLayout);
        }
        // Runs last, so the re-inflated views get city, condition and temperature text, and
        // mBNeedToUpdate is cleared.
        uiUpdate();
        MyLog.i("resetLayout~ end");
    }

    private Drawable getDrawableFromResId(Resources res, int resId) {
        Drawable drawable = res.getDrawable(resId);

        if (drawable == null) {
            MyLog.e("getDrawableFromResId~ can't get drawable object:" + resId);
        } else {
            // Turns off dithering, as setTodayImage also does for condition icons.
            drawable.setDither(false);
        }

        return drawable;
    }

    public void checkPlayAnimationTime() {
        // Only the existence of this file is checked, and it decides whether the start path or
        // startWWPAnimation schedules playback.
        File file = new File("/data/data/", "WeatherWallpaperEasy");
        if (file.exists()) {
            mPlayAnimationWhenStartAnimation = true;
        } else {
            mPlayAnimationWhenStartAnimation = false;
        }
    }

    public void setNeedPlayWeatherWallpaper(boolean flag) {
        mNeedPlayWeatherWallpaperAnimation = flag;
    }
    
    public boolean isUseWWPAnimation() {
        return flagUseWeatherAnimation;
    }
    
    public void initAnimation () {}
    
    public void setPlayWWP(boolean bPlayWWP) {
        // Turning it off at run time also makes startWWPAnimation return false and
        // uiStartWWPAnimation do nothing.
        flagUseWeatherAnimation = bPlayWWP;
    }
}
