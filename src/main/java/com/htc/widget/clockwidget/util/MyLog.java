/*
 * Static helpers send info, debug, warning and error messages to android.util.Log, all under one
 * shared tag.
 */
package com.htc.widget.clockwidget.util;

import android.util.Log;

public class MyLog{

	static private final boolean localLOGV = true;
	private static final String TAG = "ClockWidget";
	
	public static void i(String msg){
		Log.i(TAG, msg);
	}
	
	public static void d(String msg){
		Log.d(TAG, msg);
	}
	
	public static void w(String msg){
		Log.w(TAG, msg);
	}
	public static void e(String msg,Throwable e){
		Log.e(TAG, msg,e);
	}
	
	public static void e(String msg){
		Log.e(TAG, msg);
	}
	/**
	 * Always returns true, because the flag is a constant.
	 */
	public static boolean isDebugLog(){
		return localLOGV;
	}
}
