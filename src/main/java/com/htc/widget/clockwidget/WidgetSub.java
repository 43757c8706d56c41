/*
 * Contract for objects that load and save their settings through Properties.
 */
package com.htc.widget.clockwidget;

import java.util.Properties;

public interface WidgetSub {
    void loadProperties(Properties prop);
    void saveProperties(Properties prop);
}
