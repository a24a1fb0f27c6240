/*
 * Shows the merge_into_org layout. Its only behaviour is the shared task menu: plus opens a dialog
 * to create a lead or a task, the task item opens the task list, and search replaces the screen
 * with SearchLead and records this fragment as the screen to return to.
 */
package co.melderix.ui.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import co.melderix.R;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.fragments.Task.MyTasks;
import co.melderix.ui.fragments.Task.TaskCreateNew;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

public class MergeWithCompany extends Fragment {
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.merge_into_org, container, false);

        // Invalidating the menu and enabling options makes onCreateOptionsMenu replace the
        // previous screen's menu with task_menu.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        return view;

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items left by other fragments. Unlike the lost list, this menu
        // does not ask MainActivity for the task count.
        menu.clear();
        inflater.inflate(R.menu.task_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_plus) {
            showTaskAlert();
            return true;
        }
        if (id == R.id.action_task) {
            FragmentManager fragmentManager = getFragmentManager();
            MyTasks myTasks = new MyTasks();
            fragmentManager.beginTransaction().replace(R.id.content_frame, myTasks).addToBackStack(null).commit();
            return true;
        }
        if (id == R.id.action_search) {
            ((MainActivity) getActivity()).headImage.setVisibility(View.GONE);
            SearchLead sl = new SearchLead();
            Utils.backToFragment = this;
            getFragmentManager().beginTransaction().replace(R.id.content_frame, sl).commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    public void showTaskAlert() {

        // Item 0 creates a lead. Any other choice opens the task screen.
        CharSequence items[] = new CharSequence[]{"Create Lead", "Create Task"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose your option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FragmentManager fragmentManager = getFragmentManager();
                if (which == 0) {
                    CreateLead crt = new CreateLead();
                    // CreateLead is added to the back stack, so Back returns here.
                    fragmentManager.beginTransaction().replace(R.id.content_frame, crt).addToBackStack(null).commit();
                } else {
                    // The task screen is started as an activity through the context stored in
                    // SessionManager, not through this fragment. backToFragment is set so the flow
                    // can come back here.
                    Intent intent = new Intent(SessionManager.context, TaskCreateNew.class);
                    SessionManager.context.startActivity(intent);
                    Utils.backToFragment = MergeWithCompany.this;
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();

        // The list view exists only once create() has run, so the gray one-pixel dividers are set
        // between create and show.
        ListView listView = alert.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
        listView.setDividerHeight(1); // set height

        alert.show();
    }


}
