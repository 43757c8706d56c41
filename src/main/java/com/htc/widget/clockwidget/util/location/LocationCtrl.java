/*
 * Keeps the weather for one shown location, stored as a LocationData entry under a key, and feeds
 * it to a listener. Callers first call setHandler, then addLoc or addCurLoc, which each queue one
 * provider request and create an entry, then register. register sets up broadcast receivers whose
 * filter categories come from that queue, pulls data for every entry and posts a delayed forced
 * sync. Broadcast results and pulls both go through LocationData.setupByWSPData, which rebuilds
 * the forecast list and picks today's entry, and the outcome is reported as a weather or city
 * update. Getters read the entry under mLocKey, and unRegister stops everything.
 */
package com.htc.widget.clockwidget.util.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.Time;

import com.htc.WeatherClockWidget.WeatherClockWidgetView;
import com.htc.util.weather.WSPData;
import com.htc.util.weather.WSPRequest;
import com.htc.util.weather.WSPUtility;
import com.htc.util.weather.WeatherLocation;
import com.htc.util.weather.WeatherUtility;
import com.htc.widget.clockwidget.Constants;
import com.htc.widget.clockwidget.R;
import com.htc.widget.clockwidget.util.MyLog;
import com.htc.widget.clockwidget.util.MyProjectSetting;
import com.htc.widget.clockwidget.util.MyTimeUtil;
import com.htc.widget.clockwidget.util.MyUtil;
import com.htc.widget.clockwidget.weatherUtil.WeatherForecast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

@SuppressWarnings("unused")
public class LocationCtrl {
	/**
	 * Appended after every shown temperature.
	 */
	private static final String DEGREE = "°";

	/**
	 * Map key of the current-location entry; provider data of type 1 is always filed under it.
	 */
	public static final String CURRENT_LOCATION_KEY = "cur";

	/**
	 * Forced syncs are triggered under this category, and the weather receiver's filter always
	 * includes it, so their results can be told apart from routine pushes.
	 */
	private static final String CATEGORY_NAME = "WeatherClock";

	/**
	 * Set on every weather broadcast; nothing in this class clears it.
	 */
	public boolean mBOnReceiveWeatherData = false;

	private Context mContext;
	/**
	 * A debug trace of the last weather broadcast and how it was handled, appended on the
	 * receiving thread.
	 */
	public StringBuffer mSOnReceiveLog = new StringBuffer();

	/**
	 * NONE until register, START after it and STOP after unRegister; only START refuses new
	 * requests.
	 */
	public enum State {
		NONE, STOP, START
	}

	/**
	 * Per entry: NO_DATA has no place yet, ONLY_LOC has a place but no forecasts, and OK has
	 * forecasts.
	 */
	public enum LocationState {
		NO_DATA, ONLY_LOC, OK
	}
	// ////////////////////////////Member area/////////////////////////////

	private String mLocKey; // 1)current @ 2)store location code, default is
							// current, maybe change according to user
	private boolean mIsCurLocation = false;
	/**
	 * mLocDataMap <Key:value> format <cur:current location>,
	 * <s1:store location 1>
	 */
	private HashMap<String, LocationData> mLocDataMap = new HashMap<String, LocationData>();
	private State mState = State.NONE;
	/**
	 * Every queued request is both synced by forceToSync and turned into a receiver filter
	 * category; nothing here removes entries, and duplicates are kept.
	 */
	private ArrayList<WSPRequest> mWSPReqList = new ArrayList<WSPRequest>();

	//定義當前溫度單位
	private WeatherForecast.UNIT mUnit = WeatherForecast.UNIT._C;

	private BroadcastReceiver mWeatherReceiver;
	private BroadcastReceiver mTempUnitReceiver;

	private BroadcastReceiver mWeatherApReceiver;

	/**
	 * Used only as the lock that the three receivers take.
	 */
	private WeatherClockWidgetView mParent;
	private LocationListener mListener;

	// Constructor
	public LocationCtrl(Context context, WeatherClockWidgetView parent,
			LocationListener listener) {
		mContext = context;
		mParent = parent;
		mListener = listener;
	}

	// ////////////////////////////public area/////////////////////////////

	public WSPData requestCurData() {
		// Asks the provider for the current location's data through WSPUtility; the result may be
		// null, which setupByWSPData treats as no data.
		WSPData wspData = null;
		// Returns null when the weather app is absent.
		if (!MyProjectSetting.hasWeatherAp()) {
			wspData = null;
		} else {
			WSPRequest wspReq = WSPUtility.generateWSPReqestForCurrentLocation();
			wspData = WSPUtility.request(mContext, wspReq);
		}
		return wspData;
	}

