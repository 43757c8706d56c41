/*
 * Gathers shared constants: dotted action strings, int message codes and small result codes, which
 * other classes compare by value. No behavior lives here, and every field is a compile-time
 * constant.
 */
package com.htc.WeatherClockWidget;

public class WeatherIntent {

    /**
     * The string values fall under two dotted prefixes. Java code refers to them by field name,
     * but any sender and receiver match on the value itself, spelling included, so editing a value
     * changes what matches.
     */
    public static final String CURRENT_INDEX_CHANGED = "com.htc.Weather.current_index_changed";
    public static final String DELETE_LOCATION_CHANGED = "com.htc.Weather.delete_location_changed";
    public static final String ADD_LOCATION_CHANGED = "com.htc.Weather.add_location_changed";
    public static final String REFRESH_DATA_CHANGED = "com.htc.Weather.refresh_data_changed";
    public static final String SETTING_CHANGED = "com.htc.Weather.setting_changed";
    public static final String REARRANGE_LIST_CHANGED = "com.htc.Weather.rearrange_list_changed";
    public static final String TEMPERATURE_SCALE_CHANGED = "com.htc.Weather.temperature_scale_changed";
    public static final String ACTION_INTENT_MAIN = "com.htc.Weather.intent.action.MAIN";
    public static final String ACTION_INTENT_SEARCH = "com.htc.Weather.intent.action.SEARCH";
    public static final String ACTION_INTENT_LOCATE = "com.htc.Weather.intent.action.LOCATE";
    public static final String ACTION_ADD_WHEREIAM = "com.htc.WeatherClockWidget.add_whereIam";
    public static final String ACTION_RETRIVE_WHEREIAM = "com.htc.WeatherClockWidget.retrive_whereIam";
    public static final String RESULT_STATUS_WHEREIAM = "com.htc.WeatherClockWidget.where_I_am";
    public static final String RETRIEVE_CACHE_DATA = "com.htc.WeatherClockWidget.retrive_cache_data";
    public static final String APP_LOCATION_SERVICE = "com.htc.htclocationservice";
    public static final String LOADED_ANIMATION = "com.htc.WeatherClockWidget.loaded_animation";
    public static final String PLAY_ANIMATION = "com.htc.WeatherClockWidget.play_animation";
    public static final String UPDATE_ANIMATION = "com.htc.WeatherClockWidget.update_animation";
    
    public static final String REFRESH_DATA = "com.htc.WeatherClockWidget.refresh_data";
    public static final String STOP_LOADING_THREAD = "com.htc.WeatherClockWidget.stop_loading_thread";

	/**
	 * Codes that start with 0xf exceed Integer.MAX_VALUE as unsigned numbers, so Java stores them
	 * as negative ints; 0xf0000001, for example, is -268435455. They form a 0xf00000xx run and a
	 * 0xf0001xxx run, with 0xf0000100 standing alone. The low digits are not in declaration order,
	 * so a new code must be checked against every existing one to keep all of them distinct.
	 */
	public static final int MSG_INIT_FIRSTTIME = 0xf0001000;
	public static final int MSG_ORIENTATION_CHANGED = 0xf0000007;
	public static final int MSG_UPDATE_TIME_FORMAT = 0xf0001007;
    public static final int MSG_SWITCHER_STOPANIMATION = 0xf000000c;
    public static final int MSG_SWITCHER_PAUSE_ANIMATION = 0xf000000a;
    public static final int MSG_SWITCHER_RESUME_ANIMATION = 0xf000000b;
    public static final int MSG_SWITCHER_IN_ANIMATION_END = 0xf0000011;
    public static final int MSG_SWITCHER_OUT_ANIMATION_END = 0xf0000012;
    public static final int MSG_REFRESH_3HR = 0xf0000013;
    public static final int MSG_REFRESH_3HR_SINGLE = 0xf0000014;
    public static final int MSG_ENABLE_CACHE_ALL = 0xf0000015;
    public static final int MSG_DISABLE_CACHE_ALL = 0xf0000016;
    public static final int MSG_FETCH_NON_CURRENT_CITIES = 0xf0000017;
    public static final int MSG_MODEL_INITIALIZED = 0xf0000019;
    public static final int MSG_FETCH_CURRENT_CITIES = 0xf000001a;
    public static final int MSG_REFETCH_ALL_CITIES = 0xf000001b;
    public static final int MSG_REFETCH_CACHEDATA_SINGLE = 0xf000001d;
    public static final int MSG_FETCH_NON_CURRENT_CITIES_GESTURE = 0xf000001e;
    public static final int MSG_RETRY_REFETCHDATA_ALL = 0xf000001c;
    public static final int MSG_CHECK_DEFAULT_LOCATION = 0xf0000020;
    public static final int MSG_REFETCH_CACHEDATA = 0xf0000005;
    public static final int MSG_SWITCHER_PLAY_TRANSITION = 0xf0000009;
    /**
     * This value starts with 0x0f rather than 0xf0, so it is the positive int 251658256 and does
     * not collide with 0xf0000010 or any other code here.
     */
    public static final int MSG_SWITCHER_TIMEOUT_END = 0x0f000010;
    public static final int MSG_REFRESH_DATA = 0xf0000003;
    public static final int MSG_UPDATE_UI = 0xf0001004;
    public static final int MSG_UPDATE_ANIMATING = 0xf0000006;
    public static final int MSG_UPDATE_FINISHED = 0xf0000008;
    public static final int MSG_INIT_SETTING = 0xf0000100;
    public static final int MSG_RETRY_REFETCHDATA = 0xf0000018;
    public static final int MSG_ENABLE_GL = 0xf0001001;
    public static final int MSG_DISABLE_GL = 0xf0001002;
    public static final int MSG_RETRIEVE_DATA = 0xf0000004;
    public static final int MSG_WIDGET_DESTROY = 0xf0001005;
    public static final int MSG_WIDGET_UNSCHEDULE = 0xf0001006;
    public static final int MSG_NETWORK_ERROR = 0xf0000001;
    /**
     * This one also starts with 0x0f, giving the positive value 251658242, which is distinct from
     * MSG_NETWORK_ERROR at 0xf0000001.
     */
    public static final int MSG_NETWORK_ROAMING = 0x0f000002;
    public static final int MSG_UPDATE_TEMPERATURE_SCALE = 0xf0001003; 

    /**
     * The result codes are 1 to 5, all positive and distinct, so none of them equals any MSG_
     * value.
     */
    public static final int RET_ADD_LOCATION = 1;
    public static final int RET_FIND_ME = 2;
    public static final int RET_SETTING = 3;
    public static final int RET_WEATHER_APP = 4;
    public static final int RET_WIFISETTING = 5;
}
