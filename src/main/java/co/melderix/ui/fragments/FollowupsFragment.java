/*
 * Inflates the fragment_followups layout into the container without attaching it and returns it;
 * this fragment sets no listeners and loads no data.
 */
package co.melderix.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import co.melderix.R;

public class FollowupsFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_followups, container, false);
		return view;
	}
}
