/*
 * Hosts a set of child widget views inside one widget and relays the host's lifecycle events to
 * them. A subclass builds its children in onInit, which runs after the superclass has inflated the
 * layout and mLayout is set, and registers each child with addWidget. Resume messages and pause
 * notifications are passed to each non-null child with the same cause. Orientation changes are
 * passed on as Configuration constants after the superclass handles them. Every read or change of
 * the child set holds that set's monitor, so adding, clearing and iterating never overlap.
 * handlerLongClick lets children send long presses to the host activity, using the combined layout
 * as the view.
 */
package com.htc.widget.clockwidget;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Message;
import android.view.View;

import com.htc.home.AbstractWidgetView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class WidgetCombiner extends AbstractWidgetView {
    
    /**
     * Registered children; being a HashSet, a widget added twice is held once and the order in
     * which children are notified is not fixed.
     */
    Set<AbstractWidgetView> mWidgets = new HashSet<AbstractWidgetView>();
    protected View mLayout;
    
    
    @Override
    public void onLayoutInflated(View layoutView, int appWidgetId, Intent backIntent) {
        super.onLayoutInflated(layoutView, appWidgetId, backIntent);
        // Stored before onInit so that subclasses and handlerLongClick can already use the
        // combined layout.
        mLayout = layoutView;
        onInit(layoutView, appWidgetId, backIntent);
    }
    
    public abstract void onInit(View layoutView, int appWidgetId, Intent backIntent);

    @Override
    public void onLayoutRemoved() {
        // Children are released through onUninit before the superclass tears this view down; the
        // same happens on activity destroy below.
        onUninit();
        super.onLayoutRemoved();
    }
    
    @Override
    public void onActivityDestroy() {
        onUninit();
        super.onActivityDestroy();
    }
    
    public abstract void onUninit();
    
    
    public void addWidget(AbstractWidgetView w) {
        synchronized (mWidgets) {
            mWidgets.add(w);
        }
    }
    
    public void removeWidgets() {
        synchronized (mWidgets) {
            if (mWidgets != null)
                mWidgets.clear();
        }
    }
    
    @Override
    public void handleMessage(Message msg) {
        synchronized (mWidgets) {
            switch (msg.what) {
                // resume: forward to every child widget
                case 1:
                    // The cause in arg1 is passed unchanged to each child, so each child makes its
                    // own choice of delay from it.
                    int causeUi = msg.arg1;
                    for (Iterator<AbstractWidgetView> i = mWidgets.iterator(); i.hasNext();) {
                        AbstractWidgetView w = i.next();
                        if (w != null)
                            w.fireOnResume(causeUi);
                    }
                    break;
            }
        }
    }
    @Override
    public void handleUiMessage(Message msg) {   
    }
    
    @Override
    public void onNotifyWidgetPause(int cause) {
        synchronized (mWidgets) {
            for (Iterator<AbstractWidgetView> i = mWidgets.iterator(); i.hasNext();) {
                AbstractWidgetView w = i.next();
                if (w != null)
                    w.fireOnPause(cause);
            }
        }
    }
    
    @Override
    public void onPortrait() {
        super.onPortrait();
        int orientation = Configuration.ORIENTATION_PORTRAIT;
        synchronized (mWidgets) {
            for (Iterator<AbstractWidgetView> i = mWidgets.iterator(); i.hasNext();) {
                AbstractWidgetView w = i.next();
                if (w != null)
                    w.onOrientationChanged(orientation);
            }
        }
    }
    
    @Override
    public void onLandscape() {
        super.onLandscape();
        int orientation = Configuration.ORIENTATION_LANDSCAPE;
        synchronized (mWidgets) {
            for (Iterator<AbstractWidgetView> i = mWidgets.iterator(); i.hasNext();) {
                AbstractWidgetView w = i.next();
                if (w != null)
                    w.onOrientationChanged(orientation);
            }
        }
    }
    
    /**
     * Casts mHostActivity to View.OnLongClickListener, so the host activity must implement it or a
     * ClassCastException follows; returns false while either the layout or the host activity is
     * unset.
     */
    public boolean handlerLongClick() {
        return (mLayout != null && mHostActivity != null) ? ((View.OnLongClickListener)mHostActivity).onLongClick(mLayout) : false;
    }
    
}
