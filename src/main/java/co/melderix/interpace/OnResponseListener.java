/*
 * Callback that receives a single response string through onResponse.
 */
package co.melderix.interpace;

public interface OnResponseListener {
    void onResponse(String response);
}
