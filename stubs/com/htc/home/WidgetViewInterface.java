/*
 * Declares calls only; AbstractWidgetView gives the base behavior for them.
 */
package com.htc.home;

import android.content.Intent;
import android.view.View;

/**
 * Plain stand-in for the host's view of a widget (the host is not in this repo): the calls the
 * host makes, in order, when it places a widget and while the widget lives on the home screen.
 */
public interface WidgetViewInterface {
    int getLayoutResource();

    int getSpanX();

    int getSpanY();

    int getNotifyType();

    String getSettingIntent();

    void setHost(HostInterface host);

    void setHostActivity(HostActivity activity);

    void onLayoutInflated(View view, int widgetId, Intent backIntent);

    void onLayoutRemoved();

    void onActivityDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void fireOnResume(int cause);

    void fireOnPause(int cause);

    void onOrientationChanged(int orientation);
}
