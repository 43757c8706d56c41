/*
 * Every getter returns what its setter last stored, and null until then.
 */
package com.htc.util.weather;

/**
 * Stand-in for the weather provider's location record (the provider is not in this repo): one
 * city, as the provider's apps store it.
 */
public class WeatherLocation {
    private String mCode;
    private String mName;
    private String mState;
    private String mCountry;
    private String mLatitude;
    private String mLongitude;
    private String mTimezoneId;

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        mState = state;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public String getTimezoneId() {
        return mTimezoneId;
    }

    public void setTimezoneId(String timezoneId) {
        mTimezoneId = timezoneId;
    }
}
