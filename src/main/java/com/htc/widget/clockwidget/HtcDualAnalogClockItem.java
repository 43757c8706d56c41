/*
 * Registers the dual analog clock as an addable widget item, supplying the view the launcher
 * creates, a WidgetProperty, the preview icon and the menu label.
 */
package com.htc.widget.clockwidget;

import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;

public class HtcDualAnalogClockItem implements WidgetItemInterface {

	public WidgetViewInterface createWidgetView() {
		return new HtcDualAnalogClockView();
	}

	@Override
	public WidgetItemProperties getExtraProperties() {
		return new WidgetProperty();
	}

	@Override
	public int getIconResource() {
		return R.drawable.preview_clock_dual;
	}

	@Override
	public String getName() {
		return "HtcDualAnalogClockItem";
	}

	@Override
	public int getTextResource() {
		return R.string.add_analog_clock_widget;
	}

}
