/*
 * Hands the raw response string from ApiSender or ApiSenderNoPd back to the caller on the UI
 * thread.
 */
package co.melderix.services;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;

public interface ApiCallback {
    public void responseCallback(Context context, Activity activity, String response) throws JSONException;
}
