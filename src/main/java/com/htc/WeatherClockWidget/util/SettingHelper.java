/*
 * Caches the weather settings held through WeatherUtility under one fixed package name, filling
 * gaps from system settings. readSettings loads every key at construction and falls back to a
 * default when a value is null or empty. Each enable, disable or set method updates its cached
 * field and passes the new text to WeatherUtility.insertOrUpdateSetting. Auto sync drives the
 * rest: while it is on, readSettings forces auto update on, and enabling or disabling sync also
 * writes auto update.
 */
package com.htc.WeatherClockWidget.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.htc.util.weather.WeatherUtility;

public class SettingHelper {
	
	 private static final String TAG = SettingHelper.class.getSimpleName();
	    private static final int MAXIMUM_CITY_COUNT = 15;

	    
	    private static final String AUTO_SYNC_DATA = "auto_sync";
	    private static final String TEMPERATURE_SCALE = "temperature_scale";
	    private static final String AUTO_UPDATE_DATA = "auto_update";
	    private static final String HAS_INITIALIZED = "has_initial";
	    private static final String SORTING_CONDITION = "sort_condition";
	    private static final String TOTAL_CITY_COUNT = "total_city_count";
	    
	    private boolean mBoolAutoSync = false;
	    private boolean mBoolAutoUpdate = false;
	    private boolean mBoolInitialized = false;
	    private boolean mBoolTemperatureC = false;
	    private boolean mBoolSortingByCountry = false;
	    
	    private int mTotalCityCount = 0;
	    private ContentResolver cr;
	    private String pkgname;
	    
	    /** SettingHelper Ctor*/
	    public SettingHelper(Context c){
	        
	        cr = c.getContentResolver();
	        // Every key is read and written under this fixed name, whatever package the given
	        // Context belongs to.
	        pkgname = "com.htc.elroy.Weather";
	        readSettings();
	    }

	    /** readSettings*/
	    public void readSettings(){
	      String auto_sync = WeatherUtility.loadSetting(cr,pkgname,AUTO_SYNC_DATA); 
	      String temper_scale = WeatherUtility.loadSetting(cr,pkgname,TEMPERATURE_SCALE); 
	      String auto_update = WeatherUtility.loadSetting(cr,pkgname,AUTO_UPDATE_DATA); 
	      String has_initial = WeatherUtility.loadSetting(cr,pkgname,HAS_INITIALIZED); 
	      String sort_condition = WeatherUtility.loadSetting(cr,pkgname,SORTING_CONDITION); 
	      String total_city_count = WeatherUtility.loadSetting(cr,pkgname,TOTAL_CITY_COUNT); 
	        
	        // Only the exact text true reads as true; any other stored text, such as TRUE, reads
	        // as false. The keys below follow the same rule.
	        if (!"".equals(auto_sync) && auto_sync != null) {
	            mBoolAutoSync = "true".equals(auto_sync) ? true : false;
	        } else {
	            // With no stored value, the system auto_sync_check setting decides; if that
	            // setting is absent it defaults to 1, which means on.
	            if (Settings.System.getInt(cr, "auto_sync_check", 1) == 0) {
	                mBoolAutoSync = false;
	            } else {
	                mBoolAutoSync = true;
	            }
	        }

	        if (!"".equals(temper_scale) && temper_scale != null) {
	            mBoolTemperatureC = "true".equals(temper_scale) ? true : false;
	        } else {
	        	String temp = WeatherUtility.getTemperatureUnit(cr);
		        // Only an exact lowercase f selects Fahrenheit; null or any other unit string sets
		        // mBoolTemperatureC to true.
		        if(temp != null && temp.equals("f"))
	        		mBoolTemperatureC = false;
		        else
	        		mBoolTemperatureC = true; 	
		 }

	        // This must run after auto sync is resolved: with sync on, a stored false is
	        // overridden to true, and a missing value copies the sync flag.
	        if (!"".equals(auto_update) && auto_update != null) {
	            mBoolAutoUpdate = "true".equals(auto_update) ? true : false;
	            if (mBoolAutoSync) mBoolAutoUpdate = true;
	        } else {
	            if (!mBoolAutoSync) {
	                mBoolAutoUpdate = false;
	            } else {
	                mBoolAutoUpdate = true;
	            }
	        }

	        // A missing initialized flag also copies the sync flag, so it too depends on the order
	        // above.
	        if (!"".equals(has_initial) && has_initial != null) {
	            mBoolInitialized = "true".equals(has_initial) ? true : false;
	        } else {
	            if (!mBoolAutoSync) {
	                mBoolInitialized = false;
	            } else {
	                mBoolInitialized = true;
	            }
	        }

	        if (!"".equals(sort_condition) && sort_condition != null) {
	            mBoolSortingByCountry = "true".equals(sort_condition) ? true : false;
	        } else {
	          mBoolSortingByCountry = false;
	        }

	        if (!"".equals(total_city_count) && total_city_count != null) {
	            // Non-numeric text throws NumberFormatException out of readSettings and therefore
	            // out of the constructor.
	            mTotalCityCount = Integer.valueOf(total_city_count);

	        } else {
	            // A missing count becomes 15 and is written back, so later reads find a stored
	            // value.
	            mTotalCityCount = MAXIMUM_CITY_COUNT;
	            saveTotalCityCount();
	        }
	    }
	    
