package com.htc.widget.clockwidget.weatherUtil;

import com.htc.widget.clockwidget.util.location.LocationCtrl;

/**
 * a Listener for LocationCtrl update
 */
public interface WeatherListener {

	/**
	 * will be triggered when the weather data is updated
	 * @param ctrl LocationCtrl instance
	 */
	void onWeatherUpdate(LocationCtrl ctrl);
	
	/**
	 * will be triggered when the selected city is changed
	 * @param ctrl LocationCtrl instance
	 */
	void onCityUpdate(LocationCtrl ctrl);
	
	/**
	 * will be triggered when the currently used temperature unit is changed
	 * @param ctrl LocationCtrl instance
	 */
	void onTempUnitChange(LocationCtrl ctrl);
}
