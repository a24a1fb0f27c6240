/*
 * Shows one customer's deal fields and the deal timeline, and lets the user change them.
 * onCreateView reads the saved customer JSON, binds the views and listeners, and fills the fields
 * from that local copy. onResume then refreshes every field and the timeline from the server. Each
 * picker first loads its options from the server and then shows a dialog. A pick sends an update
 * with the customer ID and, when the server accepts it, sets the label and refreshes the profile
 * again. The status and next-reminder actions instead open other activities and pass the customer
 * as JSON.
 */
package co.melderix.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.models.CustomerInfo;
import co.melderix.models.CustomerInfoResponse;
import co.melderix.models.CustomerTimeline;
import co.melderix.services.ApiClient;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.LostActivity;
import co.melderix.ui.activities.OpenActivityNew;
import co.melderix.ui.activities.WonActivity;
import co.melderix.utils.Config;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows and edits one customer's deal fields (stage, follow-up type, follow-up person, next
 * reminder, status) and lists the deal timeline. The customer comes from the "CustomerInfo" JSON
 * saved in the "MELDERIX" preferences, and every edit is sent to the server with that customer's
 * ID.
 */
public class DealsDetailsFragment extends Fragment {


    String screenName;
    /**
     * Request code sent with both the Won and the Lost screen launches. They go through the host
     * activity, so that activity's onActivityResult receives the code, not this fragment.
     */
    private static final int REQUEST_CODE_CHANGE_STATUS = 582;

    /**
     * Views
     **/
    private View view;

    /**
     * Blocking progress dialog for the profile refresh. setProgressDialog replaces it on each
     * call, and the Retrofit callbacks dismiss it.
     */
    private ProgressDialog pDialog;

    /**
     * Tappable rows for each editable field. Each row opens the same action as tapping its
     * matching value label.
     */
    private LinearLayout ll_change_deal_stage, ll_change_activity_type, ll_change_followup_person, ll_change_next_reminder, ll_change_status;

    /**
     * Value labels for the deal fields. They are filled first from the local customer JSON and
     * then overwritten by the server profile in onResume.
     */
    private AppCompatTextView actv_status, actv_deal_stage, actv_activity_type, actv_followup_person, actv_next_reminder;

    /**
     * Customer parsed from the saved preferences JSON. It is null when nothing was saved, so every
     * read of it checks for null first.
     */
    private CustomerInfo customerInfo;

    /**
     * Customer ID sent with every update and with the profile request. It is null when
     * customerInfo is null, and it is sent as is in that case.
     */
    private String customerId;

    /**
     * Display names of deal stages, in server order. Index i matches dealStageKeyArray index i, so
     * a dialog pick at position which maps to both the name and the code.
     */
    private ArrayList<String> dealStageNameArray;

    /**
     * Stage codes parallel to dealStageNameArray. The code is what updateDealStage sends as
     * subStatusOfDeal.
     */
    private ArrayList<String> dealStageKeyArray;

    /**
     * Follow-up type names parallel to followupTypeKeyArray. Both lists are rebuilt together on
     * every successful load.
     */
    private ArrayList<String> followupTypeNameArray;

    /**
     * Follow-up type codes sent as typeOfFollowup. Position i matches the name at position i.
     */
    private ArrayList<String> followupTypeKeyArray;

    /**
     * Array copy of personsNameArray that backs the follow-up person dialog items.
     */
    private String[] persons;

    /**
     * Person display names, parallel to personsKeyArray. Both are filled from the same
     * followupPersons entries.
     */
    private ArrayList<String> personsNameArray;

    /**
     * Person keys taken from each entry's followUpPerson field and sent back under the same
     * parameter name.
     */
    private ArrayList<String> personsKeyArray;

