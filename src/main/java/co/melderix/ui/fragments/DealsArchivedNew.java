/*
 * Inflates the deals_won_list layout and returns it. Its onClick has an empty body, so any click
 * routed to it has no effect.
 */
package co.melderix.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import co.melderix.R;

public class DealsArchivedNew extends Fragment implements View.OnClickListener
{

    View view;

    public DealsArchivedNew() {
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.deals_won_list, container, false);

        return view;

    }

    @Override
    public void onClick (View view)
    {
    }
}
