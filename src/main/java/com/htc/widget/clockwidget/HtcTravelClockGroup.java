/*
 * Presents the travel clock group in the widget list; its only sub item is the dual analog clock.
 */
package com.htc.widget.clockwidget;

import android.app.Activity;

import com.htc.home.WidgetGroupItemInterface;
import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;

public class HtcTravelClockGroup implements WidgetGroupItemInterface {

	@Override
	public WidgetItemInterface[] listSubItems() {
		// The array is rebuilt on every call and cached in items.
		items = new WidgetItemInterface[] { new HtcDualAnalogClockItem() };
		return items;
	}

	private WidgetItemInterface[] items = null;

	@Override
	public boolean onSelectedAt(int index, Activity activity) {
		return false;
	}

	/**
	 * The group creates no view of its own.
	 */
	@Override
	public WidgetViewInterface createWidgetView() {
		return null;
	}

	@Override
	public WidgetItemProperties getExtraProperties() {
		return new WidgetProperty();
	}

	@Override
	public int getIconResource() {
		return R.drawable.clock;
	}

	@Override
	public String getName() {
		return "TravelClockGroup";
	}

	@Override
	public int getTextResource() {
		return R.string.menu_travel_clock;
	}

}
