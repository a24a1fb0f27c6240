package co.melderix.internetDetector;

import android.app.Application;

/**
 * The app's Application class. The main screens report here when they come to the foreground and
 * when they leave it.
 */
public class MyApplication extends Application {

    private static boolean activityVisible;

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
