/*
 * Shows and edits the follow-up details of one unqualified lead: deal stage, call status, next
 * activity type, follow-up person, next reminder and won/lost status, plus a timeline of past
 * activity. At view creation the lead is read from shared preferences and its cached values fill
 * the text views, then each onResume fetches the profile again through Retrofit and overwrites
 * four of those fields and the timeline. Tapping a field or its row starts a load, pick and update
 * chain: an ApiSender GET fills paired name and key lists, a list dialog shows the names, and the
 * chosen key goes to the server in a second GET, after which the profile is fetched again.
 * Won/Lost and reminder taps instead launch other activities with the lead serialized as JSON.
 * customerId is fixed when the view is created and is sent with every update and refresh.
 */
package co.melderix.ui.fragments;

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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.adapters.DealTimeLineAdapter;
import co.melderix.models.CustomerInfo;
import co.melderix.models.CustomerInfoResponse;
import co.melderix.models.CustomerTimeline;
import co.melderix.services.ApiClient;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.AddReminderUnqualified;
import co.melderix.ui.activities.LostActivity;
import co.melderix.ui.activities.WonActivity;
import co.melderix.utils.Config;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DealsDetailsFragmentUnqualified extends Fragment {

    /**
     * Passed to startActivityForResult on the host activity rather than on this fragment, so a
     * result from WonActivity or LostActivity is delivered to the activity's onActivityResult
     * under this code, not to this fragment.
     */
    private static final int REQUEST_CODE_CHANGE_STATUS = 582;
    /**
     * Root of the inflated layout; findViewsByIds, setInitialDealValues and the Retrofit callbacks
     * all look up child views through it, so it must be set before any of them run.
     */
    private View view;
    private AppCompatTextView actv_deal_stage, actv_next_reminder, actv_activity_type, actv_followup_person, actv_call_status;
    private AppCompatTextView actv_status;
    private LinearLayout ll_change_deal_stage, ll_change_activity_type, ll_change_next_reminder, ll_change_followup_person, ll_change_status;
    private LinearLayout ll_call_status;
    /**
     * Each pair of lists is index-aligned: the name at position i is shown in a dialog and the key
     * at the same position is sent to the server. Both lists are rebuilt on every successful load
     * and stay null until the first one.
     */
    private ArrayList<String> dealStageNameArray, dealStageKeyArray;
    private ArrayList<String> followupTypeNameArray, followupTypeKeyArray;
    private ArrayList<String> callStatusNameArray, callStatusKeyArray;
    private ArrayList<String> personsNameArray, personsKeyArray;
    /**
     * Array copy of personsNameArray, used as the item list of the follow-up person dialog.
     */
    private String[] persons;
    /**
     * Decoded from the cached JSON in onCreateView; it supplies the initial field values and is
     * serialized again when launching the Won, Lost and reminder activities.
     */
    private CustomerInfo customerInfo;
    /**
     * Stays null when no cached lead exists; it is then sent as a null customerID value in every
     * request.
     */
    private String customerId;
    /**
     * Created only by setProgressDialog and dismissed only from the profile request callbacks.
     */
    private ProgressDialog pDialog;
    SessionManager session;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The "CustomerInfo" JSON is written under preferences file "MELDERIX" by other screens.
        // If it is missing, gson returns null, so customerInfo and customerId both stay null.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
        String customerInfoString;
        customerInfoString = sharedPreferences.getString("CustomerInfo", null);
        Gson gson = new Gson();
        customerInfo = gson.fromJson(customerInfoString, CustomerInfo.class);

        customerId = null;

        if (customerInfo != null)
            customerId = customerInfo.getCustomerID();

        session = new SessionManager(getContext());

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_deals_details_unqualified, container, false);
        // Must come before the next two calls, which dereference the view fields this fills in.
        findViewsByIds();
        setOnClickListeners();
        // Cached values shown here stay on screen only until the profile request started in
        // onResume returns.
        setInitialDealValues();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on first display and again on each return from WonActivity, LostActivity or
        // AddReminderUnqualified, so changes made on those screens are read back from the server.
        getCustomerInfoForProfileDisplay();
    }

    /**
     * Fills the five fields from the cached lead; with no cached lead every value is null and
     * TextView shows each as empty text. It then sets the status label and turns editing on or off
     * from the screenName preference.
     */
    private void setInitialDealValues() {
        CustomerInfo customerInfo = this.customerInfo;
        String subStatusOfDeal = null;
        if (customerInfo != null) {
            subStatusOfDeal = customerInfo.getDealStage();
        }

        String nextFollowupDate = null;
        if (customerInfo != null) {
            nextFollowupDate = customerInfo.getNextFollowupdate();
        }

        String followupPerson = null;
        if (customerInfo != null) {
            followupPerson = customerInfo.getFollowupPerson();
        }

        String typeOfFollow = null;
        if (customerInfo != null) {
            typeOfFollow = customerInfo.getFollowUptype();
        }

        String callStatus = null;
        if (customerInfo != null) {
            callStatus = customerInfo.getCallStatus();
        }

        // Call status is set only here and by updateCallStatus; the profile refresh never touches
        // actv_call_status.
        actv_deal_stage.setText(subStatusOfDeal);
        actv_next_reminder.setText(nextFollowupDate);
        actv_followup_person.setText(followupPerson);
        actv_activity_type.setText(typeOfFollow);
        actv_call_status.setText(callStatus);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);

        String screenName = null;
        // screenName comes from the same preferences file as the cached lead and may be absent.
        screenName = sharedPreferences.getString("screenName", null);
        // The null guard is needed because switching on a null String throws NullPointerException.
        if (screenName != null) {
            // Case-sensitive match: only "Won", "Lost" and "Open" set a label, and any other
            // value, including "qualified", leaves the layout's default text.
            switch (screenName) {
                case "Won":
                    AppCompatTextView appCompatTextView = view.findViewById(R.id.actv_status);
                    appCompatTextView.setText("Won");
                    break;
                case "Lost":
                    AppCompatTextView appCompatTextView1 = view.findViewById(R.id.actv_status);
                    appCompatTextView1.setText("Lost");
                    break;
                case "Open":
                    AppCompatTextView appCompatTextView2 = view.findViewById(R.id.actv_status);
                    appCompatTextView2.setText("Open");
                    break;
            }
        }

        // Qualified and lost deals can no longer be edited from here
        if ("qualified".equals(screenName) || "Lost".equals(screenName)) {
            // INVISIBLE hides the status row but keeps its layout space, unlike GONE.
            view.findViewById(R.id.ll_change_status).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.ll_change_status).setClickable(false);
            view.findViewById(R.id.actv_status).setClickable(false);
            view.findViewById(R.id.actv_call_status).setClickable(false);
            view.findViewById(R.id.ll_change_call_status).setClickable(false);
            view.findViewById(R.id.ll_change_activity_type).setClickable(false);
            view.findViewById(R.id.actv_activity_type).setClickable(false);
            view.findViewById(R.id.actv_followup_person).setClickable(false);
            view.findViewById(R.id.ll_change_followup_person).setClickable(false);
            view.findViewById(R.id.actv_next_reminder).setClickable(false);
            view.findViewById(R.id.ll_change_next_reminder).setClickable(false);

            // setOnClickListener marks a view clickable, so these calls only hold because
            // setOnClickListeners already ran in onCreateView; calling it again later would make
            // the views clickable once more.
            actv_call_status.setClickable(false);
            actv_activity_type.setClickable(false);
            actv_followup_person.setClickable(false);
            actv_next_reminder.setClickable(false);

            actv_status.setClickable(false);
            ll_call_status.setClickable(false);
            ll_change_activity_type.setClickable(false);
            ll_change_followup_person.setClickable(false);
            ll_change_next_reminder.setClickable(false);
            ll_change_status.setClickable(false);
            // The deal stage views are disabled only here, through the fields, not by the id
            // lookups above.
            actv_deal_stage.setClickable(false);
            ll_change_deal_stage.setClickable(false);

        } else {
            // Only the row's visibility is restored; no clickable flag is changed in this branch.
            view.findViewById(R.id.ll_change_status).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the chosen stage key with the lead's id to Config.UpdateDealStage as a GET. On
     * statusCode 1 the display name is shown at once and the profile is fetched again, whose
     * subStatus then replaces that text; any other code shows the server's statusMessage as a
     * toast.
     */
    private void updateDealStage(String dealStage, final String name) {

        List<NameValuePair> params = Utils.getDefaultParams();
        params.add(new BasicNameValuePair("customerID", customerId));
        params.add(new BasicNameValuePair("subStatusOfDeal", dealStage));

        // When offline nothing is sent and no message is shown.
        if (Utils.isInternetConnected(getActivity())) {

            ApiSender client = new ApiSender(getActivity(), (context, activity, response) -> {
                try {
                    JSONObject responseObject = new JSONObject(response);

                    // statusCode arrives as a JSON string and is parsed, so "1" gives 1 and means
                    // success.
                    int statusCode = Integer.parseInt(responseObject.getString("statusCode"));

                    if (statusCode == 1) {
                        Utils.showToast(context, "You have Successfully updated the DEAL STAGE");
                        // The key was sent to the server, but the human-readable name is what the
                        // user sees.
                        actv_deal_stage.setText(name);
                        getCustomerInfoForProfileDisplay();
                    } else
                        Utils.showToast(context, responseObject.getString("statusMessage"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, params);

            client.execute(Config.UpdateDealStage, "GET");
        }
    }

    /**
     * Called only from the loadDealStages success callback, so both stage lists are filled and
     * aligned. Tapping the third item, for example, sends dealStageKeyArray.get(2) with
     * dealStageNameArray.get(2) as its label.
     */
    private void buildDealStages() {

        String[] items = new String[dealStageNameArray.size()];
        items = dealStageNameArray.toArray(items);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose a Deal Stage");
        builder.setItems(items, (dialog, posit) -> {
            updateDealStage(dealStageKeyArray.get(posit), dealStageNameArray.get(posit));
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog alertDialog = builder.create();
        // The list view exists once create() has run, so it can be styled with a 1-pixel gray
        // divider before show().
        ListView list = alertDialog.getListView();
        list.setDivider(new ColorDrawable(Color.GRAY));
        list.setDividerHeight(1);
        alertDialog.show();
    }

    /**
     * Fetches the stage list again on every tap instead of reusing earlier lists, then opens the
     * picker. An empty subStages array still opens a dialog, holding only the Cancel button.
     */
    private void loadDealStages() {
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> params = Utils.getDefaultParams();

            ApiSender client = new ApiSender(getActivity(), (context, activity, response) -> {
                try {
                    JSONObject responseObject = new JSONObject(response);

                    int statusCode = Integer.parseInt(responseObject.getString("statusCode"));

                    if (statusCode == 1) {
                        dealStageNameArray = new ArrayList<>();
                        dealStageKeyArray = new ArrayList<>();

                        // A missing or non-array subStages key makes getJSONArray throw
                        // JSONException, which the catch below logs, so no dialog opens in that
                        // case.
                        if (responseObject.getJSONArray("subStages") != null) {
                            JSONArray subStagesArray = responseObject.getJSONArray("subStages");

                            for (int i = 0; i < subStagesArray.length(); i++) {
                                JSONObject currentObject = subStagesArray.getJSONObject(i);

                                dealStageNameArray.add(currentObject.getString("subStageName"));
                                dealStageKeyArray.add(currentObject.getString("subStageCode"));
                            }
                        }

                        buildDealStages();
                    } else
                        Utils.showToast(context, responseObject.getString("statusMessage"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, params);

            client.execute(Config.GetDealStages, "GET");
        }
    }

    /**
     * Same flow as updateDealStage but sends the code under callStatus to Config.UpdateCallStatus.
     * Since the refresh does not set call status, the selected name shown here stays until the
     * view is rebuilt.
     */
    private void updateCallStatus(String callStatusCode, final String name) {

        List<NameValuePair> params = Utils.getDefaultParams();

        params.add(new BasicNameValuePair("customerID", customerId));
        params.add(new BasicNameValuePair("callStatus", callStatusCode));

        if (Utils.isInternetConnected(getActivity())) {

            ApiSender client = new ApiSender(getActivity(), (context, activity, response) -> {
                try {
                    JSONObject responseObject = new JSONObject(response);

                    int statusCode = Integer.parseInt(responseObject.getString("statusCode"));

                    if (statusCode == 1) {
                        Utils.showToast(context, "You have Successfully updated the Call Status");
                        actv_call_status.setText(name);

                        getCustomerInfoForProfileDisplay();
                    } else
                        Utils.showToast(context, responseObject.getString("statusMessage"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, params);

            client.execute(Config.UpdateCallStatus, "GET");
        }

    }

    /**
     * Picker for call statuses; the tapped position indexes both callStatus lists, as in
     * buildDealStages.
     */
    private void buildCallStatus() {

        String[] items = new String[callStatusNameArray.size()];
        items = callStatusNameArray.toArray(items);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose a Call Status");
        builder.setItems(items, (dialog, posit) -> {
            updateCallStatus(callStatusKeyArray.get(posit), callStatusNameArray.get(posit));
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog alertDialog = builder.create();
        ListView list = alertDialog.getListView();
        list.setDivider(new ColorDrawable(Color.GRAY));
        list.setDividerHeight(1);
        alertDialog.show();
    }

    /**
     * Reads the same subStages, subStageName and subStageCode keys as the deal stage load, but
     * from Config.GetCallStatus, and fills the call status lists.
     */
    private void loadCallStatuses() {
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> params = Utils.getDefaultParams();

            ApiSender client = new ApiSender(getActivity(), (context, activity, response) -> {
                try {
                    JSONObject responseObject = new JSONObject(response);

                    int statusCode = Integer.parseInt(responseObject.getString("statusCode"));

                    if (statusCode == 1) {
                        callStatusNameArray = new ArrayList<>();
                        callStatusKeyArray = new ArrayList<>();

                        if (responseObject.getJSONArray("subStages") != null) {
                            JSONArray subStagesArray = responseObject.getJSONArray("subStages");

                            for (int i = 0; i < subStagesArray.length(); i++) {
                                JSONObject currentObject = subStagesArray.getJSONObject(i);

                                callStatusNameArray.add(currentObject.getString("subStageName"));
                                callStatusKeyArray.add(currentObject.getString("subStageCode"));
                            }
                        }

                        buildCallStatus();
                    } else
                        Utils.showToast(context, responseObject.getString("statusMessage"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, params);

            client.execute(Config.GetCallStatus, "GET");
        }
    }

    /**
     * Picker for follow-up types; position i sends followupTypeKeyArray.get(i) and shows
     * followupTypeNameArray.get(i).
     */
    private void buildtypeOfFollowups() {

        String[] items = new String[followupTypeNameArray.size()];
        items = followupTypeNameArray.toArray(items);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Followup Type");

        builder.setItems(items, (dialog, posit) -> {
            updateFollowupType(followupTypeKeyArray.get(posit), followupTypeNameArray.get(posit));
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog alertDialog = builder.create();
        ListView list = alertDialog.getListView();
        list.setDivider(new ColorDrawable(Color.GRAY));
        list.setDividerHeight(1);
        alertDialog.show();
    }

    /**
     * Sends the type code under typeOfFollowup to Config.UpdateFollowupTypeUnqualified; on success
     * the following refresh replaces the shown name with the server's followupType.
     */
    private void updateFollowupType(String followupType, final String name) {
        List<NameValuePair> params = Utils.getDefaultParams();
        params.add(new BasicNameValuePair("customerID", customerId));
        params.add(new BasicNameValuePair("typeOfFollowup", followupType));

        if (Utils.isInternetConnected(getActivity())) {
            ApiSender client = new ApiSender(getActivity(), (context, activity, response) -> {
                try {
                    JSONObject responseObject = new JSONObject(response);

                    int statusCode = Integer.parseInt(responseObject.getString("statusCode"));

                    if (statusCode == 1) {
                        Utils.showToast(context, "You have successfully updated the next activity Type");
                        actv_activity_type.setText(name);
                        getCustomerInfoForProfileDisplay();
                    } else
                        Utils.showToast(context, responseObject.getString("statusMessage"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, params);

            client.execute(Config.UpdateFollowupTypeUnqualified, "GET");
        }
    }

    /**
     * Reads the followupTypes array, taking followupType as the name and followupTypeCode as the
     * key, then opens the picker.
     */
    private void loadFollowUpTypes() {
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> params = Utils.getDefaultParams();

            ApiSender client = new ApiSender(getActivity(), (context, activity, response) -> {
                try {
                    JSONObject responseObject = new JSONObject(response);

                    int statusCode = Integer.parseInt(responseObject.getString("statusCode"));

                    if (statusCode == 1) {

                        followupTypeNameArray = new ArrayList<>();
                        followupTypeKeyArray = new ArrayList<>();

                        if (responseObject.getJSONArray("followupTypes") != null) {
                            JSONArray followupTypesArray = responseObject.getJSONArray("followupTypes");

                            for (int i = 0; i < followupTypesArray.length(); i++) {
                                JSONObject currentObject = followupTypesArray.getJSONObject(i);

                                followupTypeNameArray.add(currentObject.getString("followupType"));
                                followupTypeKeyArray.add(currentObject.getString("followupTypeCode"));
                            }
                        }

                        buildtypeOfFollowups();
                    } else
                        Utils.showToast(context, responseObject.getString("statusMessage"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, params);

            client.execute(Config.GetFollowupTypesUnqualified, "GET");
        }
    }

    /**
     * Gives each field two click targets, its text view and its change row, and wires both to the
     * same action, twelve listeners in all.
     */
    private void setOnClickListeners() {

        actv_deal_stage.setOnClickListener(view -> {
            loadDealStages();
        });

        actv_call_status.setOnClickListener(view -> {
            loadCallStatuses();
        });

        actv_activity_type.setOnClickListener(view -> {
            loadFollowUpTypes();
        });

        actv_followup_person.setOnClickListener(view -> {
            loadFollowUpPersons();
        });

        // The next reminder is changed on a separate screen rather than in a dialog.
        actv_next_reminder.setOnClickListener(view -> {
            getFollowUpNotes();
        });

        actv_status.setOnClickListener(view -> {
            showAlertForChange();
        });

        ll_change_deal_stage.setOnClickListener(view -> {
            loadDealStages();
        });

        ll_call_status.setOnClickListener(v -> {
            loadCallStatuses();
        });

        ll_change_activity_type.setOnClickListener(view -> {
            loadFollowUpTypes();
        });

        ll_change_followup_person.setOnClickListener(view -> {
            loadFollowUpPersons();
        });

        ll_change_next_reminder.setOnClickListener(view -> {
            getFollowUpNotes();
        });

        ll_change_status.setOnClickListener(view -> {
            showAlertForChange();
        });
    }


    /**
     * Offers two options; index 0 opens WonActivity and any other index, which can only be 1,
     * opens LostActivity. Both carry the cached lead as JSON under "customerInfo" and are started
     * for a result through the host activity.
     */
    private void showAlertForChange() {
        try {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());

            alertBuilder.setTitle("Choose your option");
            String[] items = {"Set to Won", "Set to Lost"};
            alertBuilder.setItems(items, (dialogInterface, i) -> {

                if (i == 0) {

                    // The application context only names the target component; the launch itself
                    // goes through getActivity().
                    Intent intent = new Intent(getContext().getApplicationContext(), WonActivity.class);
                    Bundle bundle = new Bundle();
                    // Gson serializes a null customerInfo as the string "null".
                    bundle.putString("customerInfo", new Gson().toJson(customerInfo));
                    intent.putExtras(bundle);
                    getActivity().startActivityForResult(intent, REQUEST_CODE_CHANGE_STATUS);
                } else {

                    Intent intent = new Intent(getContext().getApplicationContext(), LostActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("customerInfo", new Gson().toJson(customerInfo));
                    intent.putExtras(bundle);
                    getActivity().startActivityForResult(intent, REQUEST_CODE_CHANGE_STATUS);
                }

                // Closes the chooser after the launch request so it is not left showing behind the
                // new screen.
                dialogInterface.dismiss();
            });
            alertBuilder.setNegativeButton("Cancel", (dialogInterface, i) -> {
                dialogInterface.dismiss();
            });
            AlertDialog alert = alertBuilder.create();
            ListView list = alert.getListView();
            list.setDivider(new ColorDrawable(Color.GRAY));
            list.setDividerHeight(1);
            alert.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Started with plain startActivity, so nothing is returned; new reminder data reaches this
     * screen through the onResume refresh.
     */
    private void getFollowUpNotes() {
        Intent intent = new Intent(getContext(), AddReminderUnqualified.class);
        Bundle bundle = new Bundle();
        bundle.putString("customerInfo", new Gson().toJson(customerInfo));
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    /**
     * Fetches follow-up persons, logging the raw response at debug level, and fills the aligned
     * lists from followupPersons, taking userDisplayName as the shown name and followUpPerson as
     * the key.
     */
    public void loadFollowUpPersons() {

        if (Utils.isInternetConnected(getActivity())) {

            List<NameValuePair> params = Utils.getDefaultParams();

            ApiSender client = new ApiSender(getActivity(), (context, activity, response) -> {

                try {
                    Log.d("responseCallback", "responseCallback: "+response);

                    JSONObject responseObject = new JSONObject(response);

                    int statusCode = Integer.parseInt(responseObject.getString("statusCode"));

                    if (statusCode == 1) {

                        personsNameArray = new ArrayList<>();
                        personsKeyArray = new ArrayList<>();

                        if (responseObject.getJSONArray("followupPersons") != null) {
                            JSONArray followupPersons = responseObject.getJSONArray("followupPersons");

                            for (int i = 0; i < followupPersons.length(); i++) {
                                JSONObject currentObject = followupPersons.getJSONObject(i);

                                personsNameArray.add(currentObject.getString("userDisplayName"));
                                personsKeyArray.add(currentObject.getString("followUpPerson"));
                            }
                        }

                        buildFollowUpPersons();
                    } else
                        Utils.showToast(context, responseObject.getString("statusMessage"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, params);

            client.execute(Config.GetFollowUpPersons, "GET");
        }
    }

    /**
     * Sends the chosen person key under followUpPerson to Config.UpdateFollowupPersonUnqualified;
     * on statusCode 1 the name is shown, then the refresh replaces it with the server's
     * followupPerson.
     */
    private void updateFollowUpPerson(String personKey, final String personName) {

        List<NameValuePair> params = Utils.getDefaultParams();

        params.add(new BasicNameValuePair("customerID", customerId));
        params.add(new BasicNameValuePair("followUpPerson", personKey));

        if (Utils.isInternetConnected(getActivity())) {

            ApiSender client = new ApiSender(getActivity(), (context, activity, response) -> {
                try {
                    JSONObject responseObject = new JSONObject(response);

                    int statusCode = Integer.parseInt(responseObject.getString("statusCode"));

                    if (statusCode == 1) {
                        Utils.showToast(context, "Next follow-up person has been updated successfully!!");
                        actv_followup_person.setText(personName);
                        getCustomerInfoForProfileDisplay();
                    } else
                        Utils.showToast(context, responseObject.getString("statusMessage"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, params);

            client.execute(Config.UpdateFollowupPersonUnqualified, "GET");
        }
    }


    /**
     * Builds the person picker from personsNameArray and keeps the resulting array in persons.
     */
    public void buildFollowUpPersons() {

        persons = new String[personsNameArray.size()];
        persons = personsNameArray.toArray(persons);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Followup Person");

        builder.setItems(persons, (dialog, position) -> {
            dialog.dismiss();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog alertDialog = builder.create();
        ListView list = alertDialog.getListView();
        // Replaces the builder's item handler so the selection is sent to the server
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The dialog closes before the update request starts; position indexes both person
            // lists.
            alertDialog.dismiss();
            updateFollowUpPerson(personsKeyArray.get(position), personsNameArray.get(position));
        });

        list.setDivider(new ColorDrawable(Color.GRAY));
        list.setDividerHeight(1);
        alertDialog.show();
    }

    /**
     * Binds the view fields from the inflated layout and needs view to be set first.
     * ll_call_status is bound to R.id.ll_change_call_status.
     */
    private void findViewsByIds() {
        ll_change_deal_stage = view.findViewById(R.id.ll_change_deal_stage);
        ll_change_activity_type = view.findViewById(R.id.ll_change_activity_type);
        ll_change_followup_person = view.findViewById(R.id.ll_change_followup_person);
        ll_change_next_reminder = view.findViewById(R.id.ll_change_next_reminder);
        ll_change_status = view.findViewById(R.id.ll_change_status);
        ll_call_status = view.findViewById(R.id.ll_change_call_status);

        actv_deal_stage = view.findViewById(R.id.actv_deal_stage);
        actv_activity_type = view.findViewById(R.id.actv_activity_type);
        actv_followup_person = view.findViewById(R.id.actv_followup_person);
        actv_next_reminder = view.findViewById(R.id.actv_next_reminder);
        actv_call_status = view.findViewById(R.id.actv_call_status);
        actv_status = view.findViewById(R.id.actv_status);
    }

    /**
     * A new progress dialog is created and shown only when connected. A second call before a
     * response replaces pDialog after dismissing the earlier dialog.
     */
    private void getCustomerInfoForProfileDisplay() {

        // Offline, no dialog is shown and no request is made, so the fields keep their earlier
        // text.
        if (Utils.isInternetConnected(getContext())) {
            setProgressDialog();
            List<NameValuePair> params = Utils.getDefaultParams();

            // Retrofit takes a map, so the default NameValuePair list is copied into one; a
            // repeated name keeps its last value, and customerID, put last, wins over any default
            // with that name.
            Map<String, String> para = new HashMap<>();
            for (NameValuePair i : params) {
                para.put(i.getName(), i.getValue());
            }
            para.put("customerID", customerId);

            // enqueue runs the request in the background, and Retrofit on Android delivers both
            // callbacks on the main thread, which lets them touch views.
            Call<CustomerInfoResponse> call = ApiClient.getRetrofitClient(getContext()).GetUnqualifiedLeadInfoForProfileDisplayAPIJSON(para);
            call.enqueue(new Callback<CustomerInfoResponse>() {
                @Override
                public void onResponse(Call<CustomerInfoResponse> call, Response<CustomerInfoResponse> response) {
                    // response.body() is null for an unsuccessful HTTP response, in which case all
                    // four fields below are set to empty text.
                    pDialog.dismiss();
                    CustomerInfoResponse customerInfoResponse = response.body();
                    // Each field is read from the profile only when both the body and its profile
                    // exist; deal stage comes from getSubStatus.
                    actv_deal_stage.setText(customerInfoResponse != null && customerInfoResponse.getCustomerProfile() != null ? customerInfoResponse.getCustomerProfile().getSubStatus() : null);
                    actv_activity_type.setText(customerInfoResponse != null && customerInfoResponse.getCustomerProfile() != null ? customerInfoResponse.getCustomerProfile().getFollowupType() : null);
                    actv_followup_person.setText(customerInfoResponse != null && customerInfoResponse.getCustomerProfile() != null ? customerInfoResponse.getCustomerProfile().getFollowupPerson() : null);
                    actv_next_reminder.setText(customerInfoResponse != null && customerInfoResponse.getCustomerProfile() != null ? customerInfoResponse.getCustomerProfile().getNextFollowupDate() : null);

                    try {
                        // A null timeline hides the list and shows the no-data text; an empty but
                        // non-null list keeps the list visible with no rows.
                        List<CustomerTimeline> customerTimeLine = customerInfoResponse != null ? customerInfoResponse.getCustomerTimeline() : null;
                        if (customerTimeLine != null) {
                            view.findViewById(R.id.rv_deal_timeline).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.actv_no_data).setVisibility(View.GONE);
                            setUpRecyclerView(customerTimeLine);
                        } else {
                            view.findViewById(R.id.rv_deal_timeline).setVisibility(View.GONE);
                            view.findViewById(R.id.actv_no_data).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // Any exception while showing the timeline ends in the generic error
                        // toast.
                        Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<CustomerInfoResponse> call, Throwable t) {
                    // Returns early once the fragment is detached, because getString would then
                    // throw IllegalStateException.
                    if (getActivity() == null) return;
                    pDialog.dismiss();
                    Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Creates a new adapter and layout manager on every refresh, replacing the previous timeline.
     */
    private void setUpRecyclerView(List<CustomerTimeline> customerTimeline) {
        RecyclerView recyclerView = view.findViewById(R.id.rv_deal_timeline);
        DealTimeLineAdapter dealTimeLineAdapter = new DealTimeLineAdapter(getContext(), customerTimeline);
        recyclerView.setAdapter(dealTimeLineAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Dismisses any dialog still showing before making a new one, and marks it non-cancelable so
     * only the request callbacks can close it.
     */
    private void setProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }
}