	    /** writeSettings*/
	    public void writeSettings(){
	      
	    }
	    
	    /** writeSetting*/
	    private void writeSetting(String key, String value){
	    	WeatherUtility.insertOrUpdateSetting(cr,pkgname,key,value); 
	    }
	    
	    /** isAutoSync*/
	    public boolean isAutoSync(){
	        return mBoolAutoSync;    
	    }
	    
	    /** enableAutoSync*/
	    public void enableAutoSync(){

	        // Also turns on auto update and writes it, matching what readSettings would force
	        // while sync is on.
	        mBoolAutoSync = true;
	        writeSetting(AUTO_SYNC_DATA, "true");
	        enableAutoUpdate();
	        
	    }
	    
	    /** disableAutoSync*/
	    public void disableAutoSync(){

	        mBoolAutoSync = false;
	        writeSetting(AUTO_SYNC_DATA, "false");
	        disableAutoUpdate();
	        
	    }
	    
	    /** setTemperatureScale*/
	    public void setTemperatureScale(boolean unit){
	        // Passing true stores the text true, which readSettings reads back as Celsius.
	        mBoolTemperatureC = unit;
	        if (unit == true) {
	            writeSetting(TEMPERATURE_SCALE, "true");
	        } else {
	            writeSetting(TEMPERATURE_SCALE, "false");
	        }
	        
	    }
	    
	    /** getTemperatureScale*/
	    public boolean getTemperatureScale(){
	      return mBoolTemperatureC;
	    }
	    
	    /** isAutoUpdate*/
	    public boolean isAutoUpdate(){
	        return mBoolAutoUpdate;    
	    }
	    
	    /** enableAutoUpdate*/
	    public void enableAutoUpdate(){
	        mBoolAutoUpdate = true;
	        writeSetting(AUTO_UPDATE_DATA, "true");
	        
	    }
	    
	    /** disableAutoUpdate*/
	    public void disableAutoUpdate(){
	        // While auto sync is on, this lasts only until the next readSettings, which sets auto
	        // update back to true.
	        mBoolAutoUpdate = false;
	        writeSetting(AUTO_UPDATE_DATA, "false");
	        
	    }
	    
	    /** isInitialized*/
	    public boolean isInitialized(){
	        return mBoolInitialized;
	    }
	    
	    /** enableInitialized*/
	    public void enableInitialized(){
	        mBoolInitialized = true;
	        writeSetting(HAS_INITIALIZED, "true");
	    }
	    
	    /** disableInitialized*/
	    public void disableInitialized(){
	        mBoolInitialized = false;
	        writeSetting(HAS_INITIALIZED, "false");
	    }
	    
	    /** isSortByCountry*/
	    public boolean isSortByCountry(){
	        return mBoolSortingByCountry;
	    }
	    
	    /** enableSortByCountry*/
	    public void enableSortByCountry(){
	        mBoolSortingByCountry = true;
	        writeSetting(SORTING_CONDITION, "true");
	    }
	    
	    /** disableSortByCountry*/
	    public void disableSortByCountry(){
	        mBoolSortingByCountry = false;
	        writeSetting(SORTING_CONDITION, "false");
	    }
	    
	    /** getTotalCityCount*/
	    public int getTotalCityCount(){
	        return mTotalCityCount;
	    }
	    
	    /** saveTotalCityCount*/
	    public void saveTotalCityCount(){
	        // Writes the cached count as decimal text; for example, 15 is stored as "15".
	        writeSetting(TOTAL_CITY_COUNT, Integer.toString(mTotalCityCount));
	        
	    }
}
