/*
 * Rebuilds the widget's copied clock data from the sdcard each time the service is started. The
 * copying runs on a private HandlerThread, and the service stops itself on the main thread
 * afterwards. onStartCommand sets mPendingWork and queues a scan. The background handler clears
 * the flag, runs scanAndCopy, and posts an end message only if no new start arrived in the
 * meantime. The UI handler checks the flag again before stopSelf. All flag and handler access goes
 * through mLock, because onStartCommand, onDestroy and both handlers touch them from two threads.
 */
package com.htc.widget.clockwidget;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.htc.widget.clockwidget.util.MyLog;

import java.io.File;

public class CustomizeClockDetectService extends Service {
	private final static int WHAT_ON_SCAN = 0x01;
	private final static int WHAT_ON_UI_END = 0x3E9;
	private Handler mUIHandler = null;
	private Handler mHandler = null;
	private HandlerThread mHandlerThread = null;
	private Looper mLooper = null;
	private Object mLock = new Object();
	/**
	 * Set to true by every start request and cleared when a scan begins. While it is true the
	 * service must not stop, because another scan is queued.
	 */
	private boolean mPendingWork=false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		
		MyLog.i("onCreate");
		
		synchronized (mLock ) {
			
			if (mHandler==null){
				mHandlerThread = new HandlerThread("customizeClockLoader");
				mHandlerThread.start();
				mLooper = mHandlerThread.getLooper();
				mHandler = new MyNonUIHandler(mHandlerThread.getLooper());
			}
			if (mUIHandler==null){
				// Created with no Looper argument, so it binds to the thread running onCreate,
				// which is the main thread. As a result, stopSelf runs there.
				mUIHandler=new MyUIHandler();
			}
			
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyLog.i("onStartCommand");
		synchronized (mLock) {
			mPendingWork=true;
			// A burst of starts queues several WHAT_ON_SCAN messages, and the background handler
			// collapses them into one scan.
			mHandler.sendEmptyMessage(WHAT_ON_SCAN);
			// If the process dies before stopSelf, the system restarts the service and redelivers
			// the last intent. The intent's contents are never read; it only triggers another
			// scan.
			return Service.START_REDELIVER_INTENT;
		}
	}
	
	@Override
	public void onDestroy() {
		synchronized (mLock) {
			MyLog.i("onDestroy");
			if (mHandler!=null){
				mHandler.removeMessages(WHAT_ON_SCAN);
				// quit() drops any queued messages, but a scan that is already running finishes.
				// Its end check then sees a null mUIHandler and posts nothing.
				mLooper.quit();
				mHandlerThread=null;
				mLooper = null;
				mHandler = null;
			}
			if (mUIHandler!=null){
				mUIHandler.removeMessages(WHAT_ON_UI_END);
				mUIHandler=null;
			}
			mPendingWork=false;

		}
		super.onDestroy();
	}
	
	private class MyNonUIHandler extends Handler{
		public MyNonUIHandler(Looper loop ) {
			super(loop);
			}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case WHAT_ON_SCAN:
					synchronized (mLock) {
						mPendingWork=false;
						this.removeMessages(WHAT_ON_SCAN);
					}
					// Runs outside mLock, so onStartCommand is not blocked during file I/O.
					scanAndCopy();
					// Only finish if no new scan request arrived while scanning
					synchronized (mLock) {
						// A start that arrived during the scan has set mPendingWork again and
						// queued a fresh scan, so no end message is sent yet.
						if ((mUIHandler!=null)&&(!mPendingWork)){
							mUIHandler.sendEmptyMessage(WHAT_ON_UI_END);
						}
				}
					break;
			}
		
		}
	}
	
	private class MyUIHandler extends Handler{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case WHAT_ON_UI_END:
					MyLog.i("WHAT_ON_UI_END");
					synchronized (mLock) {
						// Checked again because a start can arrive between the end message being
						// posted and being handled. stopSelf() with no id would otherwise stop the
						// service despite the new request.
						if (!mPendingWork){
							stopSelf();
						}
					}
					break;
			}
		}
	}
	
	
	// Replaces the copied clock data with every valid clock folder found on the sdcard
	private synchronized void scanAndCopy(){
		MyLog.i("scanAndCopy");
		File dir = new File(Constants.CUSTOMIZATION_DIR_DATA);
		
		// If the sdcard folder is missing, the existing copied data is kept, but the finished
		// broadcast is still sent.
		if (dir.exists()) {
			// The old data is deleted before listing, so if no valid folder is found, the
			// destination is left empty.
			deleteAllClockData();
			File[] clockdir = dir.listFiles();
			if ((clockdir != null) && (clockdir.length > 0)) {
				for (int i = 0; i < clockdir.length; i++) {
					// Only directories are candidates. Each one is copied only when its properties
					// load and checkfolderCorrect accepts it.
					if (!clockdir[i].isFile()) {

						LayoutProperties layoutProp = new LayoutProperties(
								2, clockdir[i].getName(), Configuration.ORIENTATION_PORTRAIT);
						layoutProp.initProps(true);
						if (layoutProp.checkfolderCorrect()) {
							layoutProp.copyFavorite(clockdir[i].getName());
						}
					}
				}
			}
		}
		
		Intent updateAssetsIntent = new Intent();
		updateAssetsIntent
				.setAction(Constants.ACTION_CUSTOMIZE_FINISHED);
		sendBroadcast(updateAssetsIntent);
		
	}
	
	private void deleteAllClockData() {
		File dir = new File(Constants.CUSTOMIZATION_DIR_DATADATA);
		deleteFile(dir);
	}

	/**
	 * Recurses depth-first and deletes children before their directory, because File.delete cannot
	 * remove a non-empty directory. This static overload takes a File, so it is separate from
	 * Context.deleteFile(String).
	 */
	static void deleteFile(File file) {
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null && files.length > 0) {
					for (int i = 0; i < files.length; i++) {
						deleteFile(files[i]);
					}
				}
			}
			file.delete();
		}
	}
	
	
}
