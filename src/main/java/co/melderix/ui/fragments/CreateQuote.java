/*
 * Shows the create_quote layout, has the host activity show its tabs, and adds a create-lead menu
 * whose contact action swaps in CreateLead.
 */
package co.melderix.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import co.melderix.R;
import co.melderix.ui.activities.MainActivity;
import co.melderix.utils.Utils;

public class CreateQuote extends Fragment
{

    View view;

    public CreateQuote() {
    }


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.create_quote, container, false);
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);

        ((MainActivity)getActivity()).showTabs();

        return view;

    }


    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)    {


        // The menu is not cleared first, so create_lead_menu items are appended to whatever is
        // already there.
        inflater.inflate(R.menu.create_lead_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_contact) {

            Fragment fragment = new CreateLead();
            Utils.backToFragment =  CreateQuote.this;
            // The replace is not on the back stack; this fragment is stored in
            // Utils.backToFragment as the return target instead.
            getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }



}
