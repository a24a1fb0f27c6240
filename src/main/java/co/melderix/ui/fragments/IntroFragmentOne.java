/*
 * Shows the first intro slide by inflating intro_slider_1 with no parent, so no container supplies
 * layout parameters for the layout's root.
 */
package co.melderix.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import co.melderix.R;

public class IntroFragmentOne extends Fragment {
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.intro_slider_1, null);
		return view;
	}
	
}
