/*
 * Any type other than TYPE_CURRENT_LOCATION prints its location code, even when that code is null.
 */
package com.htc.util.weather;

/**
 * Stand-in for the weather provider's request (the provider is not in this repo): the weather of
 * the current location, or of one location code. Its text names it, and a sync result can be
 * told apart by it.
 */
public class WSPRequest {
    /** The type of a request, and of the data it brings, for the current location. */
    public static final int TYPE_CURRENT_LOCATION = 1;
    public static final int TYPE_LOCATION_CODE = 2;

    final int mType;
    final String mLocCode;

    WSPRequest(int type, String locCode) {
        mType = type;
        mLocCode = locCode;
    }

    @Override
    public String toString() {
        return mType == TYPE_CURRENT_LOCATION ? "WSPRequest:current" : "WSPRequest:" + mLocCode;
    }
}
