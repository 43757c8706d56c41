/*
 * Joins a flip clock and a social network widget in one 4x2 layout, both driven by WidgetCombiner.
 * In onInit, each child's own layout is inflated into its container, the child gets the host and
 * host activity, its onLayoutInflated runs, and it is registered so that resume, pause and
 * orientation events reach it. onUninit removes each child's layout and empties the child set. On
 * an orientation change the base image and both containers are sized again from resources, and
 * only then are the children told.
 */
package com.htc.widget.clockwidget.social;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.widget.clockwidget.R;
import com.htc.widget.clockwidget.WidgetCombiner;

public class SocialClockWidgetView extends WidgetCombiner {

    View mLayoutView;
    private FlipClockWidget mClockWidget;
    private SocialNetworkWidget mSocialWidget;
    private ViewGroup mClockContainer;
    private ViewGroup mSocialContainer;
    @Override
    public void onInit(View layoutView, int appWidgetId, Intent backIntent) {
        mLayoutView = layoutView;
        // Passing this as the parent sends the clock's long presses through handlerLongClick.
        mClockWidget = new FlipClockWidget(this);
        
        mClockContainer = (ViewGroup)layoutView.findViewById(R.id.clock_widget);
        int id = mClockWidget.getLayoutResource();
        // With a non-null root, View.inflate attaches the child layout to the container and
        // returns the container, so the child's layout view is the container itself.
        View view = View.inflate(mResContext, id, mClockContainer);
        // Host and activity are set before the inflation callback, so the child has them for
        // clicks and long presses from the start.
        mClockWidget.setHost(mHost);
        mClockWidget.setHostActivity(mHostActivity);
        mClockWidget.onLayoutInflated(view, appWidgetId, backIntent);
        // Registered only after setup, so resume and pause are passed to a child that is ready.
        addWidget(mClockWidget);
        
        mSocialWidget = new SocialNetworkWidget(this);
        
        mSocialContainer = (ViewGroup)layoutView.findViewById(R.id.social_widget);
        id = mSocialWidget.getLayoutResource();
        view = View.inflate(mResContext, id, mSocialContainer);
        mSocialWidget.setHost(mHost);
        mSocialWidget.setHostActivity(mHostActivity);
        mSocialWidget.onLayoutInflated(view, appWidgetId, backIntent);
        addWidget(mSocialWidget);
        
    }
    
    @Override
    public void onUninit() {
        if (mClockWidget != null) {
            mClockWidget.onLayoutRemoved();
        }
        // Nulling each child means a second onUninit, on activity destroy after layout removal,
        // does not remove its layout twice.
        mClockWidget = null;
        
        if (mSocialWidget != null) {
            mSocialWidget.onLayoutRemoved();
        }
        mSocialWidget = null;
        
        // Emptying the set stops later resume, pause and orientation events from reaching the
        // removed children.
        removeWidgets();
    }
    
    

    @Override
    public int getLayoutResource() {
        
        return R.layout.social_clock;
    }

    @Override
    public int getSpanX() {
        return 4;
    }

    @Override
    public int getSpanY() {
        return 2;
    }

    @Override
    public int getNotifyType() {
        return 50;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        

    }
    
    @Override
    public void onPortrait() {
        // Containers are resized before the superclass, which then passes the new orientation to
        // the children.
        resetLayout();
        super.onPortrait();
    }
    
    @Override
    public void onLandscape() {
        resetLayout();
        super.onLandscape();
    }
    
    /**
     * Reads the sizes again from mResContext's resources, so any values set per configuration
     * apply after the turn; the casts need each view's parent to be a RelativeLayout.
     */
    private void resetLayout() {
        if (mLayoutView != null) {
            Resources res = mResContext.getResources();
            //base
            ImageView imgBase = (ImageView) mLayoutView.findViewById(R.id.widget_base);
            if (imgBase != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgBase.getLayoutParams();
                lp.width = (int) res.getDimension(R.dimen.weatherclock_base_width);
                lp.height = (int) res.getDimension(R.dimen.weatherclock_base_height);
                lp.topMargin = (int) res.getDimension(R.dimen.weatherclock_base_margin_top);
                lp.leftMargin = (int) res.getDimension(R.dimen.weatherclock_base_margin_left);
                imgBase.setLayoutParams(lp);
                
                Drawable draw = res.getDrawable(R.drawable.social_base);
                imgBase.setImageDrawable(draw);
            }
            
            // Only the clock container's top margin changes; its size stays as inflated.
            View view = mLayoutView.findViewById(R.id.clock_widget);
            if (view != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                int marginTop = (int) res.getDimension(R.dimen.digitalclock_margin_top);
                lp.topMargin = marginTop;
                view.setLayoutParams(lp); 
            }
            
            // The social container takes the base image's width and height, with a top margin of
            // its own.
            view = mLayoutView.findViewById(R.id.social_widget);
            if (view != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                lp.width = (int) res.getDimension(R.dimen.weatherclock_base_width);
                lp.height = (int) res.getDimension(R.dimen.weatherclock_base_height);
                lp.topMargin = (int) res.getDimension(R.dimen.socialclock_margin_top);
                view.setLayoutParams(lp);
            }
           
        }
    }

    
}
