/*
 * Shows the todays_followup_offline layout and nothing else, with no logic of its own. Unlike the
 * other fragments here, it extends the androidx Fragment.
 */
package co.melderix.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import co.melderix.R;

public class TodaysFollowupOffline extends Fragment {
    View view;
    public TodaysFollowupOffline() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.todays_followup_offline, container, false);
        return view;
    }
}
