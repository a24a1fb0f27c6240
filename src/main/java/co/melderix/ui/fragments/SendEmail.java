/*
 * Shows the send_email screen and gives it the task menu, whose items open the create-lead or
 * new-task choice, the task list, or the lead search. On creation it refreshes MainActivity's task
 * count. Before opening the search it stores itself in Utils.backToFragment, which the search
 * screen uses to return here when closed. showTaskAlert builds a two-item dialog that either
 * pushes CreateLead onto the back stack or starts the TaskCreateNew activity.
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

public class SendEmail extends Fragment{

    View view;
    SessionManager session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.send_email, container, false);

        getActivity().invalidateOptionsMenu();

        setHasOptionsMenu(true);

        ((MainActivity)getActivity()).updateTaskCount();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first removes items added by the activity or earlier fragments, so only
        // task_menu items appear.
        menu.clear();

        inflater.inflate(R.menu.task_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id){


            case R.id.action_plus:
                // The plus action goes through Utils.showTaskAlert with the session's privillageID
                // rather than the local showTaskAlert.
                Utils.showTaskAlert(getActivity(), SendEmail.this, SessionManager.getFromSession("privillageID"));
                return true;

            case R.id.action_task:

                FragmentManager fragmentManager = getFragmentManager();
                Fragment myTasks = new MyTasks();
                // Added to the back stack, so Back returns to this screen.
                fragmentManager.beginTransaction().replace(R.id.content_frame, myTasks).addToBackStack(null).commit();

                return true;

            case R.id.action_search:

                ((MainActivity) getActivity()).headImage.setVisibility(View.GONE);

                // Not added to the back stack; returning relies on Utils.backToFragment, set on
                // the next line before the replace is committed.
                Fragment searchLead = new SearchLead();
                Utils.backToFragment = SendEmail.this;

                getFragmentManager().beginTransaction().replace(R.id.content_frame , searchLead ).commit();

                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    public void showTaskAlert(){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setTitle("Choose your option");

        String[] ListItems = new String[]{"Create Lead", "Create Task"};

        alertDialog.setItems(ListItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                FragmentManager fragmentManager = getFragmentManager();

                // Index 0 is "Create Lead", shown as a fragment on the back stack. Index 1,
                // "Create Task", starts a separate activity and records this fragment as the one
                // to return to.
                if(which == 0){

                    Fragment createLead = new CreateLead();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, createLead).addToBackStack(null).commit();

                }else{

                    Intent intent = new Intent(SessionManager.context, TaskCreateNew.class);
                    SessionManager.context.startActivity(intent);
                    Utils.backToFragment = SendEmail.this;
                }

                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = alertDialog.create();

        // The divider is set on the dialog's ListView after create() so that the grey one-pixel
        // lines apply before the dialog is shown.
        ListView listView = dialog.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(1);
        dialog.show();
    }
}
