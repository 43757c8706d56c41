/*
 * Holds each temperature as a two-slot array indexed by UNIT ordinal, Celsius in slot 0 and
 * Fahrenheit in slot 1, although the setters take Fahrenheit first; setCurByForecast reads the
 * high and low pairs, so it must follow setHigh and setLow.
 */
package com.htc.widget.clockwidget.weatherUtil;

/**
 * One day's weather of a location: its date, condition id and the current, high and low
 * temperatures in both units, as the weather provider gives them. A temperature that is missing
 * or not a number reads -500.
 */
public class WeatherForecast {

	public enum UNIT {
		_C, _F
	}

	private static final int NO_TEMP = -500;

	private String mDate;
	private String mCondition;
	/**
	 * Each pair starts missing, so a getter called before its setter reads -500.
	 */
	private int[] mCur = { NO_TEMP, NO_TEMP };
	private int[] mHigh = { NO_TEMP, NO_TEMP };
	private int[] mLow = { NO_TEMP, NO_TEMP };

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		mDate = date;
	}

	public String getCondition() {
		return mCondition;
	}

	public void setCondition(String condition) {
		mCondition = condition;
	}

	public void setCur(String tempF, String tempC) {
		mCur = temps(tempF, tempC);
	}

	public void setHigh(String tempF, String tempC) {
		mHigh = temps(tempF, tempC);
	}

	public void setLow(String tempF, String tempC) {
		mLow = temps(tempF, tempC);
	}

	/**
	 * A later day has no current reading: it takes the middle of its high and low, or -500 when
	 * either is missing.
	 */
	public void setCurByForecast() {
		for (UNIT unit : UNIT.values()) {
			int i = unit.ordinal();
			// The float divide keeps the half: high 9 and low 4 give Math.round(6.5f) = 7, where
			// integer division would give 6.
			mCur[i] = (mHigh[i] == NO_TEMP || mLow[i] == NO_TEMP) ? NO_TEMP
					: Math.round((mHigh[i] + mLow[i]) / 2f);
		}
	}

	public int getCur(UNIT unit) {
		return mCur[unit.ordinal()];
	}

	public int getHigh(UNIT unit) {
		return mHigh[unit.ordinal()];
	}

	public int getLow(UNIT unit) {
		return mLow[unit.ordinal()];
	}

	/** Indexed by UNIT: Celsius first. */
	private static int[] temps(String tempF, String tempC) {
		return new int[] { parse(tempC), parse(tempF) };
	}

	private static int parse(String temp) {
		try {
			// Null, blank or text such as "n/a" throws here and reads as -500.
			return Integer.parseInt(temp.trim());
		} catch (Exception e) {
			return NO_TEMP;
		}
	}
}
