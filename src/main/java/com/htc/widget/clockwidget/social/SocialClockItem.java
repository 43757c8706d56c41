/*
 * Lists the social clock on the home screen: each createWidgetView call returns a new
 * SocialClockWidgetView, the detail text comes from WidgetProperty, and a preview icon and a label
 * resource are given.
 */
package com.htc.widget.clockwidget.social;

import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;
import com.htc.widget.clockwidget.R;
import com.htc.widget.clockwidget.WidgetProperty;

public class SocialClockItem implements WidgetItemInterface{

   

    @Override
    public WidgetViewInterface createWidgetView() {
        return new SocialClockWidgetView();
    }

    @Override
    public WidgetItemProperties getExtraProperties() {
        return new WidgetProperty();
    }
    
    @Override
    public int getIconResource() {
        
        return R.drawable.preview_social_clock;
    }
    
    @Override
    public String getName() {

        // A fixed identifier string, not a resource.
        return "SocialClockItem";
    }
    
    @Override
    public int getTextResource() {
        
        return R.string.add_analog_clock_widget;
    }

}
