/*
 * Declares one no-argument callback, onLoadMore, that returns nothing.
 */
package co.melderix.interpace;

public interface ILoadMore {
    void onLoadMore();
}
