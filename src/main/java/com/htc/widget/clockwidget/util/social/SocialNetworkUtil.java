/*
 * Builds intents aimed at the social app's package and starts each as a new task from the given
 * activity; the login action name is derived from that package name.
 */
package com.htc.widget.clockwidget.util.social;

import android.app.Activity;
import android.content.Intent;

/** Opens the social app's pages. */
public class SocialNetworkUtil {

    /** The social app's package, which is also its provider's authority. */
    public static final String APP_SOCIAL = "com.htc.socialnetwork";
    public static final String ACTION_LOGIN = APP_SOCIAL + ".action.LOGIN";

    public static void launchLoginPage(Activity activity) {
        launch(activity, new Intent(ACTION_LOGIN));
    }

    public static void launchMainPage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        launch(activity, intent);
    }

    private static void launch(Activity activity, Intent intent) {
        // Setting the package lets the intent resolve only inside the social app; when that app is
        // absent, startActivity throws ActivityNotFoundException.
        intent.setPackage(APP_SOCIAL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
