/*
 * Declares calls only, with no behavior.
 */
package com.htc.home;

/**
 * Plain stand-in for the host's widget entry (the host is not in this repo): what the host lists
 * and the view it creates when the user adds the widget.
 */
public interface WidgetItemInterface {
    WidgetViewInterface createWidgetView();

    WidgetItemProperties getExtraProperties();

    int getIconResource();

    String getName();

    int getTextResource();
}
