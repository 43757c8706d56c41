/*
 * setHostActivity creates the handlers, so it has to come first, or fireOnResume and fireOnPause
 * meet a null handler. Pause goes through onNotifyWidgetPause, and every orientation other than
 * landscape counts as portrait.
 */
package com.htc.home;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Plain stand-in for the host's widget base class (the host is not in this repo). It holds the
 * host objects a widget reads and turns the host's calls into handler messages: resume is message
 * 1 and pause message 2 on mHandler, with the cause in arg1; mUiHandler hands its messages to
 * handleUiMessage. Both handlers run on the main looper here. A widget given only setHost and
 * setHostActivity, as a combined widget's children are, has everything it needs.
 */
public abstract class AbstractWidgetView implements WidgetViewInterface {
    protected HostInterface mHost;
    protected HostActivity mHostActivity;
    protected View mHostView;
    protected Context mResContext;
    protected Application mApplication;
    protected Handler mHandler;
    protected WidgetUiHandler mUiHandler;

    public class WidgetUiHandler extends Handler {
        public WidgetUiHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            handleUiMessage(msg);
        }
    }

    public void setHost(HostInterface host) {
        mHost = host;
    }

    public void setHostActivity(HostActivity activity) {
        mHostActivity = activity;
        mResContext = activity;
        mApplication = activity.getApplication();
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                AbstractWidgetView.this.handleMessage(msg);
            }
        };
        mUiHandler = new WidgetUiHandler();
    }

    public void onLayoutInflated(View view, int widgetId, Intent backIntent) {
        mHostView = view;
    }

    public void onLayoutRemoved() {
        mHostView = null;
    }

    public void onActivityDestroy() {
    }

    public void handleMessage(Message msg) {
    }

    public void handleUiMessage(Message msg) {
    }

    public void fireOnResume(int cause) {
        mHandler.sendMessage(mHandler.obtainMessage(1, cause, 0));
    }

    public void fireOnPause(int cause) {
        onNotifyWidgetPause(cause);
    }

    public void onNotifyWidgetPause(int cause) {
        mHandler.sendMessage(mHandler.obtainMessage(2, cause, 0));
    }

    public void onOrientationChanged(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onLandscape();
        } else {
            onPortrait();
        }
    }

    protected void onPortrait() {
    }

    protected void onLandscape() {
    }

    public abstract int getLayoutResource();

    public int getSpanX() {
        return 1;
    }

    public int getSpanY() {
        return 1;
    }

    public int getNotifyType() {
        return 0;
    }

    public String getSettingIntent() {
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
