/*
 * Small static helpers: launching an app by package, null-safe string equality and lenient integer
 * parsing.
 */
package com.htc.widget.clockwidget.util;

import android.app.Activity;
import android.content.Intent;

import com.htc.widget.clockwidget.Constants;

public class MyUtil {

    /**
     * Opens the World Clock app. An ActivityNotFoundException from a phone without it reaches the
     * caller.
     */
    public static void launchWorldClockAp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Limiting the launcher intent to one package lets the system resolve that app's launcher
        // activity.
        intent.setPackage(Constants.APP_WORLD_CLOCK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean compareString(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The number the text holds, or 0 when it is null or not a number.
     */
    public static int safe_parseInt(String text) {
        try {
            // For example, " 12 " gives 12, while null fails on trim and gives 0.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
