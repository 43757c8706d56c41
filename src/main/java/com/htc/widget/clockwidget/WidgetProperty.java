/*
 * Gives the widget's detail text from one string resource, whatever the span.
 */
package com.htc.widget.clockwidget;

import android.content.res.Resources;

import com.htc.home.WidgetItemProperties;

public class WidgetProperty extends WidgetItemProperties {
    
    public String getDescription(int spanX, Resources r) {
        return r.getString(R.string.widget_detail);
    }
}
