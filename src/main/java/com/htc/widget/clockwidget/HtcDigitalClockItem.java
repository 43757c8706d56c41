/*
 * Describes the digital clock entry in the clock group: its icon, label and name, plus a new
 * HtcDigitalClockView for each createWidgetView call.
 */
package com.htc.widget.clockwidget;

import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;

public class HtcDigitalClockItem implements WidgetItemInterface {

    @Override
    public int getIconResource() {
        return R.drawable.clock_screen2;
    }

    @Override
    public int getTextResource() {
        return R.string.add_digital_clock_widget;
    }

    @Override
    public String getName() {
        return "HtcDigitalClockItem";
    }

    @Override
    public WidgetViewInterface createWidgetView() {
        return new com.htc.widget.clockwidget.HtcDigitalClockView();
    }

    @Override
    public WidgetItemProperties getExtraProperties() {
        // A fresh WidgetProperty is returned on every call.
        return new WidgetProperty();
    }

}
