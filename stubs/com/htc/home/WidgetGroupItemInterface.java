/*
 * Adds sub item listing and pick handling.
 */
package com.htc.home;

import android.app.Activity;

/**
 * Plain stand-in for the host's widget group (the host is not in this repo): an entry that lists
 * sub entries and may handle the user's pick itself (true) or leave it to the host (false).
 */
public interface WidgetGroupItemInterface extends WidgetItemInterface {
    WidgetItemInterface[] listSubItems();

    boolean onSelectedAt(int index, Activity activity);
}
