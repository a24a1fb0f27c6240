// Stand-in for MaterialShowcaseView (uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence): the
// library is not served by any registry here. Shows its items one at a time over the activity, each after
// the configured delay; dismissing one shows the next. Progress is kept per sequence id in
// SharedPreferences, so a finished sequence is not shown again.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    public interface OnSequenceItemShownListener {
        void onShow(MaterialShowcaseView itemView, int position);
    }

    private final Activity activity;
    private final String sequenceId;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();
    private OnSequenceItemShownListener onItemShownListener;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setOnItemShownListener(OnSequenceItemShownListener listener) {
        onItemShownListener = listener;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void addSequenceItem(View target, String title, String content, String dismissText) {
        final int position = items.size();
        items.add(new MaterialShowcaseView(activity, target, title, content, dismissText, new Runnable() {
            @Override
            public void run() {
                prefs().edit().putInt(sequenceId, position + 1).apply();
                show(position + 1);
            }
        }));
    }

    public void start() {
        show(prefs().getInt(sequenceId, 0));
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE);
    }

    private void show(final int position) {
        if (position >= items.size()) {
            return;
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.postDelayed(new Runnable() {
            @Override
            public void run() {
                MaterialShowcaseView item = items.get(position);
                decor.addView(item, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                if (onItemShownListener != null) {
                    onItemShownListener.onShow(item, position);
                }
            }
        }, config.getDelay());
    }
}
