/*
 * Tells the list to draw separators on this item and to separate it from every other item.
 */
package com.htc.widget.clockwidget;

import com.htc.widget.HtcListItemSeparable;

public class HtcCitySeparable implements HtcListItemSeparable {

    @Override
    public boolean shouldDrawOnThis() {
        return true;
    }

    @Override
    public boolean shouldSeparate(Object arg0) {
        return true;
    }

}
