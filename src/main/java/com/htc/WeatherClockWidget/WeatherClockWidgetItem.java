/*
 * Describes the weather clock widget to the home host: a new WeatherClockWidgetView for each
 * createWidgetView call, the preview icon and label resources, a fixed name string, and a new
 * WidgetProperty as its extra properties.
 */
package com.htc.WeatherClockWidget;

import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;
import com.htc.widget.clockwidget.R;
import com.htc.widget.clockwidget.WidgetProperty;

public class WeatherClockWidgetItem implements WidgetItemInterface {

    @Override
    public WidgetViewInterface createWidgetView() {
        return new WeatherClockWidgetView();
    }

    @Override
    public int getIconResource() {
        return R.drawable.weatherclock_preview;
    }

    @Override
    public String getName() {
        return "WeatherClockWidgetItem";
    }

    @Override
    public int getTextResource() {
        return R.string.weatherclock_item;
    }

    @Override
    public WidgetItemProperties getExtraProperties() {
        return new WidgetProperty();
    }
}
