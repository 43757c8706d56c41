/*
 * Callbacks for weather, temperature-unit and city changes from a LocationCtrl, plus a query for
 * the resumed state.
 */
package com.htc.widget.clockwidget.util.location;

public interface LocationListener{

	public void onWeatherUpdate(LocationCtrl ctrl);

	public void onTempUnitChange(LocationCtrl ctrl);

	public void onCityUpdate(LocationCtrl ctrl);

	public boolean isResume();

}
