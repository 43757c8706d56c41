/*
 * Combines two HtcTravelClockView sub widgets into one 4x2 widget, each inflated into its own
 * container (widget_1, widget_2) and registered with the WidgetCombiner through addWidget. Each
 * sub widget gets a MyHost that maps its plain "code_"/"show_" properties onto prefixed keys such
 * as "1_code_" or "2_show_". These keys live in the single property set of the real host, so both
 * clocks share one store. A touch view handles taps (world clock) and long presses (host
 * activity). onUninit unregisters the sub widgets before removing each one's layout.
 */
package com.htc.widget.clockwidget;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.home.AbstractWidgetView;
import com.htc.home.HostInterface;
import com.htc.widget.clockwidget.util.MyLog;
import com.htc.widget.clockwidget.util.MyProjectSetting;
import com.htc.widget.clockwidget.util.MyUtil;

import java.util.Properties;

public class HtcDualAnalogClockView extends WidgetCombiner implements
        View.OnClickListener, View.OnLongClickListener {
    public static final String KEY_CITY_CODE_LEFT = "left_city_code";
    public static final String KEY_CITY_CODE_RIGHT = "right_city_code";
    /**
     * Id given by the launcher and passed unchanged to both sub widgets, which are told apart by
     * their MyHost sub id instead.
     */
    int mWidgetId;
    View mLayoutView;
    ViewGroup mLeftWidgetViewContainer;
    HtcTravelClockView mLeftClockWidget;
    ViewGroup mRightWidgetViewContainer;
    HtcTravelClockView mRightClockWidget;

    public void onInit(View layoutView, int widgetId, Intent backData) {
        mLayoutView = layoutView;
        mWidgetId = widgetId;

        String leftCityCode = null;
        String rightCityCode = null;
        // A settings result supplies one show flag shared by both clocks and separate city codes:
        // "code_" for the left and "code2_" for the right.
        boolean bShowCityLabel = false;

        if (backData != null) {
            bShowCityLabel = backData.getBooleanExtra("show_", true);
            leftCityCode = backData.getStringExtra("code_");
            rightCityCode = backData.getStringExtra("code2_");
        }

        View touch = mLayoutView.findViewById(R.id.widget_touch);
        if (null != touch) {
            touch.setOnClickListener(this);
            touch.setOnLongClickListener(this);
        }

        mLeftClockWidget = new HtcTravelClockView();
        mLeftWidgetViewContainer = (ViewGroup) mLayoutView
                .findViewById(R.id.widget_1);
        // Sub id 1 is the left clock; MyHost.load gives it a "Home City" default when nothing is
        // stored at all.
        onLayoutInflateForSub(mLeftClockWidget,
                1, mLeftWidgetViewContainer,
                leftCityCode, bShowCityLabel);

        mRightClockWidget = new HtcTravelClockView();
        mRightWidgetViewContainer = (ViewGroup) mLayoutView
                .findViewById(R.id.widget_2);
        onLayoutInflateForSub(mRightClockWidget,
                2, mRightWidgetViewContainer,
                rightCityCode, bShowCityLabel);

        addWidget(mLeftClockWidget);
        addWidget(mRightClockWidget);
    }

    /**
     * Inflates the sub widget's layout into its container. Only when a city code is given does it
     * build a back intent in the single-clock format; with a null code the sub widget gets no
     * intent and reads its values through its MyHost.
     */
    private void onLayoutInflateForSub(AbstractWidgetView subWidget,
            int subWidgetId, ViewGroup container, String cityCode,
            boolean showLabel) {
        MyLog.i("dualclock onLayoutInflateForSub~ cityCode:" + cityCode);
        int layoutId = subWidget.getLayoutResource();
        View widgetView = View.inflate(mResContext, layoutId, container);
        Intent backIntent = null;
        if (null != cityCode) {
            backIntent = new Intent();
            backIntent.putExtra("code_", cityCode);
            backIntent.putExtra("show_", showLabel);
        }

        onLayoutInflateForSub(subWidget, subWidgetId, container, widgetView,
                backIntent);
    }

    protected void onLayoutInflateForSub(AbstractWidgetView subWidget,
            int subWidgetId, ViewGroup container, View widgetView,
            Intent backIntent) {
        // A wrapper is created per sub widget and installed before onLayoutInflated, because that
        // method stores or loads through mHost.
        MyHost host = new MyHost(mHost, subWidgetId);
        subWidget.setHost(host);
        subWidget.setHostActivity(mHostActivity);
        subWidget.onLayoutInflated(widgetView, mWidgetId, backIntent);
    }

    public void onUninit() {
        // Unregisters the sub widgets from the combiner before each one's own teardown runs.
        removeWidgets();
        if (null != mLeftClockWidget) {
            mLeftClockWidget.onLayoutRemoved();
            mLeftClockWidget = null;
        }
        if (null != mRightClockWidget) {
            mRightClockWidget.onLayoutRemoved();
            mRightClockWidget = null;
        }
    }

    public int getLayoutResource() {
        return R.layout.dual_clock;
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

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Reapplies the size and margin dimensions of the base image, both clock containers and the
     * touch view, and reloads the base drawable, so all of them follow the resources of the
     * current orientation.
     */
    private void resetLayout() {
        Resources res = mResContext.getResources();
        ImageView base = (ImageView) mLayoutView.findViewById(R.id.widget_base);
        if (null != base) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) base
                    .getLayoutParams();
            lp.width = (int) res.getDimension(R.dimen.dualclock_base_width);
            lp.height = (int) res.getDimension(R.dimen.dualclock_base_height);
            lp.topMargin = (int) res
                    .getDimension(R.dimen.dualclock_base_margin_top);
            base.setLayoutParams(lp);

            Drawable src = res.getDrawable(R.drawable.clock_base);
            base.setImageDrawable(src);
        }

        View left = mLayoutView.findViewById(R.id.widget_1);
        if (null != left) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) left
                    .getLayoutParams();
            lp.width = (int) res
                    .getDimension(R.dimen.dualclock_clocklayout_width);
            lp.leftMargin = (int) res
                    .getDimension(R.dimen.dualclock_clocklayout_margin_left);
            left.setLayoutParams(lp);
        }

        View right = mLayoutView.findViewById(R.id.widget_2);
        if (null != right) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) right
                    .getLayoutParams();
            lp.width = (int) res
                    .getDimension(R.dimen.dualclock_clocklayout_width);
            right.setLayoutParams(lp);
        }

        View touch = mLayoutView.findViewById(R.id.widget_touch);
        if (null != touch) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) touch
                    .getLayoutParams();
            lp.width = (int) res.getDimension(R.dimen.dualclock_base_width);
            lp.height = (int) res.getDimension(R.dimen.dualclock_base_height);
            lp.topMargin = (int) res
                    .getDimension(R.dimen.dualclock_base_margin_top);
            touch.setLayoutParams(lp);
        }
    }

    public void onPortrait() {
        resetLayout();
        // Layout parameters are reset before the combiner's own orientation handling runs.
        super.onPortrait();
    }

    public void onLandscape() {
        resetLayout();
        super.onLandscape();
    }

    /**
     * Gives one sub widget a private view of the shared host store by prefixing every key with its
     * sub id.
     */
    private class MyHost extends HostWrap {
        int subWidgetId;

        public MyHost(HostInterface host, int swdgId) {
            super(host);
            subWidgetId = swdgId;
        }

        public Properties load() {
            // Builds a fresh Properties holding only this sub widget's values under unprefixed
            // keys, so the sub widget reads it as a single widget reads its own store.
            Properties prop = mHost.load();
            Properties subProp = null;

            if (null != prop) {
                // keys are prefixed with the sub widget id, e.g. 1_code_
                String cityCode = prop.getProperty(subWidgetId + "_code_");
                String showCityLabel = prop.getProperty(subWidgetId
                        + "_show_");

                // A key this sub widget never stored stays absent, as for a widget of its own.
                subProp = new Properties();
                if (cityCode != null) {
                    subProp.setProperty("code_", cityCode);
                }
                if (showCityLabel != null) {
                    subProp.setProperty("show_", showCityLabel);
                }
            } else if (subWidgetId == 1) {
                subProp = new Properties();
                subProp.setProperty("code_", "Home City");
                subProp.setProperty("show_", Boolean.toString(true));
            }

            return subProp;
        }

        /**
         * Read-modify-write: it loads the full shared set (or starts an empty one), overwrites
         * this sub id's two prefixed keys, and stores it back, so the other clock's keys survive.
         * It returns false only for a null argument.
         */
        public boolean store(Properties subProp) {
            MyLog.i("dualclock store~");
            if (null != subProp) {
                Properties prop = mHost.load();
                if (null == prop) {
                    prop = new Properties();
                }
                if (null != prop) {
                    String cityCode = subProp
                            .getProperty("code_");
                    String showCityLabel = subProp
                            .getProperty("show_");
                    prop.setProperty(subWidgetId + "_code_",
                            cityCode);
                    prop.setProperty(subWidgetId + "_show_",
                            showCityLabel);

                    mHost.store(prop);
                    return true;
                }
            } else {
                MyLog.e("dualclock store~ subProp is null");
            }

            return false;
        }
    }

    public void onClick(View v) {
        MyLog.e("dualclock store~ onClick");
        MyUtil.launchWorldClockAp(mHostActivity);
    }

    public String getSettingIntent() {
        String setting = null;
        // Returns null, meaning no settings entry, when the project setting turns off choosing the
        // travel clock city. Otherwise it sends the travel clock type and the left clock's label
        // flag.
        if (MyProjectSetting.enableTCSetCity()) {
            Intent intent = new Intent("OpenSettings");
            intent.setClassName("com.htc.widget.clockwidget",
                    "com.htc.widget.clockwidget.HtcClockSetting");
            intent.putExtra("index", Constants.WIDGET_TYPE_TRAVELCLOCK);
            intent.putExtra("show_", mLeftClockWidget.mBShowCityLabel);
            setting = intent.toUri(0);
        }

        return setting;
    }

    @Override
    public boolean onLongClick(View v) {
        // The host activity must implement View.OnLongClickListener; the whole layout view is
        // passed as the long-pressed view.
        return ((View.OnLongClickListener) mHostActivity).onLongClick(mLayoutView);
    }
}
