/*
 * Analog clock widget view that spans 4 by 3 cells and uses the analog_clock44 layouts.
 */
package com.htc.widget.clockwidget;

import android.content.Intent;

public class HtcAnalogClock44View extends HtcAnalogClockView{

	public int getSpanX() {
		return 4;
	}

	public int getSpanY() {
		return 3;
	}

	public int getLayoutResource() {
		return R.layout.analog_clock44;
	}
	
	protected void resetLayout(){
		resetLayout(R.layout.analog_clock44item);
	}
	
	/**
	 * Builds an OpenSettings intent aimed at HtcClockSetting, carrying the widget type and
	 * mBShowCityLabel under show_, and returns it as a URI string.
	 */
	public String getSettingIntent() {
		Intent intent = new Intent("OpenSettings");
		intent.setClassName("com.htc.widget.clockwidget", "com.htc.widget.clockwidget.HtcClockSetting");
		intent.putExtra("index", Constants.WIDGET_TYPE_ANALOGCLOCK43);
		intent.putExtra("show_", mBShowCityLabel);
		return intent.toUri(0);
	}
}