	public WSPData requestLocData(String locCode) {
		// Same as requestCurData, but for one stored code.
		WSPData wspData = null;
		if (!MyProjectSetting.hasWeatherAp()) {
			wspData = null;
		} else {
			WSPRequest wspReq = WSPUtility.generateWSPRequestForLocCode(locCode);
			wspData = WSPUtility.request(mContext, wspReq);
		}
		return wspData;
	}

	public boolean addLoc(WeatherLocation wthLoc) {
		// Such an entry starts as ONLY_LOC, since it has a place but no weather.
		LocationData locData = new LocationData(wthLoc);
		return addLoc(locData);
	}

	public boolean addLoc(String locCode, String locName, String timezoneid) {
		LocationData locData = new LocationData(locCode, locName, timezoneid);
		return addLoc(locData);
	}

	private boolean addLoc(LocationData locData) {
		// The first location added becomes the default. addCurLoc later switches the default to
		// "cur" regardless.
		if (mLocKey == null) {
			mLocKey = locData.getLocCode();
		}
		boolean addRet = true;
		if (null != locData) {
			// The entry is kept only if its request was queued, so once register has set START the
			// map does not grow.
			WSPRequest wspReq = WSPUtility.generateWSPRequestForLocCode(locData.getLocCode());
			addRet = addWSPReq(wspReq);
			if (addRet) {
				mLocDataMap.put(locData.getLocCode(), locData);
			}
		} else {
			addRet = false;
		}
		return addRet;
	}

	public boolean addCurLoc() {
		// The request is queued first; when it is refused, no entry is made and mLocKey keeps its
		// value.
		WSPRequest wspReq = WSPUtility.generateWSPReqestForCurrentLocation();
		boolean bRet = addWSPReq(wspReq);
		if(bRet){
			// The location service's stored locations seed the entry's place and zone.
			WeatherLocation[] locs = WeatherUtility.loadLocations(
					mContext.getContentResolver(), "com.htc.htclocationservice");
			WeatherLocation wthLoc = null;
			LocationState locState = LocationState.NO_DATA;
			if (null != locs && locs.length > 0) {
				// Only the first location from the location service is used.
				wthLoc = locs[0];
				locState = LocationState.ONLY_LOC;
			} else {
				// With no stored location the entry starts as NO_DATA with an empty name.
				// getLocName then falls back to the "current location" string.
				wthLoc = new WeatherLocation();
				wthLoc.setName("");
				wthLoc.setTimezoneId(null);
			}
			// the current location is stored under its own key
			mLocKey = CURRENT_LOCATION_KEY;
			LocationData curLocData = new LocationData(wthLoc, locState);
			// Both flags are set. The entry's flag drives clearing and place refresh in
			// setupByWSPData, while the outer one gates the delete_current_location handling.
			curLocData.mIsCurLocation = true;
			mIsCurLocation = true;
			mLocDataMap.put(mLocKey, curLocData);
		}
		return bRet;

	}

	public boolean addWSPReq(WSPRequest wspReq) {
		// Accepts requests in NONE and STOP, and refuses null and any request while START; the
		// same request may be queued twice.
		boolean added = false;
		if (wspReq == null) {
			MyLog.e("addWSPReq~ the WSPReq is wrong");
		} else if (mState == State.START) {
			added = false;
		} else {
			mWSPReqList.add(wspReq);
			added = true;
		}
		return added;
	}

	public void forceToSync() {
		// Results come back tagged with CATEGORY_NAME and pass through
		// onReceiverForceRetWeatherData.
		if(MyProjectSetting.hasWeatherAp()){
			if (mWSPReqList.size() > 0) {
				// Only queued requests are synced; an empty list triggers nothing.
				WSPRequest[] wspReqArray = mWSPReqList.toArray(new WSPRequest[0]);
				WSPUtility.triggerSyncService(mContext, CATEGORY_NAME, wspReqArray);
			}
		}
	}

