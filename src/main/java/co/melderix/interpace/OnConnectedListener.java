/*
 * Declares one no-argument callback, httpConnect, that returns nothing.
 */
package co.melderix.interpace;

public interface OnConnectedListener {
    void httpConnect();
}
