// Stand-in for MaterialShowcaseView (uk.co.deanwild.materialshowcaseview.MaterialShowcaseView): the library
// is not served by any registry here. A dimmed overlay over the whole window with a ring around the target
// view, the title, the content and a dismiss button; the button removes the overlay.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {
    private final View target;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

    MaterialShowcaseView(Activity activity, View target, String title, String content, String dismissText,
                         final Runnable onDismissed) {
        super(activity);
        this.target = target;
        setBackgroundColor(Color.argb(221, 0, 0, 0));
        setClickable(true);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.WHITE);
        ring.setStrokeWidth(4 * getResources().getDisplayMetrics().density);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(22);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        box.addView(titleView);
        TextView contentView = new TextView(activity);
        contentView.setText(content);
        contentView.setTextColor(Color.WHITE);
        box.addView(contentView);
        Button dismiss = new Button(activity);
        dismiss.setText(dismissText);
        dismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(MaterialShowcaseView.this);
                onDismissed.run();
            }
        });
        box.addView(dismiss);
        addView(box, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (target != null && target.getWidth() > 0) {
            int[] t = new int[2];
            int[] me = new int[2];
            target.getLocationInWindow(t);
            getLocationInWindow(me);
            float radius = Math.max(target.getWidth(), target.getHeight()) / 2f + ring.getStrokeWidth() * 2;
            canvas.drawCircle(t[0] - me[0] + target.getWidth() / 2f, t[1] - me[1] + target.getHeight() / 2f,
                    radius, ring);
        }
        super.dispatchDraw(canvas);
    }
}
