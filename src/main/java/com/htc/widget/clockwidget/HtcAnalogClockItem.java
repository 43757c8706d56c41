/*
 * Registers the plain analog clock widget with the home screen, supplying an HtcAnalogClockView
 * factory, icon, label, a fixed name and a new WidgetProperty for extra properties.
 */
package com.htc.widget.clockwidget;

import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;

public class HtcAnalogClockItem implements WidgetItemInterface {

	public WidgetViewInterface createWidgetView() {
		return new HtcAnalogClockView();
	}

	public int getIconResource() {
		return R.drawable.clock_screen;
	}

	public String getName() {
		return "HtcAnalogClockItem";
	}

	public int getTextResource() {
		return R.string.add_analog_clock_widget;
	}

	@Override
	public WidgetItemProperties getExtraProperties(){
		return new WidgetProperty();
	}

}
