package co.melderix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list meant to sit inside a bottom sheet, where the sheet and the list would otherwise both
 * react to the same vertical drag.
 */
public class BottomSheetListView extends ListView {
    public BottomSheetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While the list is scrolled away from its top, the parent is asked not to steal the
        // gesture, so the drag scrolls the list instead of the sheet.
        if (canScrollVertically(this)) {
            // this tells parent views not to try to get in the way
            // of touch events, etc
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * canScrollDown can only be true when canScrollUp is, so the result equals canScrollUp; it
     * returns false for a null or empty list, or one resting at its top.
     */
    public boolean canScrollVertically(AbsListView absListView) {
        if (absListView == null) return false;
        if (absListView.getChildCount() <= 0) return false;

        // If the first item is not visible, then list is scrollable.
        boolean canScrollUp = absListView.getFirstVisiblePosition() != 0
                || absListView.getChildAt(0).getTop() != 0;

        boolean canScrollDown = canScrollUp
                && absListView.getLastVisiblePosition() == absListView.getChildCount();

        return canScrollUp || canScrollDown;
    }

    /**
     * Returning true always routes every touch to this list's own onTouchEvent instead of to its
     * item views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
