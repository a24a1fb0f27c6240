// Stand-in for CookieBar2 (org.aviran.cookiebar2.CookieBar): the library is not served by any registry here.
// show() puts a bar with the title and message at the top or bottom of the activity's content and
// removes it after the duration.
package org.aviran.cookiebar2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class CookieBar {

    public static final int TOP = Gravity.TOP;
    public static final int BOTTOM = Gravity.BOTTOM;

    public static Builder build(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private int titleColor = Color.WHITE;
        private int messageColor = Color.WHITE;
        private int backgroundColor = Color.DKGRAY;
        private long duration = 2000;
        private int position = TOP;
        private int animationInTop, animationInBottom, animationOutTop, animationOutBottom;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitleColor(int colorRes) {
            titleColor = ContextCompat.getColor(activity, colorRes);
            return this;
        }

        public Builder setMessageColor(int colorRes) {
            messageColor = ContextCompat.getColor(activity, colorRes);
            return this;
        }

        public Builder setBackgroundColor(int colorRes) {
            backgroundColor = ContextCompat.getColor(activity, colorRes);
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setCookiePosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setAnimationIn(int topAnimation, int bottomAnimation) {
            animationInTop = topAnimation;
            animationInBottom = bottomAnimation;
            return this;
        }

        public Builder setAnimationOut(int topAnimation, int bottomAnimation) {
            animationOutTop = topAnimation;
            animationOutBottom = bottomAnimation;
            return this;
        }

        public void show() {
            final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            final LinearLayout bar = new LinearLayout(activity);
            bar.setOrientation(LinearLayout.VERTICAL);
            bar.setBackgroundColor(backgroundColor);
            int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
            bar.setPadding(pad, pad, pad, pad);
            if (title != null) {
                TextView titleView = new TextView(activity);
                titleView.setText(title);
                titleView.setTextColor(titleColor);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                bar.addView(titleView);
            }
            if (message != null) {
                TextView messageView = new TextView(activity);
                messageView.setText(message);
                messageView.setTextColor(messageColor);
                bar.addView(messageView);
            }
            boolean top = position == TOP;
            content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, top ? Gravity.TOP : Gravity.BOTTOM));
            int in = top ? animationInTop : animationInBottom;
            if (in != 0) {
                bar.startAnimation(AnimationUtils.loadAnimation(activity, in));
            }
            final int out = top ? animationOutTop : animationOutBottom;
            bar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    long outDuration = 0;
                    if (out != 0) {
                        Animation animation = AnimationUtils.loadAnimation(activity, out);
                        bar.startAnimation(animation);
                        outDuration = animation.getDuration();
                    }
                    bar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            content.removeView(bar);
                        }
                    }, outDuration);
                }
            }, duration);
        }
    }
}
