/*
 * Resolves drawables, colors and booleans for named skin resources, falling back to defaults
 * supplied by the caller. Every id lookup goes through getResIdByMethod, which returns the id it
 * is given. Because getDrawable and getColor pass 0 as that id, the skin branch is never taken and
 * the default resource id is always used. getBoolean likewise returns its default unchanged.
 */
package com.htc.widget.clockwidget.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class MySkinUtil {

	/**
	 * Resource names that callers pass as resourceName; within this class the name only reaches
	 * getDrawable's log line.
	 */
	public static final String PREVIEW_WEATHERCLOCK = "preview_clock_weather"; 

	public static final String WEATHERCLOCK_0 = "weather_clock_0"; 
	public static final String WEATHERCLOCK_1 = "weather_clock_1"; 
	public static final String WEATHERCLOCK_2 = "weather_clock_2"; 
	public static final String WEATHERCLOCK_3 = "weather_clock_3"; 
	public static final String WEATHERCLOCK_4 = "weather_clock_4"; 
	public static final String WEATHERCLOCK_5 = "weather_clock_5"; 
	public static final String WEATHERCLOCK_6 = "weather_clock_6"; 
	public static final String WEATHERCLOCK_7 = "weather_clock_7"; 
	public static final String WEATHERCLOCK_8 = "weather_clock_8"; 
	public static final String WEATHERCLOCK_9 = "weather_clock_9"; 
	public static final String WEATHERCLOCK_AM = "weather_clock_am"; 
	public static final String WEATHERCLOCK_PM = "weather_clock_pm"; 
	public static final String WEATHERCLOCK_DIVIDER = "weather_clock_divider"; 
	
	public static final String WEATHERCLOCK_BASE = "weather_clock_base";

	public static final String CITY_LABEL = "common_label";  
	
	public static final String FLIP_ENABLE = "clockwidget_flip";
	
	public static final String WEATHERCLOCK_TAB 	   = "weather_clock_bg_clock_tab"; 
	public static final String WEATHERCLOCK_TABUP 	   = "weather_clock_lock_tab_up"; 
	public static final String WEATHERCLOCK_TABDOWN    = "weather_clock_tab_down"; 

	/**
	 * Each typed wrapper tags the request with a method name and delegates to getResIdByMethod.
	 */
	private static int getIntegerResIdentifier(Context c, String resourceName, int resId) { 
		return getResIdByMethod("getIntegerResIdentifier", c, resourceName, resId);
	}
	private static int getDrawableResIdentifier(Context c, String resourceName, int resId) { 
		return getResIdByMethod("getDrawableResIdentifier", c, resourceName, resId);
	}
	private static int getColorResIdentifier(Context c, String resourceName, int resId) { 
		return getResIdByMethod("getColorResIdentifier", c, resourceName, resId);
	}
	// Skin lookup is disabled; the given default id is always returned.
	private static int getResIdByMethod(String methodName, Context c, String resourceName, int resId) {	
		return resId;
	}
	private static Class getSkinClass() throws ClassNotFoundException {	
		return Class.forName("com.htc.util.skin.HtcSkinUtil");
	}
	/**
	 * Returns defval unchanged and ignores the context and the name.
	 */
	public static boolean getBoolean (Context c, String resourceName, boolean defval){
		return defval;
	}
	
	
	public static Drawable getDrawable(Context c, String resourceName, int defId){
		Drawable drawable = null;
		
		// Passing 0 as the default makes resid 0 here, so the resid>0 branch is skipped.
		int resid = getDrawableResIdentifier(c, resourceName, 0);
		if(resid>0){
			drawable = c.getResources().getDrawable(resid);
		}
		// A null drawable means no skin resource was found, so the miss is logged and defId is
		// loaded; an invalid defId makes getDrawable throw.
		if(drawable==null){
			MyLog.i("getDrawable not found - name:"+resourceName+" resId:"+resid+" defId:"+defId);
			drawable = c.getResources().getDrawable(defId);
		}
		return drawable;
	}
	public static int getColor(Context c,String resourceName, int defId){
		int resId = getColorResIdentifier(c, resourceName, 0);
		int color;
		// resId is 0 from the wrapper, so the else branch loads defId.
		if(resId>0){
			color = c.getResources().getColor(resId);
		}else{
			color = c.getResources().getColor(defId);
		}
		return color;
	}
}
