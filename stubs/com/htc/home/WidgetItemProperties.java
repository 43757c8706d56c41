/*
 * Both getters ignore their arguments and return null.
 */
package com.htc.home;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Plain stand-in for the host's extra item properties (the host is not in this repo). An item
 * overrides what it has; the host's defaults are none.
 */
public class WidgetItemProperties {
    public Drawable getDrawable(int previewSize) {
        return null;
    }

    public String getDescription(int spanX, Resources r) {
        return null;
    }
}
