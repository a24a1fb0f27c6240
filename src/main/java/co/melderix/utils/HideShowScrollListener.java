/*
 * Adds up vertical scroll in one direction and, past 20 pixels, posts a callback on the main
 * thread after 400 ms and flips controlsVisible: downward scrolling while visible leads to onShow,
 * upward scrolling while hidden leads to onHide.
 */
package co.melderix.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

public abstract class HideShowScrollListener extends RecyclerView.OnScrollListener {

    private static final int HIDE_THRESHOLD = 20;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The test runs before this event's dy is added, so with dy 15 then 10 the total reaches
        // 25 on the second call but fires only on the third.
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onShow();
                }
            }, 400);

            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onHide();
                }
            }, 400);

            controlsVisible = true;
            scrolledDistance = 0;
        }

        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}
