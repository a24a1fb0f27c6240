/*
 * Checks connectivity through a new ConnectionDetector on each isOnline call, then either shows a
 * short "not connected" toast or calls the registered listener's httpConnect.
 */
package co.melderix.utils;

import android.content.Context;
import android.widget.Toast;

import co.melderix.interpace.OnConnectedListener;

public class NetworkConnection {

    OnConnectedListener onConnectedListener;
    ConnectionDetector connectionDetector;

    public void isOnline(Context context) {
        connectionDetector = new ConnectionDetector(context);
        if (connectionDetector.isConnectingToInternet() == false) {
            Toast.makeText(context,"Not Connected to Internet..",Toast.LENGTH_SHORT).show();
        } else {
            // With no listener set, a connected check does nothing.
            if (onConnectedListener != null) {
                onConnectedListener.httpConnect();
            }
        }
    }

    public void setOnConnectedListener(OnConnectedListener onConnectedListener) {
        this.onConnectedListener = onConnectedListener;
    }
}
