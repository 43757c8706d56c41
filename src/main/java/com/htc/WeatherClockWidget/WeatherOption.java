/*
 * Declares cityInfo, a mutable record of one city: strings for app, name, state, country, code,
 * coordinates and time zone, plus a query type, all read and written through public fields.
 */
package com.htc.WeatherClockWidget;

public class WeatherOption {
	
	public static class cityInfo {
		
		public cityInfo() {}

	    /** app */
	    public String 			app_ 			= null;
	    /** name */
	    public String 			name_ 		= null;
	    /** state */
	    public String 			state_ 		= null;
	    /** country */
	    public String 			country_ 	= null;
	    /** code */
	    public String 			code_ 		= null;
	    /** latitude */
	    public String 			latitude_ = null;
	    /** longitude */
	    public String 			longitude_ = null;
	    /** timezone */
	    public String 			timezone_ = null;
	    /** type */
	    public QUERY_TYPE 	type_ 		= QUERY_TYPE.QUERY_CODE_ACCU_WEATHER;
	    
	    /**
	     * Returns an empty string instead of null when name_ is null or empty.
	     */
	    public String getCityName() {
	    	String citydata = "";
	    	if (name_ != null && name_.length() > 0) {
	    		citydata = this.name_;
	    	}
	    	return citydata;
	    }
	}
}
