/*
 * Holds the shared string keys, file locations, intent and class names, and integer message and
 * widget-type codes for the clock widget package. In the code shown, CustomizeClockDetectService
 * reads the two customization directories and the customize-finished action from here. The
 * remaining values are plain names that are matched by equality, so each one must stay stable
 * across every reader and writer of the same key, intent or message.
 */
package com.htc.widget.clockwidget;

public class Constants {
	
	public static final String SHARED_NAME = "ClockWidgetSharedPerferencesName";
	
	public static final String SETTING_PACKAGE = "com.htc.widget.clockwidget";
	public static final String SETTING_CLASS = "com.htc.widget.clockwidget.HtcClockSetting";
	public static final String SETTING_WWP_CLASS = "com.htc.widget.clockwidget.HtcWWPSetting";
	
	public static final String SETTING_INTENT_TYPE = "com.htc.WeatherClockWidget/open_settings";
	public static final String ACTION_INTENT_SETTING = "OpenSettings";
	/**
	 * Built by concatenation, so it reads
	 * "#Intent;action=OpenSettings;component=com.htc.widget.clockwidget/.HtcClockSetting". In
	 * Android's intent-URI form, the leading dot in ".HtcClockSetting" is resolved against the
	 * package before the slash, which gives SETTING_CLASS. Changing ACTION_INTENT_SETTING changes
	 * this URI too.
	 */
	public static final String INTENT_URI = "#Intent;action=" + ACTION_INTENT_SETTING + ";component=com.htc.widget.clockwidget/.HtcClockSetting";

	
	public static final String KEY_ISCUSTOMER = "is customer";
	
	public static final String KEY_CUSTOMIZATION_DIR = "cus_dir";
	
	/**
	 * The three customization directories are package-private. The service scans subfolders of
	 * CUSTOMIZATION_DIR_DATA and deletes everything under CUSTOMIZATION_DIR_DATADATA before
	 * copying the valid ones.
	 */
	static final String CUSTOMIZATION_DIR_SYSTEM = "/system/etc/clockwidget";
	static final String CUSTOMIZATION_DIR_DATA = "/sdcard/clockwidget";
	static final String CUSTOMIZATION_DIR_DATADATA = "/data/data/com.htc.widget.clockwidget/clockwidget";
	/**
	 * Package-private folder and file names for orientation-specific layouts and their properties
	 * file.
	 */
	static final String CUSTOMIZATION_PORTRAITFOLDER = "portrait";
	static final String CUSTOMIZATION_LANDSCAPEFOLDER = "landscape";
	static final String LAYOUT_PROPERTIES_FILE_NAME = "layout.properties";
	
	public static final String KEY_FOLDER = "folder";
	public static final String KEY_PARENTFOLDERID = "parent folder id";


	public static final String CURRENT_CITY = "Current City";
	public static final String HOME_CITY = "Home City";

	public static final int REQUEST_ADD_LOCATION = 0x1001;
	public static final int RET_ADD_LOCATION = 0x01;
	public static final int RET_UNIT_SETTING = 0x101;

	public static final String ADDCITY_CLASSNAME = "com.htc.Weather.AddCity";
	public static final String LAUNCHAP_CLASSNAME = "com.htc.Weather.WeatherActivity";
	public static final String WEATHER_PACKAGENAME = "com.htc.Weather";

	/**
	 * Keys ending in an underscore differ from the full keys beside them and are kept exactly as
	 * written.
	 */
	public static final String KEY_SELECT_CITY_CODE = "code_";
	public static final String KEY_SELECT_CITY_CODE2 = "code2_";
	
	public static final String KEY_TIME_DISPLAY_OPTION = "time_display_option";
	public static final String KEY_TEMPERATURE_OPTION = "temperature_option";
	/**
	 * The time and temperature options both use the values 1 and 2, so a stored int only has
	 * meaning together with its key. For example, 1 means 12-hour under KEY_TIME_DISPLAY_OPTION
	 * but Celsius under KEY_TEMPERATURE_OPTION.
	 */
	public static final int OPTION_12_HOUR = 1;
	public static final int OPTION_24_HOUR = 2;
	public static final int OPTION_CELSIUS = 1;
	public static final int OPTION_FAHRENHEIT = 2;

	public static final String WIDGET_TYPE = "index";
	public static final String KEY_DISPLAY_CITY_NAME = "show_";
	public static final String KEY_SELECT_CITY = "select_city";
	public static final String WIDGET_RESET = "widget_city_reset";
	public static final String KEY_CITY_INFO = "city_info";

	public static final String WEATHER_PROVIDER_KEYNAME = "com.htc.elroy.Weather";

	/**
	 * The codes in the 0x8000 and 0x9000 ranges act as Message.what values, so any codes
	 * dispatched by the same handler must not collide. The values are hexadecimal, so 0x8019 and
	 * 0x8020 are seven apart, and 0x801A to 0x801F are unused here.
	 */
	public static final int WEATHER_UPDATE_DATA_BY_BUNDLE = 0x800E;
	public static final int MY_LOCATION_REQUEST = 0x9101;
	public static final int MY_LOCATION_REQUEST_CANCEL = 0x9102;
	public static final int MY_LOCATION_REQUEST_MAX_DURATION = 8000;
	public static final int MY_FAVORITE_COPY = 0x9103;

