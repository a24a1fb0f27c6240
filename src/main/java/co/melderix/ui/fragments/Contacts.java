/*
 * Lists the user's contacts fetched from the server, one inflated row per contact, and opens
 * ContactDetails when a row is tapped. It shares the task, search and create menu used by the
 * other screens. onCreateView inflates the layout, requests the options menu and starts
 * loadContacts, which sends a GET to Config.GetAllContactslist and builds rows in the callback
 * from the allOpenWonLostContacts array. The callback fills the counts header and, for an empty
 * array, shows the nope view. onResume checks the active network through ConnectivityManager and
 * shows the no-network dialog when offline.
 */
package co.melderix.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.melderix.R;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.ContactDetails;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.fragments.Task.MyTasks;
import co.melderix.ui.fragments.Task.TaskCreate;
import co.melderix.utils.Config;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contacts extends Fragment
{
    /**
     * Root layout; the response callback finds contact_layout through it.
     */
    View view;
    LinearLayout linearLayout;
    SessionManager session;
    /**
     * counts shows the total, and nope becomes visible when the list is empty.
     */
    TextView counts, nope;

    public Contacts() {
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.contacts_list, container, false);
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Contacts");
        ((MainActivity)getActivity()).updateTaskCount();
        loadContacts();
        counts = (TextView) view.findViewById(R.id.counts);
        nope = (TextView) view.findViewById(R.id.nope);
        return view;

    }


    public void loadContacts(){

        // When offline, nothing is requested and no dialog is shown here; onResume shows the
        // offline message.
        if (Utils.isInternetConnected(getActivity())) {

            List<NameValuePair> nameValuePairs = null;

            // Only the default parameters are sent; no filter is added.
            nameValuePairs = Utils.getDefaultParams();

            ApiCallback apiSenderCallback = new ApiCallback()
            {

                @Override
                public void responseCallback (Context context, Activity activity,
                                              String responseStr)
                {
                    // If the fragment no longer has an activity when the reply arrives, the
                    // callback returns before touching any view.
                    if (getActivity() == null) {
                        return;
                    }

                    try {
                        JSONObject json = new JSONObject(responseStr);
                        // Logs the whole response at error level.
                        Log.e("Response", responseStr);

                        String Status = json.getString("statusCode");
                        // Only statusCode 1 builds the list; other codes leave the screen
                        // unchanged, with no message.
                        if (Integer.parseInt(Status) == 1) {

                            JSONArray jarr = json.getJSONArray("allOpenWonLostContacts");

                            // For example, an array of 3 contacts sets "Total Contacts : 3" and
                            // adds three rows.
                            if (jarr != null && jarr.length() > 0) {

                                // Looked up once, before the loop, because inside the loop the
                                // name view is redeclared as a local row that shadows the field.
                                LinearLayout contactLayout = (LinearLayout)view.findViewById(R.id.contact_layout);
                                LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                counts.setText("Total Contacts : " + jarr.length());
                                for (int i = 0;i < jarr.length();i++)
                                {
                                    // Inflated with a null parent, so layout params are set by
                                    // hand: full width, wrapped height, 10 px side and 5 px top
                                    // and bottom margins.
                                    View view = li.inflate(R.layout.contacts_item, null);
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    lp.setMargins(10, 5, 10, 5);
                                    view.setLayoutParams(lp);


                                    // Declared final so the row's click listener can read it
                                    // later.
                                    final JSONObject jb = jarr.getJSONObject(i);

                                    RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.mainLayout);

                                    TextView name = (TextView)view.findViewById(R.id.name);
                                    TextView phone = (TextView)view.findViewById(R.id.phone);
                                    TextView email = (TextView)view.findViewById(R.id.email);


                                    // optString returns an empty string for a missing key, so
                                    // absent fields show blank instead of throwing.
                                    name.setText(jb.optString("customerName"));
                                    String phNo = jb.optString("customerPhone1");

                                    phone.setText(phNo);
                                    email.setText(jb.optString("customerEmail"));

                                    // A tap copies the contact's fields into string extras; the
                                    // keys, including organisaton and refferedby, are used exactly
                                    // as spelled, so a reader must use the same spelling.
                                    layout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            Intent intent = new Intent(getActivity(), ContactDetails.class);
                                            intent.putExtra("name", jb.optString("customerName"));
                                            intent.putExtra("phone1", jb.optString("customerPhone1"));
                                            intent.putExtra("phone2", jb.optString("customerPhone2"));
                                            intent.putExtra("email", jb.optString("customerEmail"));
                                            intent.putExtra("organisaton", jb.optString("customerOrganization"));
                                            intent.putExtra("address", jb.optString("address"));
                                            intent.putExtra("refferedby", jb.optString("referredBy"));
                                            startActivity(intent);

                                        }
                                    });
                                    // Rows are appended in array order.
                                    contactLayout.addView(view);
                                }
                            }
                            else{

                                // An empty array shows nope and sets "Total Contacts : 0".
                                nope.setVisibility(View.VISIBLE);
                                counts.setText("Total Contacts : " + jarr.length());
                            }

                        }

                    }
                    catch (JSONException e) {
                        // Parse errors are only printed; the user gets no message.
                        e.printStackTrace();
                    }

                }

            };

            ApiSender apiSender = new ApiSender(getActivity(), apiSenderCallback, nameValuePairs);
            // Fetched with GET from Config.GetAllContactslist.
            apiSender.execute(Config.GetAllContactslist, "GET");

        }
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
    {
        // Removes the previous screen's items before inflating task_menu.
        menu.clear();
        inflater.inflate(R.menu.task_menu, menu);
        ((MainActivity)getActivity()).checkTaskCount(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_plus) {

            // Same chooser call as ChangePassword, but it passes getContext() instead of
            // getActivity().
            Utils.showTaskAlert(getContext(), this, SessionManager.getFromSession("privillageID"));
            return true;
        }
        else if (id == R.id.action_task) {

            FragmentManager fragmentManager = getFragmentManager();
            Fragment fragment = new MyTasks();
            // The task list goes on the back stack, so Back returns to the contacts.
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null)
                    .commit();
            return true;
        }
        else if (id == R.id.action_search) {

            ((MainActivity)getActivity()).headImage.setVisibility(View.GONE);
            Fragment fragment = new SearchLead();
            Utils.backToFragment =  Contacts.this;
            // Search is not on the back stack; this fragment is kept in Utils.backToFragment as
            // the return target.
            getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Two-item chooser: index 0 opens CreateLead, index 1 opens TaskCreate, each replacing the
     * content frame with a back-stack entry.
     */
    public void showTaskAlert(){

        CharSequence[] options = { "Create Lead", "Create Task" };

        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle("Choose your option");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment;
                if(which == 0){
                    fragment = new CreateLead();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
                            .addToBackStack(null).commit();

                }else {
                    fragment = new TaskCreate();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
                            .addToBackStack(null).commit();
                    // Only the task path records this fragment as the return target.
                    Utils.backToFragment =  Contacts.this;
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
        // The list view is styled on the created dialog before it is shown.
        ListView lView = alert.getListView();
        lView.setDivider(new ColorDrawable(Color.GRAY)); // set color
        lView.setDividerHeight(1); // set height
        alert.show();
    }

    /**
     * Runs on every resume, including the return from ContactDetails, so an offline user sees the
     * dialog each time; the list is not reloaded.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isNetworkAvailable() == false )
        {
            Utils.showNonetworkDialog(getActivity());
        }
    }


    /**
     * True only when an active network exists and reports connected; a null NetworkInfo gives
     * false.
     */
    private boolean isNetworkAvailable () {

        ConnectivityManager connectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
