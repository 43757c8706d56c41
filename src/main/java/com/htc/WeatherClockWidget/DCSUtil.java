/*
 * Wraps a remote DCS service so periodic weather downloads can be scheduled and their results
 * delivered to a Handler. The query (one AccuWeather city code, several city codes, one
 * latitude/longitude pair, or prepared Bundles) comes from a constructor or setDCSKeyInfo, and
 * scheduleMethod records which kind it is. bindDCSService starts the binding; on connection a
 * worker thread turns the binder into the dcs interface and calls onDCSReady. Scheduling checks
 * that dcs is set, so it logs and does nothing before then. Results come back through dcsCallback
 * on a binder thread and are posted to the handler; unbindDCSService clears the handler, so later
 * results are dropped.
 */
package com.htc.WeatherClockWidget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.htc.dcs.DCS;
import com.htc.dcs.DCSCallback;

public class DCSUtil {
    private static String LOG_TAG = "WeatherUtil";
    private boolean localLOG = true;
    
    /**
     * Message "what" used when results are posted to the handler; the message obj is the Bundle[]
     * from the service, so receivers cast it back to Bundle[].
     */
    public final static int WEATHER_SERVICE_RESULT_PROCESS = 0x7001;
    
    private DCSUtilListener mDCSListener;
    
    /** whether the dcs service has been bound */
    private boolean dcsbinded = false;
    
    /** local storage of remote dcs instance */
    private DCS dcs = null;
    
    /** local reference to this application context */
    private Context context = null;
    
    private Handler handler = null;
    
    /** whether a dcs task has been scheduled */
    private boolean dcsScheduled = false;
    /** identifier of this dcs client */
    private String serviceCode = "DCSWeatherService";
    
    /**
     * Query values; scheduleMethod and scheduleItemCount decide which are read, so values left
     * over from another mode stay stored but go unused.
     */
    private String clientKey;
    private String cityCode;
    private String checkCode;
    private String latitude, longitude;
    private int update_interval;
    private String[] aryCityCode;
    private String[] aryCheckCode;
    
    /**
     * Number of query items: 1 for the single-code and geocode forms, otherwise the array length,
     * which picks the single or array path in scheduleTask.
     */
    private int scheduleItemCount = 1;
    private int scheduleMethod = 1;
    private Bundle[] aryBundle;
    
    private final int DCSUTIL_ACCU_CODE = 1;  // AccuWeather city code and check code
    private final int DCSUTIL_GEOCODE = 2;    // latitude, longitude and check code
    private final int DCSUTIL_MIXED = 3;      // prepared bundles mixing both kinds
    
    /** interface for a listener to dcs-ready */
    public interface DCSUtilListener {
        public void onDCSReady();
    }
    
