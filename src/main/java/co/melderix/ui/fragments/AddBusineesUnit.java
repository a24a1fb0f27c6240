/*
 * Manages branches (outlets). The server's outlet list is fetched and shown as cards; a new branch
 * can be added by name, and an existing one renamed through a dialog. loadOutletNames fills
 * outletLists and calls buildCards, which rebuilds linearLayout from it. Each successful add or
 * rename calls loadOutletNames again, so the cards match the server. initializeAll must run after
 * view is inflated because it looks up every widget in it. Menu items and the choice dialog swap
 * content_frame to task, lead or search fragments.
 */
package co.melderix.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.melderix.R;
import co.melderix.models.OutletItem;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.ui.fragments.Task.MyTasks;
import co.melderix.ui.fragments.Task.TaskCreate;
import co.melderix.utils.Config;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBusineesUnit extends Fragment implements View.OnClickListener {
    /**
     * Replaced with a fresh list on every load. buildCards and buildTable read it when they draw
     * rows.
     */
    ArrayList<OutletItem> outletLists;
    public EditText businessName;
    SessionManager session;
    TableLayout tableView;
    LinearLayout linearLayout;
    View view;
    TextView noDataFound = null;
    private Button btnSubmit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.add_business_unit, container, false);
        initializeAll();
        // Asks the host activity to rebuild its options menu now that this fragment's view exists.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Branch/Group");
        // The list loads on each view creation, so returning to this fragment fetches it again.
        loadOutletNames();
        return view;
    }

    /**
     * Needs a connection; without one it shows the no-network dialog and leaves the current cards.
     * The request sends only the default parameters. On statusCode 1, each entry of "outlets"
     * becomes an OutletItem with serial number, name, address and ID, and the cards are rebuilt.
     * Other codes show the server's statusMessage.
     */
    public void loadOutletNames() {
        if (Utils.isInternetConnected(getActivity())) {
            // The list is replaced before the request goes out, so it stays empty until the
            // response is parsed.
            outletLists = new ArrayList<OutletItem>();
            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
            new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String json) {
                    try {
                        JSONObject jObject = new JSONObject(json);
                        if (Integer.parseInt(jObject.getString("statusCode")) == 1) {
                            // getJSONArray throws JSONException for a missing key rather than
                            // returning null. A response without "outlets" therefore ends in the
                            // catch below.
                            if (jObject.getJSONArray("outlets") != null) {
                                JSONArray jsonMainNode = jObject.getJSONArray("outlets");
                                for (int i = 0; i < jsonMainNode.length(); i++) {
                                    JSONObject jsonObject = jsonMainNode.getJSONObject(i);
                                    OutletItem outletItem = new OutletItem();
                                    outletItem.setSlno(jsonObject.getString("slno"));
                                    outletItem.setOutletAddress(jsonObject.getString("outletAddress"));
                                    outletItem.setOutletName(jsonObject.getString("outletName"));
                                    outletItem.setOutletID(jsonObject.getString("outletID"));
                                    outletLists.add(outletItem);
                                }
                                // An empty array skips buildCards, so cards from an earlier load
                                // stay on screen.
                                if (jsonMainNode.length() > 0) {
                                    buildCards();
                                }
                            }
                        } else {
                            Utils.showToast(context, jObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, nameValuePairs).execute(Config.GetOutletNames, "GET");
        } else {
            Utils.showNonetworkDialog(getActivity());
        }
    }

    /**
     * Draws the outlets as a table. A header row is titled OUTLET NAME and OUTLET ADDRESS, with
     * fields 4 to 7 hidden. Each outlet then gets a row with serial number, name and address, and
     * its extra fields and both option buttons hidden.
     */
    private void buildTable() {

        // Clearing first keeps repeated calls from stacking duplicate rows under a second header.
        tableView.removeAllViews();
        System.out.println("Array Size : " + outletLists.size());
        final View rowvieww = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.task_row_header, null);
        TextView field2 = (TextView) rowvieww.findViewById(R.id.field2);
        TextView field3 = (TextView) rowvieww.findViewById(R.id.field3);
        TextView field4 = (TextView) rowvieww.findViewById(R.id.field4);
        TextView field5 = (TextView) rowvieww.findViewById(R.id.field5);
        TextView field6 = (TextView) rowvieww.findViewById(R.id.field6);
        TextView field7 = (TextView) rowvieww.findViewById(R.id.field7);
        field2.setText("OUTLET NAME");
        field3.setText("OUTLET ADDRESS");
        field4.setVisibility(View.GONE);
        field5.setVisibility(View.GONE);
        field6.setVisibility(View.GONE);
        field7.setVisibility(View.GONE);
        tableView.addView(rowvieww);
        for (int a = 0; a < outletLists.size(); a++) {
            final OutletItem outletItem = outletLists.get(a);
            final View rowview = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.task_row_fields, null);
            // (a + 1) % 2 == 0 holds for indexes 1, 3 and 5, so every second row turns white and
            // the rest keep the layout's background.
            if ((a + 1) % 2 == 0) {
                rowview.setBackgroundColor(getResources().getColor(R.color.white));
            }
            TextView field11 = (TextView) rowview.findViewById(R.id.field1);
            TextView field22 = (TextView) rowview.findViewById(R.id.field2);
            TextView field33 = (TextView) rowview.findViewById(R.id.field3);
            TextView field44 = (TextView) rowview.findViewById(R.id.field4);
            TextView field55 = (TextView) rowview.findViewById(R.id.field5);
            Button option1 = (Button) rowview.findViewById(R.id.option1);
            Button option2 = (Button) rowview.findViewById(R.id.option2);
            field44.setVisibility(View.GONE);
            field55.setVisibility(View.GONE);
            option1.setVisibility(View.GONE);
            option2.setVisibility(View.GONE);
            field11.setText(outletItem.getSlno());
            field22.setText(outletItem.getOutletName());
            field33.setText(outletItem.getOutletAddress());
            tableView.addView(rowview);


        }

    }

    /**
     * Rebuilds one card per outlet in list order, each showing serial number, branch name and
     * address. Each card has an edit icon that opens a rename dialog.
     */
    private void buildCards() {

        // Cleared before adding, so a reload replaces the cards instead of appending to them.
        linearLayout.removeAllViews();
        System.out.println("Array Size : " + outletLists.size());
        for (int a = 0; a < outletLists.size(); a++) {
            // Final so each card's edit listener keeps its own outlet after the loop moves on.
            final OutletItem item = outletLists.get(a);
            final View rowview = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.branchoffice_item, null);
            if ((a + 1) % 2 == 0) {
                rowview.setBackgroundColor(getResources().getColor(R.color.white));
            }
            TextView sNo = (TextView) rowview.findViewById(R.id.sNo);
            TextView BranchName = (TextView) rowview.findViewById(R.id.branchName);
            TextView ADDRESS = (TextView) rowview.findViewById(R.id.address);
            ImageView editButt = (ImageView) rowview.findViewById(R.id.imgEdit);
            editButt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The rename dialog reuses the deal-amount layout. Its amount field is
                    // switched to plain text and prefilled with the current branch name.
                    dialog.setContentView(R.layout.update_deal_amount);
                    Button update = (Button) dialog.findViewById(R.id.update);
                    final EditText nameInput = (EditText) dialog.findViewById(R.id.amountEdit);
                    nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    nameInput.setText(item.getOutletName());
                    update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String name = nameInput.getText().toString().trim();
                            // The trimmed name is sent as entered. An empty name keeps the dialog
                            // open.
                            if (name.isEmpty()) {
                                nameInput.setError("Branch Name is required");
                                return;
                            }
                            // With a non-empty name the request is started and the dialog closes
                            // at once, without waiting for the server's reply.
                            editBranchName(item.getOutletID(),name);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    // Stretches the dialog to the screen width, with its height fitted to the
                    // content.
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            });
            sNo.setText(item.getSlno());
            BranchName.setText(item.getOutletName());
            ADDRESS.setText(item.getOutletAddress());
            linearLayout.addView(rowview);

        }
    }

    /**
     * Sends the outlet ID and the new name. On statusCode 1 it shows a toast and reloads the whole
     * list; otherwise it shows the server's statusMessage. Without a connection, only the
     * no-network dialog appears.
     */
    public void editBranchName(String outletId,String name) {
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
            nameValuePairs.add(new BasicNameValuePair("editOutletID", outletId));
            nameValuePairs.add(new BasicNameValuePair("newOutletName", name));
            new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String json) {
                    try {

                        JSONObject jObject = new JSONObject(json);
                        if (Integer.parseInt(jObject.getString("statusCode")) == 1) {
                            Utils.showToast(context, "Successfully Edited");
                            loadOutletNames();
                        } else {
                            Utils.showToast(context, jObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, nameValuePairs).execute(Config.EditBranchName, "GET");
        } else {
            Utils.showNonetworkDialog(getActivity());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing drops items already in the menu, so only the task menu's items remain.
        menu.clear();
        inflater.inflate(R.menu.task_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_plus) {
            // The privillageID read from the session is passed to the shared task alert.
            Utils.showTaskAlert(getActivity(), this, SessionManager.getFromSession("privillageID"));
            return true;
        } else if (id == R.id.action_task) {

            FragmentManager fragmentManager = getFragmentManager();
            MyTasks listTask = new MyTasks();
            // Added to the back stack, so Back returns here from MyTasks.
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, listTask).addToBackStack(null).commit();

            return true;
        } else if (id == R.id.action_search) {

            SearchLead searchLead = new SearchLead();
            // The search screen is not put on the back stack. Utils.backToFragment records this
            // fragment as the place to return to.
            Utils.backToFragment = this;
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, searchLead).commit();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers lead or task creation in a list dialog. Index 0 opens CreateLead and any other choice
     * opens TaskCreate, both added to the back stack.
     */
    public void showTaskAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String[] categoryList = {"Create Lead", "Create Task"};

        builder.setTitle("Choose your option");
        builder.setItems(categoryList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FragmentManager fragmentManager = getFragmentManager();
                if (which == 0) {
                    CreateLead create_lead = new CreateLead();
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, create_lead).addToBackStack(null).commit();

                } else {
                    TaskCreate taskCreate = new TaskCreate();
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, taskCreate).addToBackStack(null).commit();
                    // Only the task path records this fragment as the return target.
                    Utils.backToFragment = AddBusineesUnit.this;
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
        AlertDialog dialog = builder.create();
        ListView listView = dialog.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
        listView.setDividerHeight(1); // set height
        dialog.show();

    }

    public void initializeAll() {
        tableView = (TableLayout) view.findViewById(R.id.table_view);
        linearLayout = (LinearLayout) view.findViewById(R.id.branchList);
        noDataFound = (TextView) view.findViewById(R.id.no_data_found);
        businessName = (EditText) view.findViewById(R.id.b_name);
        btnSubmit = (Button) view.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
    }

    public boolean validate() {

        // The branch name must pass Utils.validate with the shared minimum and maximum lengths;
        // any failure returns false.
        if (!Utils.validate(businessName, "Branch Name", false, Utils.minLength, Utils.maxLength))
            return false;
        return true;
    }


    public void clearData() {
        businessName.setText("");
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // Connectivity is checked before validation, so an offline tap shows the
                // no-network dialog even when the name is empty.
                if (Utils.isInternetConnected(getActivity())) {
                    if (validate()) {
                        Utils.hideKeyboard(getActivity());
                        makeAddBusinessAPI();
                    }
                } else {
                    Utils.showNonetworkDialog(getActivity());
                }
                break;
        }
    }

    /**
     * Sends the name as typed, untrimmed, under businessUnitName. On statusCode 1 the field is
     * cleared and the list reloaded; otherwise the server's statusMessage is shown. The caller has
     * already checked connectivity and run validate.
     */
    public void makeAddBusinessAPI() {
        List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
        nameValuePairs.add(new BasicNameValuePair("businessUnitName", businessName.getText().toString()));
        new ApiSender(getActivity(), new ApiCallback() {
            @Override
            public void responseCallback(Context context, Activity activity, String json) {
                try {
                    JSONObject jObject = new JSONObject(json);
                    if (Integer.parseInt(jObject.getString("statusCode")) == 1) {
                        Utils.showToast(context, "Branch Added Successfully...");
                        clearData();
                        loadOutletNames();
                    } else {
                        Utils.showToast(context, jObject.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, nameValuePairs).execute(Config.AddBusiness, "GET");
    }

}
