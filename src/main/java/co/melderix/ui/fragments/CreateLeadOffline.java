/*
 * Displays the static createlead_offline layout and nothing else; no widgets are wired and only
 * the inflated root is kept.
 */
package co.melderix.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import co.melderix.R;

public class CreateLeadOffline extends Fragment
{
    View view;

    public CreateLeadOffline() {
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.createlead_offline, container, false);

      return view;

    }

}