	/**
	 * Without the weather app the state still becomes START and the listener gets a plain weather
	 * update, so the view refreshes with whatever data is held.
	 */
	public void register() {
		if(!MyProjectSetting.hasWeatherAp()){
			mState = State.START;
			sendWSPUpdateMessage(false);
		} else{
			if (mWeatherReceiver == null) {
				initWeatherReceiver();
			}
			if (mTempUnitReceiver == null) {
				initTempUnitReceiver();
			}
			// Receivers are registered before START, because addWSPReq refuses new requests from
			// here on. The unit is read before the first pull so temperatures come out in the
			// right scale.
			mState = State.START;
			if (isUsedTempC()) {
				mUnit = WeatherForecast.UNIT._C;
			} else {
				mUnit = WeatherForecast.UNIT._F;
			}
			// updateWeatherData runs before register returns, so the listener is called once from
			// within register.
			updateWeatherData();
			// The delayed message goes out 5000 ms later, only if setHandler was called first.
			if(mHandler!=null){
				mHandler.sendEmptyMessageDelayed(Constants.WHAT_ON_TRY_UPDATE_WEATHER, 5000);
			}
		}
	}
	
	private void initTempUnitReceiver() {
		// Each receiver is set up once; a second call finds the field set and does nothing.
		if (mTempUnitReceiver == null) {
			MyLog.i("initTempUnitReceiver~");
			mTempUnitReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// All three receivers lock the same parent object, so their updates do not
					// interleave with each other.
					synchronized (mParent) {
						// The setting arrives in the "settingData" extra; any value other than
						// "c", empty included, selects Fahrenheit.
						final String temperatureUnit = intent.getStringExtra("settingData");
						if (temperatureUnit == null) {
							MyLog.e("tempUnit onReceive~ temperatureUnit is null");
							return;
						}
						// C/F
						final WeatherForecast.UNIT unit = temperatureUnit.equals("c") ? WeatherForecast.UNIT._C : WeatherForecast.UNIT._F;
						MyLog.i("tempUnit onReceive~ temperatureUnit:"+temperatureUnit);
						// The listener is notified only when the unit actually changes.
						if (mUnit != unit) {
							mUnit = unit;
							if(mListener!=null){
								mListener.onTempUnitChange(LocationCtrl.this);
							} else{
								MyLog.e("tempUnit onReceive~ mListener is null");
							}
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.htc.sync.provider.weather.SETTINGS_UPDATED");
			filter.addCategory("com.htc.sync.provider.weather.setting.temperatureunit");
			// onReceive runs on mHandler's thread, or on the main thread when no handler was set.
			mContext.registerReceiver(mTempUnitReceiver, filter, null, mHandler);
		}
	}

	/**
	 * Builds the weather-result receiver and the weather-app receiver once each. The result filter
	 * takes its categories from the requests queued at this moment, which is why register calls it
	 * after the add calls and why no request can be added once started.
	 */
	private void initWeatherReceiver() {
		// init receiver for weather data.
		if (mWeatherReceiver == null) {
			MyLog.i("initWeatherReceiver~ init weatherReceiver");
			mWeatherReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					synchronized (mParent) {
						mBOnReceiveWeatherData = true;
						int length = mSOnReceiveLog.length();
						if (length > 0)
							mSOnReceiveLog.delete(0, length-1);
						Calendar time = Calendar.getInstance();
						int hour = time.get(Calendar.HOUR);
						int min = time.get(Calendar.MINUTE);
						mSOnReceiveLog.append("onReceive~ weatherdata:").append(hour)
								.append(":").append(min).append("\n");
						MyLog.i("onReceive~ weatherdata");
						// on receiving the weather data
						Set<String> categories = intent.getCategories();
						// The provider's payload travels as the "data" parcelable; when it is
						// missing, onReceiverWeatherData logs it and ignores it.
						WSPData wspData = (WSPData) intent.getParcelableExtra("data");

						// Results tagged with CATEGORY_NAME answer forceToSync, which triggers
						// sync under that category. Other results are routine pushes.
						if (categories != null && categories.contains(CATEGORY_NAME)) {
							mSOnReceiveLog.append("onReceive~ category\n");
							// The "status" extra reports whether the forced sync worked; a missing
							// extra counts as failure.
							boolean forceUpdateResult = intent.getBooleanExtra("status", false);
							onReceiverForceRetWeatherData(forceUpdateResult, wspData);
						} else {
							mSOnReceiveLog.append("onReceive~ normal\n");
							onReceiverWeatherData(wspData);
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.htc.sync.provider.weather.result");
			// same category for others
			filter.addCategory(CATEGORY_NAME);
			for (WSPRequest wspReq : mWSPReqList) {
				filter.addCategory(wspReq.toString());
			}
			mContext.registerReceiver(mWeatherReceiver, filter, null, mHandler);

		}

		if (mWeatherApReceiver == null) {
			MyLog.i("initWeatherReceiver~ init mWeatherApReceiver");
			// init receiver for weather AP
			mWeatherApReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					synchronized (mParent) {
						MyLog.i("onReceive~ weather ap update");
						String action = intent.getAction();
						// Reloads only when this widget tracks the current location.
						if ("com.htc.Weather.delete_current_location".equals(action)&&mIsCurLocation) {
							// This clears and re-pulls every entry, so the current location loses
							// its old place until new data comes.
							updateWeatherData();
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.htc.Weather.delete_current_location");
			mContext.registerReceiver(mWeatherApReceiver, filter, null, mHandler);

		}

	}

	public void unRegister() {
		// Each receiver is unregistered only if set, so a second call just sets STOP again.
		if (mWeatherReceiver != null) {
			mContext.unregisterReceiver(mWeatherReceiver);
			mWeatherReceiver = null;
		}
		if (mTempUnitReceiver != null) {
			mContext.unregisterReceiver(mTempUnitReceiver);
			mTempUnitReceiver = null;
		}
		if (mWeatherApReceiver != null) {
			mContext.unregisterReceiver(mWeatherApReceiver);
			mWeatherApReceiver = null;
		}
		// STOP lets addWSPReq accept requests again.
		mState = State.STOP;
	}

	public void onReceiverForceRetWeatherData(boolean bForceRet, WSPData wspData){
		// A failed sync keeps the weather already held.
		if (bForceRet) {
			onReceiverWeatherData(wspData);
		}
	}
	
	/**
	 * Matches the data to an entry: type 1 to the current-location key, any other type by its
	 * location code. Data for a location this controller does not hold is logged and dropped.
	 */
	public void onReceiverWeatherData(WSPData wspData){
		if(wspData == null){
			// error message
			mSOnReceiveLog.append("onReceiverWeatherData~ data is null\n");
		} else{
			mSOnReceiveLog.append("onReceiverWeatherData~ data:").append(wspData.toDebugInfo());
			LocationData locData = null;
			// type 1 is the current location
			if(wspData.getType() == 1){
				locData = mLocDataMap.get(CURRENT_LOCATION_KEY);
			} else{
				locData = mLocDataMap.get(wspData.getLocCode());
			}
			if(locData == null){
				// error message
				mSOnReceiveLog.append("onReceiverWeatherData~ locData == null\n");
			} else{
				// false keeps cached forecasts and place fields unless the new data replaces them.
				boolean bCityChanged = locData.setupByWSPData(wspData, false);
				sendWSPUpdateMessage(bCityChanged);
			}
		}
	}

	/**
	 * Pulls every entry again with the cache cleared and sends exactly one message, even when the
	 * map is empty. For example, with two entries where only the first reports a changed city, the
	 * OR keeps true and the listener gets onCityUpdate.
	 */
	public void updateWeatherData(){
		boolean bCityChanged = false;
		// update all the weather data
		for(String locKey:mLocDataMap.keySet()){
			MyLog.i("updateWeatherData~ locKey:"+locKey);
			LocationData locData = mLocDataMap.get(locKey);
			WSPData wspData = null;
			if(CURRENT_LOCATION_KEY.equals(locKey)){
				wspData = requestCurData();
			} else{
				wspData = requestLocData(locData.getLocCode());
			}
			// true clears cached forecasts first, so a null response leaves ONLY_LOC or NO_DATA
			// rather than stale days.
			// One changed city is enough; a later location must not clear it.
			bCityChanged |= locData.setupByWSPData(wspData, true);
		}
		
		// send weather update message back to the listener
		sendWSPUpdateMessage(bCityChanged);
		
	}
	
	// ////////////////////////get info area////////////////////////////////

	/**
	 * get the default location name
	 */
	public String getLocName() {
		// Null when the default key has no entry.
		String locName = null;
		LocationData locData = mLocDataMap.get(mLocKey);
		if(null!=locData){
			locName = locData.getLocName();
		}
		return locName;
	}

	/**
	 * get the condition id of current location
	 */
	public String getLocConditionId() {
		// Reads the condition of the forecast that updateForecastDateNow picked as today's.
		String locCondition = null;
		LocationData locData = mLocDataMap.get(mLocKey);
		WeatherForecast weatherForecast = null;
		if(locData != null){
			weatherForecast = locData.getForecast();
		}
		if(weatherForecast != null){
			locCondition = weatherForecast.getCondition();
		}
		// Never returns null, so callers can parse or compare without a check.
		if(locCondition == null){
			locCondition = "";
		}
		return locCondition;
	}

	/**
	 * Returns 0 when the condition is empty or not numeric.
	 */
	public int getLocConditionIdInt(){
		// For example, an empty condition or one with letters logs the parse error and gives 0.
		int id = 0;
		String locConditionId = getLocConditionId();
		try {
			id = Integer.parseInt(locConditionId);
		} catch (Exception e) {
			MyLog.i("getLocConditionIdInt~ exception:"+e.getMessage());
		}
		return id;
	}
	
	/**
	 * get the temp of current location based on current location
	 */
	public String getLocTemp() {
		// The current temperature in the unit last read from the setting or its broadcast, or ""
		// when there is no entry or forecast yet.
		String result = "";
		LocationData locData = mLocDataMap.get(mLocKey);
		if(locData == null)
			return result;
		if(locData.getForecast() == null)
			return result;
		int temp = locData.getForecast().getCur(mUnit);
		return getTemp(temp);
	}

	/**
	 * Today's high in the current unit, or "" without an entry or forecast; getLTemp does the same
	 * for the low.
	 */
	public String getHTemp() {
		LocationData locData = mLocDataMap.get(mLocKey);
		String result = "";
		if(locData == null)
			return result;
		WeatherForecast weatherForecast = locData.getForecast();
		if(weatherForecast == null){
			return result;
		}
		int temp = locData.getForecast().getHigh(mUnit);
		return getTemp(temp);
	}

	public String getLTemp() {
		LocationData locData = mLocDataMap.get(mLocKey);
		String result = "";
		if(locData == null)
			return result;
		WeatherForecast weatherForecast = locData.getForecast();
		if(weatherForecast == null){
			return result;
		}
		int temp = locData.getForecast().getLow(mUnit);
		return getTemp(temp);
	}
	
	/**
	 * get the temperature from integer.
	 */
	private String getTemp(int temp){
		String result = "";
		// -500 marks a missing temperature
		if (temp == -500) {
			result = "";
		} else {
			// For example, 23 becomes "23°".
			StringBuffer strBuffer = new StringBuffer(10);
			strBuffer.append(temp);
			strBuffer.append(DEGREE);
			result = strBuffer.toString();
		}
		return result;
	}

	// ////////////////////////////set info area////////////////////////////////
	public boolean updateDataByForeCast() {
		// Called by the view on each minute tick; true means today's forecast moved to another
		// date and the view should redraw.
		LocationData locData = mLocDataMap.get(mLocKey);
		boolean bUpdate = false;
		if(null!=locData){
			bUpdate = locData.updateForecastDateNow();
		}
		return bUpdate;
	}


	/**
	 * Receivers run on this handler's thread and register posts the delayed sync to it, so it has
	 * an effect only when set before register.
	 */
	private Handler mHandler;

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	// /////////////////////Get messages from other components////////////////
	public LocationState getLocState() {
		LocationData locData = mLocDataMap.get(mLocKey);
		// NO_DATA when the default key has no entry.
		return locData==null?LocationState.NO_DATA:locData.mState;
	}

	public long getLastUpdateTime(){
		LocationData locData = mLocDataMap.get(mLocKey);
		// 0 when there is no entry. The entry itself reports -1 until data arrives.
		return locData!=null?locData.getLastUpdateTime():0L;
	}
	
	/**
	 * isCurrentLocation and isWithCurrentLocation both report whether addCurLoc succeeded.
	 */
	public boolean isCurrentLocation() {
		return mIsCurLocation;
	}

	public boolean isWithCurrentLocation() {
		return mIsCurLocation;
	}

	/**
	 * The platform's location setting is on.
	 */
	public boolean isLocServiceEnable() {
		// A missing setting reads as off.
		return Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE,
				Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
	}

	/**
	 * A fixed city needs no location service; the current location needs a provider that can
	 * find the phone.
	 */
	public boolean isLocServiceAvailable() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		return !mIsCurLocation || lm.getProvider(LocationManager.NETWORK_PROVIDER) != null
				|| lm.getProvider(LocationManager.GPS_PROVIDER) != null;
	}

	public String getLocCode() {
		LocationData locData = mLocDataMap.get(mLocKey);
		return locData!=null?locData.getLocCode():null;
	}

	public WeatherLocation getWeatherLocation() {
		LocationData locData = mLocDataMap.get(mLocKey);
		return locData!=null?locData.getWeatherLocation():null;
	}

	public String getTimeZoneId() {
		LocationData locData = mLocDataMap.get(mLocKey);
		return locData!=null?locData.getLocTimeZoneId():null;
	}

	public State getState() {
		return mState;
	}

	// /////////////////messages to other components//////////////////////////
	public void sendWSPUpdateMessage(boolean bCityChanged) {
		// With no listener the update is dropped and logged.
		if (mListener == null){
			MyLog.e("sendWSPUpdateMessage~ listener is null");
			return;
		} 
		// A city change is reported instead of a weather update, not as well as one; the weather
		// clock view handles both the same way.
		if(bCityChanged){
			mListener.onCityUpdate(this);
		} else{
			mListener.onWeatherUpdate(this);
		}
	}

	// //////////////////////////Private area//////////////////////////

	/**
	 * @return 是否使用攝氏
	 */
	private boolean isUsedTempC() {
		boolean bUseTempC = true;
		String tempUnit = WSPUtility.getTemperatureUnit(mContext);
		// A null or empty setting counts as Celsius, and any value other than "c" counts as
		// Fahrenheit.
		if (tempUnit != null && tempUnit.length() > 0) {
			bUseTempC = tempUnit.equals("c");
		}
		return bUseTempC;
	}
	
	/**
	 * Builds the display name that setWeatherLoc compares to detect a city change. Null gives "",
	 * and a missing name with a state present gives a leading ", " before the state.
	 */
	public static String getWeatherApCityName(WeatherLocation weatherLoc){
		String cityName = "";
		if (weatherLoc != null) {
			if (weatherLoc.getName() != null
					&& weatherLoc.getName().length() > 0) {
				cityName = weatherLoc.getName();
			}
			if (weatherLoc.getState() != null
					&& weatherLoc.getState().length() > 0) {
				// For example, name "Springfield" with state "IL" gives "Springfield, IL". Country
				// is used only when there is no state.
				cityName += ", " + weatherLoc.getState(); // 有州時以州優先
			} else if (weatherLoc.getCountry() != null
					&& weatherLoc.getCountry().length() > 0) {
				cityName += ", " + weatherLoc.getCountry();
			}
		}
		return cityName;
	}

	/**
	 * True when the stored unit was switched to match the setting.
	 */
	public boolean checkTempUnit() {
		// Unlike the unit receiver, this switches the unit without telling the listener; the
		// caller acts on the returned flag.
		boolean bRet = false;
		WeatherForecast.UNIT unit = isUsedTempC()?WeatherForecast.UNIT._C:WeatherForecast.UNIT._F;
		if (unit != mUnit) {
			mUnit = unit;
			bRet = true;
		}
		return bRet;
	}

	// //////////////////////////class area////////////////////////

	public class LocationData {
		// forecast for the current date
		private WeatherForecast mFSTNow;
		/**
		 * The date text of mFSTNow, compared as text to tell whether today's pick has changed.
		 */
		private String mFSTDateNow;

		private WSPData mWSPData;
		
		private LocationState mState = LocationState.NO_DATA;
		private ArrayList<WeatherForecast> mForecastList = new ArrayList<WeatherForecast>();

		/**
		 * Set only by addCurLoc; it decides the clearing in setupByWSPData, the place refresh from
		 * the data and the fallback name.
		 */
		private boolean mIsCurLocation = false;

		/**
		 * -1 until data arrives, which makes isOverdue report overdue.
		 */
		private long mLastUpdateTime = -1;
		private WeatherLocation mWeatherLocation;

		public LocationData() {
		}
		
		public LocationData(WeatherLocation weatherLocation){
			mWeatherLocation = weatherLocation;
			mState = LocationState.ONLY_LOC;
		}
		
		public LocationData(WeatherLocation weatherLocation, LocationState locState){
			mWeatherLocation = weatherLocation;
			mState = locState;
		}
		
		public LocationData(String locCode, String locName, String locTimeZoneId){
			// For a city found nowhere, the weather clock view passes the code as the name, so
			// that code is what getLocName returns.
			mState = LocationState.ONLY_LOC;
			mWeatherLocation = new WeatherLocation();
			mWeatherLocation.setCode(locCode);
			mWeatherLocation.setName(locName);
			mWeatherLocation.setTimezoneId(locTimeZoneId);
		}
		
		/**
		 * Location fields are kept. OK drops to ONLY_LOC and NO_DATA stays NO_DATA.
		 */
		public void reset(){
			mFSTDateNow = null;
			mFSTNow = null;
			mForecastList.clear();
			if(mState == LocationState.OK){
				mState = LocationState.ONLY_LOC;
			}
		}
		
		public void setUpLocInfo(WSPData wspData) {
			// Also drops the state to ONLY_LOC, as setWeatherLoc does.
			setWeatherLoc(wspData);
		}

		public boolean setupByWSPData(WSPData wspData, boolean bClearCache) {
			// With bClearCache true and null data, the current location ends NO_DATA with an empty
			// place and returns true, while a fixed city ends ONLY_LOC and returns false. With
			// data that holds weather, the entry ends OK with one forecast per day.
			boolean bCityChanged = false;
			if(bClearCache){
				reset();
				// The current location wipes its place fields, so a failed request does not keep
				// showing the previous city. This is reported as a city change.
				if(mIsCurLocation){
					mState = LocationState.NO_DATA;
					mWeatherLocation.setState("");
					mWeatherLocation.setName("");
					mWeatherLocation.setCountry("");
					mWeatherLocation.setLatitude("");
					mWeatherLocation.setLongitude("");
					mWeatherLocation.setTimezoneId(null);
					bCityChanged = true;
				} else{
					mState = LocationState.ONLY_LOC;
				}
			}
			if(wspData!=null){
				MyLog.i("setupByWSPData~ wspData:"+wspData.toDebugInfo());
				// Cleared again before refilling so forecasts from earlier calls do not pile up in
				// the list.
				reset();
			
				mWSPData = wspData;
				if(mIsCurLocation){
					bCityChanged = setWeatherLoc(wspData);
				}
				// Taken even when the data holds no weather, so isOverdue measures from the
				// provider's last update.
				mLastUpdateTime = wspData.getLastUpdate();
				if(wspData.hasWeatherData()){
					mState = LocationState.OK;
					ArrayList<String> dateString;
					ArrayList<String> conditionString;
					ArrayList<String> tempHCString;
					ArrayList<String> tempHFString;
					ArrayList<String> tempLCString;
					ArrayList<String> tempLFString;
					
					dateString = wspData.getFstDate();
					// date length of each array must be equal
					conditionString = wspData.getFstConditionId();
					tempHCString = wspData.getFstHighTempC();
					tempHFString = wspData.getFstHighTempF();
					tempLCString = wspData.getFstLowTempC();
					tempLFString = wspData.getFstLowTempF();
	
					// Only as many days are built as the shortest of the six lists holds, and a
					// null list counts as zero. For example, 5 dates but only 4 low Celsius values
					// gives 4 forecasts, and one missing list gives none.
					int count = sizeOf(dateString);
					count = Math.min(count, sizeOf(conditionString));
					count = Math.min(count, sizeOf(tempHCString));
					count = Math.min(count, sizeOf(tempHFString));
					count = Math.min(count, sizeOf(tempLCString));
					count = Math.min(count, sizeOf(tempLFString));
					for (int i = 0; i < count; i++) {
						String date = dateString.get(i);
						WeatherForecast forecast = new WeatherForecast();
						forecast.setDate(date);
						String tempF = tempHFString.get(i);
						String tempC = tempHCString.get(i);
						forecast.setHigh(tempF, tempC);
						String lowTempF = tempLFString.get(i);
						String lowTempC = tempLCString.get(i);
						forecast.setLow(lowTempF, lowTempC);
						// The first day takes the live condition and current temperature. Later
						// days use their forecast condition, and their current value is derived
						// from the forecast.
						if(i==0){
							mFSTDateNow = date;
							mFSTNow = forecast;
							MyLog.i("setupByWSPData~ mFSTDateNow:"+mFSTDateNow);
							// The live condition replaces the first day's forecast condition.
							forecast.setCondition(wspData.getCurConditionId());
							forecast.setCur(wspData.getCurTempF(), wspData.getCurTempC());
						} else{
							forecast.setCondition(conditionString.get(i));
							forecast.setCurByForecast();
						}
						addForecast(forecast);
					}
					// Re-picks today's entry right away, so stale data can point at a later day
					// than the first entry set above.
					updateForecastDateNow();
				} else {
					// Without weather data the forecast list stays empty and an OK state drops to
					// ONLY_LOC.
					reset();
				}
			}
			return bCityChanged;
			
		}

		public void addForecast(WeatherForecast forecast) {
			mForecastList.add(forecast);
		}

		private int sizeOf(ArrayList<String> list) {
			return list != null ? list.size() : 0;
		}
		
		
		
		/**
		 * Chooses today's forecast, and changes nothing unless the state is OK with forecasts.
		 * While the data is fresh the first entry is taken. Once it is overdue, the entry whose
		 * date is the fewest days from today in the location's zone is taken; with days D0, D1 and
		 * D2 and today being D1, D1 wins with difference 0.
		 */
		public boolean updateForecastDateNow() {
			boolean bUpdate = false;
			String forecastDay = null;
			WeatherForecast forecastNow = null;
			if(mState == LocationState.OK){
				if (mForecastList != null && mForecastList.size() > 0) {
					// get the new forecast
					if(isOverdue()){
						String timezoneId = mWeatherLocation.getTimezoneId();
						Time now = MyTimeUtil.getToday(timezoneId); 

						// get the forecast date --> default is first day
						Time forecastDate = new Time();
						double min = -1;

						// pick the forecast whose date is closest to today
						for(WeatherForecast forecast:mForecastList){
							String date = forecast.getDate();
							// setTimeObject overwrites the one Time object on each pass.
							forecastDate = MyTimeUtil.setTimeObject(forecastDate, date, timezoneId);
							double difDay = MyTimeUtil.dayDiff(now, forecastDate);
							// -1 marks "nothing picked yet" so the first forecast is always taken.
							// Because the comparison is strict, a tie keeps the earlier entry in
							// the list.
							if(difDay < min || min == -1){
								min = difDay;
								forecastDay = date;
								forecastNow = forecast;
							}
							
						}
					} else {
						// is not overdue yet. only update the date of now
						forecastNow = mForecastList.get(0);
						forecastDay = forecastNow.getDate();
					}
					// new date for update
					if(null!=forecastDay){
						// True is returned only when the chosen date differs from the stored one.
						// The same date gives false even if a different forecast object was
						// picked.
						if(!forecastDay.equals(mFSTDateNow)){
							// new date here!
							mFSTDateNow = forecastDay;
							mFSTNow = forecastNow;
							bUpdate = true;
						}
					} else{
						MyLog.e("updateForecastDateNow~ forecastDay is null");
					}
				}
			}
			MyLog.i("updateForecastDateNow~ mFSTDateNow:"+mFSTDateNow);
			return bUpdate;
		}

		/**
		 * With auto sync on, the window is the parsed autosyncfrequency setting, and a missing or
		 * non-numeric value gives 0, which makes the data always overdue. For example, data
		 * updated four hours ago is overdue under the default three-hour window.
		 */
		public boolean isOverdue(){
			// default update interval is three hours
			long interval = 180*60*1000;
			boolean bAutoSync = WSPUtility.isSyncAutomatically(mContext);
			if (bAutoSync) {
				interval = MyUtil.safe_parseInt(Settings.System.getString(
						mContext.getContentResolver(),
						"com.htc.sync.provider.weather.setting.autosyncfrequency"));
			}
			
			long current_time = System.currentTimeMillis();
			// Overdue when the clock is earlier than the last update or the interval has passed.
			// Before any data arrives, mLastUpdateTime is -1, so the difference is larger than any
			// interval and the data counts as overdue. The default interval is 180*60*1000 =
			// 10,800,000 ms.
			return (current_time < mLastUpdateTime || (current_time - mLastUpdateTime) >= interval);
		}
		
		public WeatherForecast getForecast(){
			return mFSTNow;
		}

		/**
		 * Returns true when the display name (name plus state or country) differs from before. The
		 * state is left at ONLY_LOC until the caller confirms weather data.
		 */
		private boolean setWeatherLoc(WSPData wspData) {
			// The place fields, zone included, are overwritten with the data's current-location
			// fields, so the view's clock follows the new zone on its next refresh.
			mState = LocationState.ONLY_LOC;
			String oldFullName = getWeatherApCityName(mWeatherLocation);
			mWeatherLocation.setState(wspData.getCurLocState());
			mWeatherLocation.setName(wspData.getCurLocName());
			mWeatherLocation.setCountry(wspData.getCurLocCountry());
			mWeatherLocation.setLatitude(wspData.getCurLocLat());
			mWeatherLocation.setLongitude(wspData.getCurLocLng());
			mWeatherLocation.setTimezoneId(wspData.getCurLocTimezoneId());
			String updatedFullName = getWeatherApCityName(mWeatherLocation);
			return !oldFullName.equals(updatedFullName);
		}

		public String getLocName() {
			String locName= mWeatherLocation.getName();
			// The fallback name applies only to the current location.
			if(mIsCurLocation && (locName == null || locName.length()<=0)){
				locName = mContext.getResources().getString(R.string.current_location);
			}
			return locName;
		}

		/**
		 * Null or empty makes the weather clock follow the phone's zone.
		 */
		public String getLocTimeZoneId() {
			return mWeatherLocation.getTimezoneId();
		}

		public String getLocCode() {
			return mWeatherLocation.getCode();
		}

		public WeatherLocation getWeatherLocation() {
			return mWeatherLocation;
		}

		public long getLastUpdateTime() {
			return mLastUpdateTime;
		}

	}

}
