/*
 * Callback that reports a position, a boolean flag and a total count.
 */
package co.melderix.interpace;

public interface ContactSelectedListener {
    void notifyItem(int position, boolean flag, int totalCount);
}