    SessionManager session;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Returns null when no customer was saved. The Gson parse then gives null, so customerInfo
        // and customerId both stay null.
        String customerInfoString = getContext().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).getString("CustomerInfo", null);
        customerInfo = new Gson().fromJson(customerInfoString, CustomerInfo.class);
        customerId = customerInfo != null ? customerInfo.getCustomerID() : null;
        session = new SessionManager(getContext());

        // view must be assigned before findViewsByIds, because that method and
        // setInitialDealValues look up children through this field.
        view = inflater.inflate(R.layout.fragment_deals_details, container, false);

        // Order matters here. Listeners need the bound views. setInitialDealValues runs after
        // setOnClickListeners because setOnClickListener makes a view clickable again, which would
        // undo its setClickable(false) for Won and Lost.
        findViewsByIds();
        setOnClickListeners();
        setInitialDealValues();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the Won, Lost or reminder screens. The
        // server values therefore replace the local ones each time the fragment comes back.
        getCustomerInfoForProfileDisplay();
    }

    /**
     * Fills the labels from the local customer copy and picks the status text from the saved
     * screenNameNEW. Any exception is only printed, so a partial fill can stay on screen.
     */
    private void setInitialDealValues() {
        SharedPreferences preferences = getActivity().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
        System.out.println(" SOMETHING---SOMETHING "+preferences.getAll());
        String screenNameNew = preferences.getString("screenNameNEW",null);
        try {

            String dealStage = customerInfo != null ? customerInfo.getDealStage() : null;
            // Two getters are tried for the date. If getNextFollowupdate gives null,
            // getNextFollowupDate is used, so either field name in the saved JSON can supply the
            // reminder.
            String nextFollowupdate = customerInfo != null ? customerInfo.getNextFollowupdate() : null;

            if (nextFollowupdate == null) {
                nextFollowupdate = customerInfo != null ? customerInfo.getNextFollowupDate() : null;
            }

            String followupPerson = customerInfo != null ? customerInfo.getFollowupPerson() : null;
            String followUptype = customerInfo != null ? customerInfo.getFollowUptype() : null;

            System.out.println("NEXT dealStage--->" + dealStage);
            System.out.println("NEXT FOLLOWUPDATE--->" + nextFollowupdate);
            System.out.println("NEXT followupPerson--->" + followupPerson);
            System.out.println("NEXT followUptype--->" + followUptype);

            // Null and empty both show "Not Set". For example, a followUptype of "" shows "Not
            // Set", while "Call" shows "Call".
            if (followUptype == null)
                actv_activity_type.setText("Not Set");
            else if (followUptype.equals(""))
                actv_activity_type.setText("Not Set");
            else actv_activity_type.setText(followUptype);

            if (dealStage == null)
                actv_deal_stage.setText("Not Set");
            else if (dealStage.equals(""))
                actv_deal_stage.setText("Not Set");
            else
                actv_deal_stage.setText(dealStage);

            // The date has no empty-string check. Instead the zero date "0000-00-00" (any case)
            // counts as unset, so "0000-00-00" shows "Not Set", while "" would show as a blank
            // label.
            if (nextFollowupdate == null)
                actv_next_reminder.setText("Not Set");
            else if (nextFollowupdate.equalsIgnoreCase("0000-00-00"))
                actv_next_reminder.setText("Not Set");
            else actv_next_reminder.setText(nextFollowupdate);

            if (followupPerson == null)
                actv_followup_person.setText("Not Set");
            else if (followupPerson.equalsIgnoreCase(""))
                actv_followup_person.setText("Not Set");
            else actv_followup_person.setText((followupPerson));

            // A missing screen name still shows "Open", the same as the default branch below, but
            // it also shows a toast.
            if (screenNameNew==null){
                Toast.makeText(getContext(), "SCREEN NAME IS NULL", Toast.LENGTH_SHORT).show();
                // Looks up the same view ID that findViewsByIds already bound, so the field keeps
                // pointing at the same label.
                actv_status = view.findViewById(R.id.actv_status);
                actv_status.setText("Open");
            }

            // Only "Won" and "Lost" keep their own text. "Open", "todays" and any other value all
            // show "Open".
            if(screenNameNew!=null)
            switch (screenNameNew){
                case "Won":
                    actv_status = view.findViewById(R.id.actv_status);
                    actv_status.setText("Won");
                    break;
                case "Lost":
                    actv_status = view.findViewById(R.id.actv_status);
                    actv_status.setText("Lost");
                    break;
                case "Open":
                    actv_status = view.findViewById(R.id.actv_status);
                    actv_status.setText("Open");
                    break;
                case "todays":
                    actv_status = view.findViewById(R.id.actv_status);
                    actv_status.setText("Open");
                    break;
                default:
                    actv_status = view.findViewById(R.id.actv_status);
                    actv_status.setText("Open");
            }

            // A final status cannot be changed here. The change row is made INVISIBLE, which keeps
            // its layout space, and the status label stops taking clicks. Other values show the
            // row.
            if ("Won".equals(screenNameNew)||("Lost".equals(screenNameNew))){
                View status_button = view.findViewById(R.id.ll_change_status);
                status_button.setVisibility(View.INVISIBLE);
                actv_status.setClickable(false);
            }else {
                View status_button = view.findViewById(R.id.ll_change_status);
                status_button.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            System.out.println("EXCEPTION IS --->" + e.getMessage());
        }
    }

    /**
     * Sends the picked stage code as subStatusOfDeal for this customer. Nothing is sent, and no
     * message shown, when there is no connection.
     */
    private void updateDealStage(String dealStageValue, String dealStageName) {
        try {

            List<org.apache.http.NameValuePair> defaultParams = Utils.getDefaultParams();
            defaultParams.add(new BasicNameValuePair("customerID", customerId));
            defaultParams.add(new BasicNameValuePair("subStatusOfDeal", dealStageValue));

            if (Utils.isInternetConnected(getActivity())) {
                new ApiSender(getActivity(), (context, activity, response) -> {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // statusCode arrives as a string and is parsed to int. Only 1
                                // counts as success, and any other value shows the server's
                                // statusMessage.
                                int statusCode = Integer.parseInt(jsonObject.getString("statusCode"));
                                if (statusCode == 1) {
                                    Utils.showToast(context, "You have Successfully updated the DEAL STAGE");
                                    // Shows the picked name at once, then asks the server for the
                                    // full profile. The refresh overwrites this label with the
                                    // server's stored stage.
                                    actv_deal_stage.setText(dealStageName);
                                    getCustomerInfoForProfileDisplay();
                                } else {
                                    Utils.showToast(context, jsonObject.getString("statusMessage"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }, defaultParams).
                        execute(Config.UpdateDealStage, "GET");
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the stage picker from the lists loaded just before. The item index which indexes both
     * parallel lists. For example, which = 2 sends dealStageKeyArray[2] and shows
     * dealStageNameArray[2].
     */
    private void buildDealStages() {
        try {

            String[] deal_stages = new String[dealStageNameArray.size()];
            deal_stages = dealStageNameArray.toArray(deal_stages);

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Choose a Deal Stage");
            builder.setItems(deal_stages, (dialog, which) ->
                    updateDealStage(dealStageKeyArray.get(which), dealStageNameArray.get(which)));

            builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
            AlertDialog alertdialog = builder.create();
            // The list view comes from the created dialog, which allows styling it before show().
            // Each row gets a gray divider one pixel high.
            ListView list = alertdialog.getListView();
            ColorDrawable divider = new ColorDrawable(Color.GRAY);
            list.setDivider(divider);
            list.setDividerHeight(1);
            alertdialog.show();

        } catch (Exception ignored) {
        }
    }

    /**
     * Fetches the stage list each time the user opens the picker, so the dialog always shows the
     * server's current stages.
     */
    private void loadDealStages() {

        try {
            if (Utils.isInternetConnected(getActivity())) {

                List<org.apache.http.NameValuePair> defaultParams = Utils.getDefaultParams();

                new ApiSender(getActivity(), (context, activity, response) -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int statusCode = Integer.parseInt(jsonObject.getString("statusCode"));
                        if (statusCode == 1) {
                            // Fresh lists replace the old ones on each successful response, which
                            // keeps names and codes aligned with no leftover entries.
                            dealStageNameArray = new ArrayList<>();
                            dealStageKeyArray = new ArrayList<>();
                            if (jsonObject.getJSONArray("subStages") != null) {
                                JSONArray dealStageArray = jsonObject.getJSONArray("subStages");
                                for (int i = 0; i < dealStageArray.length(); i++) {
                                    JSONObject dealStage = dealStageArray.getJSONObject(i);
                                    dealStageNameArray.add(dealStage.getString("subStageName"));
                                    dealStageKeyArray.add(dealStage.getString("subStageCode"));
                                }
                            }
                            // Opens the dialog only after the lists are filled, so a failed or
                            // non-1 response shows a toast instead of a picker.
                            buildDealStages();
                        } else {
                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, defaultParams).execute(Config.GetDealStages, "GET");
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the follow-up type picker. A pick sends the code and name found at the same index.
     */
    private void buildtypeOfFollowups() {
        try {
            String[] types = new String[followupTypeNameArray.size()];
            types = followupTypeNameArray.toArray(types);

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Select Followup Type");
            builder.setItems(types,
                    (dialog, which) -> updateFollowupType(followupTypeKeyArray.get(which), followupTypeNameArray.get(which)));
            builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

            AlertDialog alertdialog = builder.create();
            ListView list = alertdialog.getListView();
            ColorDrawable divider = new ColorDrawable(Color.GRAY);
            list.setDivider(divider);
            list.setDividerHeight(1);
            alertdialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the picked follow-up type code for this customer. On statusCode 1 it sets the label
     * and refreshes the profile. Otherwise it shows the server message.
     */
    private void updateFollowupType(String typeOfFollowupValue, String typeOfFollowupName) {
        try {
            List<org.apache.http.NameValuePair> defaultParams = Utils.getDefaultParams();
            defaultParams.add(new BasicNameValuePair("customerID", customerId));
            defaultParams.add(new BasicNameValuePair("typeOfFollowup", typeOfFollowupValue));

            if (Utils.isInternetConnected(getActivity())) {
                new ApiSender(getActivity(), (context, activity, response) -> {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int statusCode = Integer.parseInt(jsonObject.getString("statusCode"));
                                if (statusCode == 1) {
                                    Utils.showToast(context, "You have successfully updated the next activity Type");
                                    actv_activity_type.setText(typeOfFollowupName);
                                    getCustomerInfoForProfileDisplay();
                                } else {
                                    Utils.showToast(context, jsonObject.getString("statusMessage"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }, defaultParams).
                        execute(Config.UpdateFollowupType, "GET");
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Loads follow-up types on each picker open and rebuilds both parallel lists before showing
     * the dialog.
     */
    private void loadFollowUpTypes() {
        try {
            if (Utils.isInternetConnected(getActivity())) {

                List<org.apache.http.NameValuePair> defaultParams = Utils.getDefaultParams();
                new ApiSender(getActivity(), (context, activity, response) -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int statusCode = Integer.parseInt(jsonObject.getString("statusCode"));
                        if (statusCode == 1) {
                            followupTypeNameArray = new ArrayList<>();
                            followupTypeKeyArray = new ArrayList<>();
                            if (jsonObject.getJSONArray("followupTypes") != null) {
                                JSONArray followupTypes = jsonObject.getJSONArray("followupTypes");
                                for (int i = 0; i < followupTypes.length(); i++) {
                                    JSONObject followupType = followupTypes.getJSONObject(i);
                                    followupTypeNameArray.add(followupType.getString("followupType"));
                                    followupTypeKeyArray.add(followupType.getString("followupTypeCode"));
                                }
                            }
                            buildtypeOfFollowups();
                        } else {
                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, defaultParams).execute(Config.GetFollowupTypes, "GET");
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Each field has two triggers, its value label and its row, and both call the same loader or
     * screen launcher. Any exception while binding is swallowed.
     */
    private void setOnClickListeners() {
        try {
            actv_deal_stage.setOnClickListener(view -> loadDealStages());

            actv_activity_type.setOnClickListener(view -> loadFollowUpTypes());

            actv_followup_person.setOnClickListener(view -> loadFollowUpPersons());

            actv_next_reminder.setOnClickListener(view -> getFollowUpNotes());

            // This listener makes the status label clickable, so setInitialDealValues must run
            // after it to turn clicking off for Won and Lost.
            actv_status.setOnClickListener(view -> showAlertForChange());

            ll_change_deal_stage.setOnClickListener(view -> loadDealStages());

            ll_change_activity_type.setOnClickListener(view -> loadFollowUpTypes());

            ll_change_followup_person.setOnClickListener(view -> loadFollowUpPersons());

            ll_change_next_reminder.setOnClickListener(view -> getFollowUpNotes());

            ll_change_status.setOnClickListener(view -> showAlertForChange());

        } catch (Exception ignored) {

        }
    }

    /**
     * Shows a dialog with the options to change the deal status
     **/
    private void showAlertForChange() {
        // Index 0 opens the Won screen, and any other pick opens the Lost screen. Both get the
        // current customer as JSON under "customerInfo".
        try {
            String[] statuses = new String[]{"Set to Won", "Set to Lost"};
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Choose your option");
            builder.setItems(statuses,
                    (dialog, which) -> {
                        if (which == 0) {
                            Intent i = new Intent(getContext().getApplicationContext(), WonActivity.class);
                            Bundle extras = new Bundle();
                            extras.putString("customerInfo", new Gson().toJson(customerInfo));
                            i.putExtras(extras);
                            // Started through the host activity, so the request code result is
                            // delivered to the activity rather than to this fragment.
                            getActivity().startActivityForResult(i, REQUEST_CODE_CHANGE_STATUS);
                        } else {
                            Intent i = new Intent(getContext().getApplicationContext(), LostActivity.class);
                            Bundle extras = new Bundle();
                            extras.putString("customerInfo", new Gson().toJson(customerInfo));
                            i.putExtras(extras);
                            getActivity().startActivityForResult(i, REQUEST_CODE_CHANGE_STATUS);
                        }
                        // Dismisses the picker after the launch call for either choice.
                        dialog.dismiss();
                    });
            builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

            AlertDialog alertdialog = builder.create();
            ListView list = alertdialog.getListView();
            ColorDrawable divider = new ColorDrawable(Color.GRAY);
            list.setDivider(divider);
            list.setDividerHeight(1);
            alertdialog.show();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Method to load the next follow up notes
     **/
    private void getFollowUpNotes() {
        try {
            // Opens the reminder screen with the current customer as JSON. No result is requested,
            // so the new values are picked up by the onResume refresh when the user returns.
            Intent nextReminderIntent = new Intent(getContext(), OpenActivityNew.class);
            Bundle mExtras = new Bundle();
            mExtras.putString("customerInfo", new Gson().toJson(customerInfo));
            nextReminderIntent.putExtras(mExtras);
            getContext().startActivity(nextReminderIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Fetches the follow-up people on each tap. Display names and keys come from the same entry,
     * which keeps both lists in order.
     */
    public void loadFollowUpPersons() {
        try {
            if (Utils.isInternetConnected(getActivity())) {

                List<org.apache.http.NameValuePair> defaultParams = Utils.getDefaultParams();

                new ApiSender(getActivity(), (context, activity, response) -> {
                    try {
                        // Logs the raw response before parsing it.
                        Log.d("responseCallback", "responseCallback: " + response);

                        JSONObject jsonObject = new JSONObject(response);
                        int statusCode = Integer.parseInt(jsonObject.getString("statusCode"));
                        if (statusCode == 1) {
                            personsNameArray = new ArrayList<>();
                            personsKeyArray = new ArrayList<>();
                            if (jsonObject.getJSONArray("followupPersons") != null) {
                                JSONArray personsList = jsonObject.getJSONArray("followupPersons");
                                for (int i = 0; i < personsList.length(); i++) {
                                    JSONObject person = personsList.getJSONObject(i);
                                    personsNameArray.add(person.getString("userDisplayName"));
                                    personsKeyArray.add(person.getString("followUpPerson"));
                                }
                            }
                            // Shows the person picker only after a statusCode 1 response has
                            // rebuilt both lists.
                            buildFollowUpPersons();
                        } else {
                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, defaultParams).execute(Config.GetFollowUpPersons, "GET");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the chosen person key as followUpPerson for this customer. On success it shows the
     * display name and refreshes the profile.
     */
    private void updateFollowUpPerson(String followupPersonValue, String followUpPersonName) {
        try {
            List<org.apache.http.NameValuePair> defaultParams = Utils.getDefaultParams();
            defaultParams.add(new BasicNameValuePair("customerID", customerId));
            defaultParams.add(new BasicNameValuePair("followUpPerson", followupPersonValue));

            if (Utils.isInternetConnected(getActivity())) {
                new ApiSender(getActivity(), (context, activity, response) -> {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int statusCode = Integer.parseInt(jsonObject.getString("statusCode"));
                                if (statusCode == 1) {
                                    Utils.showToast(context, "Next follow-up person has been updated successfully!!");
                                    actv_followup_person.setText((followUpPersonName));
                                    getCustomerInfoForProfileDisplay();
                                } else {
                                    Utils.showToast(context, jsonObject.getString("statusMessage"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }, defaultParams).
                        execute(Config.UpdateFollowupPerson, "GET");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike the other builders, this one has no try/catch, so an exception here reaches the
     * server callback that called it.
     */
    public void buildFollowUpPersons() {

        // Copies the names into the persons field, which the dialog uses as its item labels.
        persons = new String[personsNameArray.size()];
        persons = personsNameArray.toArray(persons);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Followup Person");
        builder.setItems(persons, (dialog, which) -> dialog.dismiss());
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = builder.create();
        ListView listView = alertDialog.getListView();
        // Replaces the builder's item listener so a pick also updates the follow-up person
        listView.setOnItemClickListener((parent, view, position, id) -> {
            alertDialog.dismiss();
            // Dismisses the dialog before the update call. The tapped position indexes both the
            // key and the name lists.
            updateFollowUpPerson(personsKeyArray.get(position), personsNameArray.get(position));

        });
        ColorDrawable divider = new ColorDrawable(Color.GRAY);
        listView.setDivider(divider);
        listView.setDividerHeight(1);
        alertDialog.show();
    }

    /**
     * Views Initialization
     */

    private void findViewsByIds() {

        // Binds every view field that setOnClickListeners and setInitialDealValues use. If a
        // lookup fails, the later fields stay null and those methods' own catch blocks absorb the
        // errors.
        try {
            ll_change_deal_stage = (LinearLayout) view.findViewById(R.id.ll_change_deal_stage);
            ll_change_activity_type = (LinearLayout) view.findViewById(R.id.ll_change_activity_type);
            ll_change_followup_person = (LinearLayout) view.findViewById(R.id.ll_change_followup_person);
            ll_change_next_reminder = (LinearLayout) view.findViewById(R.id.ll_change_next_reminder);
            ll_change_status = (LinearLayout) view.findViewById(R.id.ll_change_status);

            actv_deal_stage = (AppCompatTextView) view.findViewById(R.id.actv_deal_stage);
            actv_activity_type = (AppCompatTextView) view.findViewById(R.id.actv_activity_type);
            actv_followup_person = (AppCompatTextView) view.findViewById(R.id.actv_followup_person);
            actv_next_reminder = (AppCompatTextView) view.findViewById(R.id.actv_next_reminder);
            actv_status = (AppCompatTextView) view.findViewById(R.id.actv_status);
        } catch (Exception ignored) {

        }

    }

    /**
     * Method to get the latest Profile Information
     **/
    private void getCustomerInfoForProfileDisplay() {
        // Pulls the server profile and timeline for customerId and overwrites all four deal
        // labels. Nothing is requested when there is no connection.
        try {
            // A new blocking dialog is created on each connected call. Both onResponse and
            // onFailure dismiss it.
            if (Utils.isInternetConnected(getContext())) {
                // Shown before the request is queued so the user cannot interact until a callback
                // dismisses it.
                setProgressDialog();

                List<org.apache.http.NameValuePair> defaultParams = Utils.getDefaultParams();
                // Flattens the default name-value pairs into a map for Retrofit. A repeated name
                // keeps its last value. customerID is put last, so it wins over any default with
                // the same key.
                Map<String, String> params = new HashMap<>();
                for (org.apache.http.NameValuePair param : defaultParams) {
                    params.put(param.getName(), param.getValue());
                }
                params.put("customerID", customerId);

                Call<CustomerInfoResponse> call =
                        ApiClient.getRetrofitClient(getContext()).getCustomerInfoForProfileDisplay(params);
                // Retrofit on Android delivers enqueue callbacks on the main thread, so these
                // callbacks can update the views directly.
                call.enqueue(new Callback<CustomerInfoResponse>() {
                    @Override
                    public void onResponse(Call<CustomerInfoResponse> call, Response<CustomerInfoResponse> response) {
                        pDialog.dismiss();
                        CustomerInfoResponse customerInfoResponse = response.body();
                        // A missing body or profile sets the label to null, which shows an empty
                        // label rather than "Not Set".
                        actv_deal_stage.setText(customerInfoResponse != null && customerInfoResponse.getCustomerProfile() != null ?
                                customerInfoResponse.getCustomerProfile().getSubStatus() : null);
                        actv_activity_type.setText(customerInfoResponse != null && customerInfoResponse.getCustomerProfile() != null ?
                                customerInfoResponse.getCustomerProfile().getFollowupType() : null);

                        actv_followup_person.setText(customerInfoResponse != null && customerInfoResponse.getCustomerProfile() != null ?
                                customerInfoResponse.getCustomerProfile().getFollowupPerson() : null);
                        actv_next_reminder.setText(customerInfoResponse != null && customerInfoResponse.getCustomerProfile() != null ?
                                customerInfoResponse.getCustomerProfile().getNextFollowupDate() : null);

                        try {
                            // A null timeline, such as when there is no body, hides the list and
                            // shows the no-data text. A non-null empty list still shows the list
                            // with no rows.
                            List<CustomerTimeline> customerTimelineList = customerInfoResponse != null ? customerInfoResponse.getCustomerTimeline() : null;
                            if (customerTimelineList != null) {
                                view.findViewById(R.id.rv_deal_timeline).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.actv_no_data).setVisibility(View.GONE);
                                setUpRecyclerView(customerTimelineList);
                            } else {
                                view.findViewById(R.id.rv_deal_timeline).setVisibility(View.GONE);
                                view.findViewById(R.id.actv_no_data).setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ignored) {
                            // Any failure while showing the timeline gives the generic error toast
                            // and leaves the visibility as it was.
                            Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();

                        }

                    }

                    @Override
                    public void onFailure(Call<CustomerInfoResponse> call, Throwable t) {
                        // Returns early when the fragment is detached, before it dismisses the
                        // dialog or builds a toast from the context.
                        if (getActivity() == null) return;
                        pDialog.dismiss();
                        Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Method to set list values in Adapter
     **/
    private void setUpRecyclerView(List<CustomerTimeline> customerTimelineList) {
        // Creates a new adapter and layout manager on every refresh, so the timeline always shows
        // exactly the latest list from the server.
        RecyclerView dealsRV = view.findViewById(R.id.rv_deal_timeline);
        dealsRV.setAdapter(new DealTimeLineAdapter(getContext(), customerTimelineList));
        dealsRV.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Setting progress dialog
     */
    private void setProgressDialog() {
        // Dismisses a dialog that is still showing before the field is replaced, so an earlier
        // refresh cannot leave an unreachable dialog on screen.
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        // The dialog cannot be canceled by the user. Only the profile callbacks dismiss it.
        pDialog.setCancelable(false);
        pDialog.show();
    }
}
