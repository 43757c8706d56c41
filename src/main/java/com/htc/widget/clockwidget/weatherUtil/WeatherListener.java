package com.htc.widget.clockwidget.weatherUtil;

/**
 * a Listener for WeatherCtrl update
 */
public interface WeatherListener {

	/**
	 * will be triggered when the weather data is updated
	 * @param ctrl WeatherCtrl instance
	 */
	void onWeatherUpdate(WeatherCtrl ctrl);
	
	/**
	 * will be triggered when the selected city is changed
	 * @param ctrl WeatherCtrl instance
	 */
	void onCityUpdate(WeatherCtrl ctrl);
	
	/**
	 * will be triggered when the currently used temperature unit is changed
	 * @param ctrl WeatherCtrl instance
	 */
	void onTempUnitChange(WeatherCtrl ctrl);
}
