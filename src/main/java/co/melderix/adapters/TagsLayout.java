package co.melderix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a row of tags, one small label for each.
 */
public class TagsLayout extends LinearLayout {

    public TagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTags(String[] tags) {
        removeAllViews();
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        for (String tag : tags) {
            if (tag.trim().length() == 0) {
                continue;
            }
            TextView label = new TextView(getContext());
            label.setText(tag.trim());
            label.setPadding(2 * pad, pad, 2 * pad, pad);
            label.setBackgroundColor(Color.parseColor("#E0E0E0"));
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, pad, 0);
            addView(label, params);
        }
    }
}
