/*
 * Builds the clock widget picker list and turns a picked position into a settings launch.
 * listSubItems places the fixed clocks first: 4x4 analog, 2x2 analog, optional weather, optional
 * travel, digital and optional social. After them come custom analog clocks made from subfolders
 * of a system folder and then of an app data folder, each sorted by name. It records each fixed
 * item's position, and onSelectedAt uses those indexes to choose the widget type it sends to
 * HtcClockSetting. onSelectedAt builds the list first if it has not been built yet.
 */
package com.htc.widget.clockwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.htc.WeatherClockWidget.WeatherClockWidgetItem;
import com.htc.home.WidgetGroupItemInterface;
import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;
import com.htc.widget.clockwidget.social.SocialClockItem;
import com.htc.widget.clockwidget.util.MyLog;
import com.htc.widget.clockwidget.util.MyProjectSetting;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Collection of clock widgets
 */
public class HtcClockGroup implements WidgetGroupItemInterface {

    /**
     * Filled by listSubItems; its length is exactly the fixed count plus the number of subfolders,
     * so it holds no null slots.
     */
    private WidgetItemInterface[] items = null;
    /**
     * An index stays -1 when its optional clock is absent, so no valid position matches it in
     * onSelectedAt.
     */
    private int mAnalogClock43Index = -1;
    private int mAnalogClock22Index = -1;
    private int mWeatherClockIndex = -1;
    private int mTravelClockIndex = -1;
    private int mDigitalClockIndex = -1;
    private int mSocialClockIndex = -1;
    private int mCustomStartIndex = -1;
    private Context m_context = null;

    public HtcClockGroup() {
        MyLog.i("HtcClockGroup Constructor");
    }

    public HtcClockGroup(Context ctx) {
        MyLog.i("HtcClockGroup Constructor with Context");
        m_context = ctx;
    }

    public WidgetItemInterface[] listSubItems() {
        int etcfolderItem = 0;
        int datafolderItem = 0;
        WidgetItemInterface[] etcfolder = null;
        WidgetItemInterface[] datafolder = null;

        Comparator<File> byAlpha = new DirNameComparator();

        File dir = new File("/system/etc/clockwidget");
        if (dir.exists()) {
           // listFiles returns null if the path cannot be listed, and that skips the whole folder.
           File[] clockdir = dir.listFiles();
            if (clockdir != null && clockdir.length > 0) {
                 // sort folders
                Arrays.sort(clockdir, byAlpha);
                etcfolder = new WidgetItemInterface[clockdir.length];
                for (int i = 0; i < clockdir.length; i++) {
                    // Plain files leave null slots that are not counted and are skipped when
                    // copying into items.
                    if (clockdir[i].isFile()) {
                        etcfolder[i] = null;
                    } else {
                        // Each subfolder becomes a custom analog clock tagged with source 1 and
                        // the folder name; the data folder below uses tag 2.
                        etcfolder[i] = new HtcAnalogClockItemA(1, clockdir[i].getName());
                        etcfolderItem++;
                    }
                }
           }
        }

        boolean bScaning = false;
        if (bScaning == false) {
            dir = new File("/data/data/com.htc.widget.clockwidget/clockwidget");
            if (dir.exists()) {
               File[] clockdir = dir.listFiles();
                if (clockdir != null && clockdir.length > 0) {
                    Arrays.sort(clockdir, byAlpha); // sort folders
                    if (clockdir != null && clockdir.length > 0) {
                        datafolder = new WidgetItemInterface[clockdir.length];
                        for (int i = 0; i < clockdir.length; i++) {
                            if (clockdir[i].isFile()) {
                                datafolder[i] = null;
                           } else {
                               datafolder[i] = new HtcAnalogClockItemA(2, clockdir[i].getName());
                               datafolderItem++;
                           }
                        }
                   }
                }
            }
        }

        // Three clocks are always present: the two analog sizes and the digital clock. Each
        // enabled optional clock adds one more.
        int defaultItems = 3;
        boolean bWithTravelClock = MyProjectSetting.hasTravelClock();
        boolean bWithWeatherClock = MyProjectSetting.hasWeatherClock();
        boolean bWithSocialClock = MyProjectSetting.hasSocialClock();

        if (bWithTravelClock) {
            defaultItems++;
        }

        if (bWithWeatherClock) {
            defaultItems++;
        }

        if (bWithSocialClock) {
            defaultItems++;
        }

        // For example, with no optional clocks and two system subfolders the array holds 5 items:
        // 0 is 4x4 analog, 1 is 2x2 analog, 2 is digital, and 3 and 4 are custom.
        items = new WidgetItemInterface[defaultItems + etcfolderItem + datafolderItem];
        int k = 0;

        mAnalogClock43Index = k;
        items[k++] = new HtcAnalogClock44Item();
        mAnalogClock22Index = k;
        items[k++] = new HtcAnalogClockItem();
        if (bWithWeatherClock) {
            mWeatherClockIndex = k;
            items[k++] = new WeatherClockWidgetItem();
        }
        if (bWithTravelClock) {
            mTravelClockIndex = k;
            items[k++] = new HtcDualAnalogClockItem();
        }
        mDigitalClockIndex = k;
        items[k++] = new HtcDigitalClockItem();
        if (bWithSocialClock) {
            mSocialClockIndex = k;
            items[k++] = new SocialClockItem();
        }

        // Custom clocks start here, and the onSelectedAt check that an index is at least this
        // value relies on every fixed item coming before them.
        mCustomStartIndex = k;
        if (etcfolder != null) {
            for (int i=0; i < etcfolder.length; i++) {
                if (etcfolder[i] != null) {
                    items[k++] = etcfolder[i];
                }
            }
        }

        if (datafolder != null) {
            for (int i=0; i < datafolder.length; i++) {
                if (datafolder[i] != null) {
                    items[k++] = datafolder[i];
                }
            }
        }

        return items;
    }

