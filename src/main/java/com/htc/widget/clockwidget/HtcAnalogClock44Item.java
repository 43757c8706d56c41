/*
 * Implements WidgetItemInterface for the analog clock widget with a fixed name, label string and
 * icon; each createWidgetView or getExtraProperties call returns a new HtcAnalogClock44View or
 * WidgetProperty.
 */
package com.htc.widget.clockwidget;

import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;

public class HtcAnalogClock44Item implements WidgetItemInterface{

	public String getName() {
		return "HtcAnalogClock44Item";
	}
	
	public int getTextResource() {
		return R.string.add_analog_clock_widget;
	}

	public int getIconResource() {
		return R.drawable.clock_screen_xtra;
	}

	public WidgetViewInterface createWidgetView() {
		return new HtcAnalogClock44View();
	}

	public WidgetItemProperties getExtraProperties() {
		return new WidgetProperty();
	}

}