	public static final String ACTION_INTENT_LOCATE = "com.htc.Weather.intent.action.LOCATE";
	public static final String ACTION_INTENT_SEARCH = "com.htc.Weather.intent.action.SEARCH";

	public static final int MY_CITY_NAME_FOUND = 0x8002;

	/**
	 * The MSG_ codes run from 0x8001 to 0x8021 in no particular order, and each value is distinct
	 * from the others in this block.
	 */
	public static final int MSG_START_ANIMATION = 0x8009;
	public static final int MSG_STOP_ANIMATION = 0x800A;
	public static final int MSG_HIDE_UI = 0x800B;
	public static final int KEY_INVALIDATE_NOW = 0x8011;
	public static final int MSG_NO_DATA = 0x800D;
	public static final int MSG_START_CLOCK_ANIMATION = 0x800C;
	public static final int MSG_UPDATE_CONDITION = 0x8007;
	public static final int MSG_UPDATE_DATA = 0x8008;
	public static final int MSG_UPDATE_HOME_CITY = 0x8003;
	public static final int MSG_UPDATE_TIME = 0x8006;
	public static final int MSG_UPDATE_CITY_NAME = 0x8004;
	public static final int MSG_PLAY_ANIMATION = 0x8013;
	public static final int MSG_ON_RESUME = 0x8001;
	public static final int MSG_TIMEZONE_CHANGED = 0x8012;
	public static final int MSG_UPDATE_TIMEZONE = 0x8005;
	public static final int MSG_TEMP_UPDATE = 0x8015;
	public static final int MSG_FORMAT_UPDATE = 0x8016;
	public static final int MSG_WEATHER_UPDATE = 0x8014;
	public static final int MSG_ON_SWITCH_CUR = 0x8021;
	public static final int MSG_ON_WOW = 0x8020;
	public static final int MSG_PREPARE_FLIP = 0x8019;
	public static final int MSG_BUILD_CACHE = 0x8017;
	public static final int MSG_CLEAR_CACHE = 0x8018;

	public static final String ACTION_CUSTOMIZE_FINISHED = "com.htc.widget.clockwidget.intent.action.CUSTOMIZE_FINISHED";
	
	public static final String KEY_SCAN_CLOCK = "IsClockWidgetScanning";

	public static final String APP_LOCATION_SERVICE = "com.htc.htclocationservice";
	public static final String APP_WORLD_CLOCK = "com.htc.android.worldclock";
	public static final String APP_MY_HOME = "com.htc.android.worldclock.home";

	/**
	 * The widget type ids are the consecutive integers 1 to 8.
	 */
	public static final int WIDGET_TYPE_ANALOGCLOCK43 = 1;
	public static final int WIDGET_TYPE_ANALOGCLOCK22 = 2;
	public static final int WIDGET_TYPE_WEATHERCLOCK = 3;
	public static final int WIDGET_TYPE_TRAVELCLOCK = 4;
	public static final int WIDGET_TYPE_DIGITALCLOCK = 5;
	public static final int WIDGET_TYPE_ANALOGCLOCKADJ = 6;
	public static final int WIDGET_TYPE_TRAVELCLOCK2 = 7;
	public static final int WIDGET_TYPE_SOCIALCLOCK = 8;

	public static final String WWP_PLAY = "wwp_play_";
	/**
	 * Not final, and rounded to eight decimals, so a result computed with it differs slightly from
	 * one computed with Math.PI.
	 */
	static double PI = 3.14159265;

    /**
     * The WHAT_ codes run from 0x9001 to 0x9010 and from 0x9201 to 0x9207. They stay clear of
     * MY_LOCATION_REQUEST and its neighbours at 0x9101 to 0x9103.
     */
    public static final int WHAT_IS_PAUSED = 0x9002;
    public static final int WHAT_TIME_CHANGED = 0x9003;
    public static final int WHAT_ON_RESUME_DELAY = 0x9004;
    public static final int WHAT_NONUI_TIMEZONE_CHANGED = 0x9005;
    public static final int WHAT_ON_GET_WEATHER_DATA=0x9006;
    public static final int WHAT_ON_GET_WEATHER_BUNDLE=0x9007;
    public static final int WHAT_ON_INIT=0x9001;
    public static final int WHAT_ON_ROTATIONDELAY=0x9008;
    public static final int WHAT_ON_STATELOG=0x9009;
    public static final int WHAT_ON_CUSTOMIZE_CHANGED=0x9010;
    public static final int WHAT_ON_TEMP_UNIT_CHANGED=0x9202;
    public static final int WHAT_ON_WEATHER_UPDATE=0x9201;
    public static final int WHAT_ON_FORMAT_UPDATE=0x9205;
    public static final int WHAT_ON_CITY_CHANGED=0x9203;
    public static final int WHAT_ON_TRY_UPDATE_WEATHER=0x9204;
    public static final int WHAT_ON_SET_SECOND_CITY=0x9206;
    public static final int WHAT_ON_FORCE_WEATHER=0x9207;
}
