/*
 * Stores and reads one boolean flag in a private SharedPreferences file through the Context given
 * at construction; setFCMData writes it and getFCMData reads it back.
 */
package co.melderix.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class FCMDataHandler {
    Context context;
    private static final String MY_PREFS_NAME = "co.melderix.utils.fcmdata";
    private static final String MY_PREF_KEY = "FCMState";

    public FCMDataHandler(Context context) {
        this.context = context;
    }

    public void setFCMData(boolean data) {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(MY_PREF_KEY, data);
        // apply writes to disk later, but a following read already sees the new value.
        editor.apply();
    }

    public boolean getFCMData() {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        // Returns false when the flag has never been written.
        boolean fcmDataReceived = prefs.getBoolean(MY_PREF_KEY,false );
        return fcmDataReceived;
    }
}