    /**
     * Binder conversion and the ready notice run on a new thread rather than in the connection
     * callback.
     */
    private ServiceConnection DCSConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName classname, IBinder obj) {
            DcsSetupThread dcsSetup = new DcsSetupThread(obj);
            dcsSetup.start();
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // remove remote reference
            dcs = null;
            if (localLOG) Log.d(LOG_TAG,"DCS service disconnected");
        }
    };    
    
    /** asynchronous callback for retrieving service results */
    private DCSCallback dcsCallback = new DCSCallback.Stub() {
        @Override
        public void receiveDCSResult(String name, Bundle[] results) throws RemoteException {
            // Callbacks for any other service name are ignored; a null name would throw
            // NullPointerException here.
            if (name.equals(serviceCode)) {
                if (localLOG) Log.d(LOG_TAG,"receive DCS service callback result");
                if (handler != null) {
                    if(results != null && results.length != 0)
                    {
                        // Runs on a binder thread; the handler moves the results onto its own
                        // looper thread.
                        handler.sendMessage(handler.obtainMessage(WEATHER_SERVICE_RESULT_PROCESS, results));
                    }
                    else
                        Log.d(LOG_TAG,"no result~~~~");
                } 
                else
                    Log.d(LOG_TAG,"handler is null~~~");
                
            }
        }
    };
    
    /**
     * Leaves handler null and the query empty with the default mode (city code, one item), so a
     * setDCSKeyInfo call must supply a query before scheduling is useful.
     */
    public DCSUtil(Context context) {
        this.context = context;
    }
    
    public DCSUtil(Context context, Handler handler,  String clientkey, String cityCode, String checkCode, int interval) {
        this.context = context;
        this.handler = handler;
        this.clientKey = clientkey;
        this.cityCode = cityCode;
        this.checkCode = checkCode;
        this.update_interval = interval;
        scheduleItemCount = 1;
        scheduleMethod = DCSUTIL_ACCU_CODE;
    }

    public DCSUtil(Context context, Handler handler,  String clientkey, String latitude, String longitude, String checkCode, int interval) {
        this.context = context;
        this.handler = handler;
        this.clientKey = clientkey;
        this.latitude = latitude;
        this.longitude = longitude;
        this.checkCode = checkCode;
        this.update_interval = interval;
        scheduleItemCount = 1;
        scheduleMethod = DCSUTIL_GEOCODE;
    }
    
    /**
     * A null aryBundle throws NullPointerException here because its length is read.
     */
    public DCSUtil(Context context, Handler handler,  String clientkey, Bundle[] aryBundle, int interval) {
        this.context = context;
        this.handler = handler;
        this.clientKey = clientkey;
        this.aryBundle = aryBundle;
        this.update_interval = interval;
        scheduleItemCount = aryBundle.length;
        scheduleMethod = DCSUTIL_MIXED;
    }
    
    /**
     * The count comes from cityCode, and checkCode is indexed by the same positions, so checkCode
     * must be at least as long.
     */
    public DCSUtil(Context context, Handler handler, String clientkey, String[] cityCode, String[] checkCode, int interval) {
        this.context = context;
        this.handler = handler;
        this.clientKey = clientkey;
        this.aryCheckCode = checkCode;
        this.aryCityCode = cityCode;
        this.update_interval = interval;
        scheduleItemCount = aryCityCode.length;
        scheduleMethod = DCSUTIL_ACCU_CODE;
    }
    
    /**
     * Only stores the value; it takes effect on the next scheduleTask call.
     */
    public void setScheduleInterval(int interval){
    	this.update_interval = interval;
    }
    
    /**
     * Each setDCSKeyInfo form replaces the query and schedules at once; if dcs is not yet
     * connected, scheduleTask only logs and no task is scheduled.
     */
    public void setDCSKeyInfo(Handler handler, String clientkey, String cityCode, String checkCode, int interval) {
        this.handler = handler;
        this.clientKey = clientkey;
        this.cityCode = cityCode;
        this.checkCode = checkCode;
        this.update_interval = interval;
        scheduleItemCount = 1;
        scheduleMethod = DCSUTIL_ACCU_CODE;
        scheduleTask();
    }

    public void setDCSKeyInfo(Handler handler, String clientkey, String[] cityCode, String[] checkCode, int interval) {
        this.handler = handler;
        this.clientKey = clientkey;
        this.aryCheckCode = checkCode;
        this.aryCityCode = cityCode;
        this.update_interval = interval;
        scheduleItemCount = aryCityCode.length;
        scheduleMethod = DCSUTIL_ACCU_CODE;
        scheduleTask();
    }
      
    public void setDCSKeyInfo(Handler handler, String clientkey, String latitude, String longitude, String checkCode, int interval) {
        this.handler = handler;
        this.clientKey = clientkey;
        this.latitude = latitude;
        this.longitude = longitude;
        this.checkCode = checkCode;
        this.update_interval = interval;
        scheduleItemCount = 1;
        scheduleMethod = DCSUTIL_GEOCODE;
        scheduleTask();
    }  

    public void setDCSKeyInfo(Handler handler, String clientkey, Bundle[] aryBundle, int interval) {
        this.handler = handler;
        this.clientKey = clientkey;
        this.aryBundle = aryBundle;
        this.update_interval = interval;
        scheduleItemCount = aryBundle.length;
        scheduleMethod = DCSUTIL_MIXED;
        scheduleTask();
    }
    
    /**
     * Picks the schedule overload from scheduleMethod; the duration 180*60*1000 is 10,800,000 ms,
     * three hours, and update_interval is passed through unchanged.
     */
    public void scheduleTask(){
    	if (localLOG) {
    		if (scheduleMethod == DCSUTIL_GEOCODE) {
    			Log.w(LOG_TAG, "schedule DCS task, " + latitude + "," + longitude);
    		} else if (scheduleMethod == DCSUTIL_ACCU_CODE) {
    			Log.w(LOG_TAG, "schedule DCS task, " + cityCode);
    		} else {
    			Log.w(LOG_TAG, "schedule DCS task, mixed quest code");
    		}
    	}
    	
    	// period of three hours
    	switch (scheduleMethod) {
	    	case DCSUTIL_ACCU_CODE:
	    		if (localLOG) Log.d(LOG_TAG,"DCS service connected, schedule task using query code from AccuWeather");
	    		// With one item the single cityCode/checkCode fields are used, otherwise the
	    		// parallel arrays.
	    		if (scheduleItemCount == 1)
	    			schedule(clientKey, 180* 60* 1000, update_interval, cityCode, checkCode);
	    		else
	    			schedule(clientKey, 180* 60* 1000, update_interval, aryCityCode, aryCheckCode);
	    		break;
	    	case DCSUTIL_GEOCODE:
	    		if (localLOG) Log.d(LOG_TAG,"DCS service connected, schedule task using Geocode from Google GeoCode");
	    		// Every geocode constructor and setter sets the count to 1, so this branch always
	    		// schedules the single pair.
	    		if (scheduleItemCount == 1)
	    			schedule(clientKey, 180* 60* 1000, update_interval, latitude, longitude, checkCode);
	    		break;
	    	case DCSUTIL_MIXED:
	    		if (localLOG) Log.d(LOG_TAG,"DCS service connected, schedule task mixed quest code of AccuWeather and Geocode together");
	    		// Prepared bundles are sent as given, with no keys added.
	    		schedule(clientKey, 180* 60* 1000, update_interval, aryBundle);
	    		break;
    	}
    }
    
    public void setDCSUtilListener(DCSUtilListener listener) {
        mDCSListener = listener;
    }
    
    /**
     * Returns true only when this call made the bindService request and it succeeded. A second
     * call after binding but before connection (dcs null, dcsbinded true) logs an error and
     * returns false, as does any call once dcs is set.
     */
    public boolean bindDCSService() { 
        boolean findService = false;
    	if (dcs == null) {
            // create intent for service 

            Intent service = new Intent("com.htc.dcs.DCS");
            service.addCategory("DCSService");
          
            // connect service, fail if no service to bind
            if (!dcsbinded) {
                findService = context.bindService(service, DCSConnection, Context.BIND_AUTO_CREATE);
                Log.w(LOG_TAG, "bind DCS service");
                // Set even when bindService returned false, so unbindDCSService still calls
                // unbindService for that attempt.
                dcsbinded = true;
            }
            
            if (!findService){
                if (localLOG) Log.e(LOG_TAG,"can't bind DCS service");
                findService = false;
                return findService;
            }
        }
    	return findService;
    }
    
    
    /**
     * Handler and listener are cleared whether or not a binding exists; this does not unschedule
     * the remote task.
     */
    public void unbindDCSService() {
        if (dcsbinded) {
            context.unbindService(DCSConnection);
            Log.w(LOG_TAG, "unbind DCS service");
            dcs = null;
            dcsbinded = false;
        }
        handler = null;
        mDCSListener = null;
    }
    
    
    /**
     * Key is passed as the client key of the task to cancel. The return value is dcsScheduled,
     * which is never reset here, so it stays true after any earlier successful schedule even if
     * dcs is null or the call fails.
     */
    public boolean unscheduleDCSService(String Key) {
        if (dcs == null) {
            Log.w(LOG_TAG, "unable to unbind DCS service because DCS service isn't connected");
        }
        try {
            // unschedule task if scheduled
        	if (dcs != null) {
	            dcs.unscheduleTask(serviceCode, Key);
	            Log.w(LOG_TAG, "unschedule DCS task");
        	}
        } catch (RemoteException e) {
            if (localLOG) Log.e(LOG_TAG,e.getMessage(),e);
        } catch (NullPointerException e) {
        }
        return dcsScheduled;
    }
    
    
    /** 
     * schedules a DCS service using AccuWeather citycode and check code.
     */
    public boolean schedule(String clientKey, int duration, int update_interval, String cityCode, String checkCode){
        // Packs one city code and check code into a single-element Bundle array for the core
        // schedule method.
        Bundle bd = new Bundle();
        bd.putString("cityCode", cityCode);
        bd.putString("checkCode",checkCode);

        Bundle[] param = new Bundle[] {bd};
        return schedule(clientKey, duration, update_interval, param);
    }
    
    /** 
     * schedules a DCS service using Google geocode, latitude, longtitude and check code. 
     */
    public boolean schedule(String clientKey, int duration, int update_interval, String latitude, String longitude, String checkCode){
        Bundle bd = new Bundle();
        bd.putString("latitude", latitude);
        bd.putString("longitude",longitude);
        bd.putString("checkCode",checkCode);
        // Flags the current location when checkCode is the two coordinates joined by an
        // underscore, e.g. latitude "25.03", longitude "121.56" and checkCode "25.03_121.56" adds
        // currentLocation=true.
        if((checkCode != null) && (checkCode.equals(latitude+"_"+longitude)))
        {
            bd.putBoolean("currentLocation", true);
        }
        Bundle[] param = new Bundle[] {bd};
        return schedule(clientKey, duration, update_interval, param);
    }
    
    /** 
     * schedules a DCS service using more than one AccuWeather citycode and check code. 
     */
    public boolean schedule(String clientKey, int duration, int update_interval, String[] cityCode, String[] checkCode){
        // One Bundle per city code; a checkCode array shorter than cityCode throws
        // ArrayIndexOutOfBoundsException, which is not caught.
        Bundle bd[] = new Bundle[cityCode.length];
        for(int i = 0; i < cityCode.length; i++)
        {
            bd[i] = new Bundle();
            if (localLOG) Log.d(LOG_TAG, "Bundle "+ i + " : " + bd[i]);
            if (localLOG) Log.d(LOG_TAG, "citycode = " + cityCode[i] + ", checkCode = " + checkCode[i]);
            bd[i].putString("cityCode", cityCode[i]);
            bd[i].putString("checkCode",checkCode[i]);
        }
        return schedule(clientKey, duration, update_interval, bd); 
    }    

    /**
     * Common path for all schedule overloads: it calls the service only when dcs, the callback,
     * params and serviceCode are all non-null, and returns true only when scheduleTask returns
     * without an exception.
     */
    private boolean schedule(String clientKey, int duration, int update_interval, Bundle[] params) {
        boolean result = false;
        if (dcs != null && dcsCallback != null && params != null && serviceCode != null) {
            try {
                Log.d(LOG_TAG, "Download weather data under ROAMING");
                dcs.scheduleTask(serviceCode, clientKey, duration, update_interval, 1, null, params, dcsCallback);
            } catch (RemoteException e) {
                // ignore but log error
                result = false;
                if (localLOG) Log.e(LOG_TAG,e.getMessage(),e);
                return result;
            } catch(NullPointerException e)
            {
                result = false;
                Log.e(LOG_TAG,e.getMessage(),e);
                return result;
            } 
            // Reached only after a successful remote call, so dcsScheduled never turns true on
            // failure.
            dcsScheduled = true;
            result = true;
        } else {
            result = false;
            if (localLOG) Log.e(LOG_TAG,"DCS service isn't connected, can't schedule task, dcs: " + dcs + ", dcsCallback: " + dcsCallback + ", param: " + params +", serviceCode: " + serviceCode);
        }
        return result;
    }

    /** 
     * to trigger the download data task. 
     */
    public boolean scheduleTask(Handler handler, String clientKey, Bundle[] params){
        // Sends caller-supplied bundles directly and ignores the stored query fields, with fixed
        // values 180*60*1000 (three hours) and 120*60*1000 (7,200,000 ms, two hours) instead of
        // update_interval.
        boolean result = false;
        
        if (dcs != null && dcsCallback != null && params != null && serviceCode != null) {
            // The handler is replaced only when the connection check passes, and it stays replaced
            // even if the remote call then throws.
            this.handler = handler;
            try {
                Log.d(LOG_TAG, "Download weather data under ROAMING");
                dcs.scheduleTask(serviceCode, clientKey, 180* 60* 1000, 120* 60* 1000, 1, null, params, dcsCallback);
            } catch (RemoteException e) {
                // ignore but log error
                result = false;
                if (localLOG) Log.e(LOG_TAG,e.getMessage(),e);
                return result;
            } catch(NullPointerException e)
            {
                result = false;
                Log.e(LOG_TAG,e.getMessage(),e);
                return result;
            }
            dcsScheduled = true;
            result = true;
        } else {
            result = false;
            if (localLOG) Log.e(LOG_TAG,"DCS service isn't connected, can't schedule task, dcs: " + dcs + ", dcsCallback: " + dcsCallback + ", param: " + params +", serviceCode: " + serviceCode);
        }
        return result;
    }

    /** worker thread for retriving remote dcs instance */
    private class DcsSetupThread extends Thread {
        /**
         * Binder received in onServiceConnected, kept until run converts it.
         */
        private IBinder dcsbinder;
        
        public DcsSetupThread(IBinder obj) {
            dcsbinder = obj;
        }

        @Override
        public void run() {
            // The thread drops to the lowest priority before doing the conversion and notice.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            
        	// dcs is set before the listener is told, so scheduling from onDCSReady finds the
        	// service connected; the notice runs on this worker thread, not the main thread.
        	dcs = DCS.Stub.asInterface(dcsbinder);
            
            // A listener set after the connection completes is never notified, so
            // setDCSUtilListener should come before bindDCSService.
            if (mDCSListener != null)
                mDCSListener.onDCSReady();
        }
    }

}