    class DirNameComparator implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            // String.compareTo is case-sensitive and orders by UTF-16 code units, so "Zeta" sorts
            // before "alpha".
            return f1.getName().compareTo(f2.getName());
        }
    }

    public boolean onSelectedAt(int index, Activity activity) {
        int widgetType = -1;

        if (items == null) {
            listSubItems();
        }

        // A position past the end returns false and launches nothing.
        if (index >= items.length) {
            MyLog.e("onSelectedAt~ index is more than items.length. index:" + index + " items.length:" + items.length);
            return false;
        }

        Intent intent = new Intent("OpenSettings");
        intent.setClassName("com.htc.widget.clockwidget",
                "com.htc.widget.clockwidget.HtcClockSetting");

        if (index == mAnalogClock43Index) {
            widgetType = Constants.WIDGET_TYPE_ANALOGCLOCK43;

        } else if (index == mAnalogClock22Index) {
            widgetType = Constants.WIDGET_TYPE_ANALOGCLOCK22;

        } else if (index == mWeatherClockIndex)  {
            widgetType = Constants.WIDGET_TYPE_WEATHERCLOCK;

        } else if (index == mTravelClockIndex) {
            // The travel clock opens settings only when the project allows setting its city;
            // otherwise the pick is refused.
            if (!MyProjectSetting.enableTCSetCity()) {
                return false;
            } else {
                widgetType = Constants.WIDGET_TYPE_TRAVELCLOCK;
            }

        } else if (index == mDigitalClockIndex) {
            widgetType = 8;

        } else if (index == mSocialClockIndex) {
            // The social clock has no settings screen here, so picking it returns false.
            return false;

        } else if (index >= mCustomStartIndex) {

            // Folder clocks pass their folder and parent folder id along with their widget type.
            if (items[index] instanceof HtcAnalogClockItemA) {
                widgetType = Constants.WIDGET_TYPE_ANALOGCLOCKADJ;

                HtcAnalogClockItemA tmpItem = (HtcAnalogClockItemA) items[index];
                intent.putExtra("folder", tmpItem.getFolder());
                intent.putExtra("parent folder id", tmpItem.getParentFolderId());
                intent.putExtra("is customer", true);

            } else {
                MyLog.e("onSelectedAt~ impossible. something wrong. index:" + index + " mCustomStartIndex:" + mCustomStartIndex);
            }
        }

        intent.putExtra("index", widgetType);
        // Settings open for a result with request code 1099, and the chosen type travels in the
        // "index" extra.
        activity.startActivityForResult(intent, 1099);
        return true;
    }

    public int getIconResource() {
        return R.drawable.clock;
    }

    public int getTextResource() {
        return R.string.menu_clock;
    }

    public String getName() {
        return "Group";
    }

    public WidgetViewInterface createWidgetView() {
        // The group is only a container in the picker and builds no widget view of its own.
        return null;
    }

    public WidgetItemProperties getExtraProperties() {
        return new WidgetItemProperties();
    }

}
