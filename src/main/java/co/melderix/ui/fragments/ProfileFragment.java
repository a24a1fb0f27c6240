/*
 * Shows one customer lead's profile and lets the user change its stage, follow-up type or
 * follow-up person, mark it Won or Lost, add notes or delete it. onCreateView loads the customer
 * and screen name from the "MELDERIX" preferences and shows or hides rows by screen; every
 * onResume fetches profile and history through Retrofit into currentLead and the views. Each
 * change link loads options through ApiSender into parallel name and key lists, shows a picker
 * whose item position indexes both, sends the chosen key and re-fetches the profile on success.
 */
package co.melderix.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import co.melderix.R;
import co.melderix.models.CustomerInfo;
import co.melderix.models.NoteModel;
import co.melderix.services.ApiClient;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.EditLeadWithSelectedFields;
import co.melderix.ui.activities.LostActivity;
import co.melderix.ui.activities.OpenActivityNew;
import co.melderix.ui.activities.WonActivity;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.Tags.TagsEditText;
import co.melderix.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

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

/**
 * Takes no arguments; all input comes from shared preferences and server responses, and picker
 * state lives in the list fields below, which stay null until their load request succeeds.
 */
public class ProfileFragment extends Fragment {
    private View view;
    private ProgressDialog pDialog;
    private CustomerInfo customerInfo;
    /**
     * Display names of follow-up persons as an array, rebuilt from personsNameArray each time the
     * picker opens.
     */
    private String[] persons;
    /**
     * Parallel to personsKeyArray: index i here is the name shown for the key at index i there;
     * both are replaced together in loadFollowUpPersons.
     */
    private ArrayList<String> personsNameArray;
    private ArrayList<String> personsKeyArray;
    /**
     * Deal stage names and codes, parallel lists filled by loadDealStages and read by
     * buildDealStages.
     */
    private ArrayList<String> dealStageNameArray;
    private ArrayList<String> dealStageKeyArray;
    /**
     * Follow-up type names and codes, parallel lists filled by loadFollowUpTypes and read by
     * buildtypeOfFollowups.
     */
    private ArrayList<String> followupTypeNameArray;
    private ArrayList<String> followupTypeKeyArray;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_phone2;
    private TextView tv_email;
    private TextView tv_org;
    private TextView tv_deal_amount;
    private TextView tv_address;
    private TextView tv_deal_source;
    private TextView tv_deal_stage;
    private TextView tv_followup_type;
    private TextView tv_followup_person;
    private TextView tv_next_reminder;
    private TextView tv_labels;
    private TagsEditText tags;
    /**
     * Sent as "customerID" in the profile fetch, notes, deletion and every update, and passed to
     * the edit screen; set once in onCreateView from the saved customer.
     */
    private String customerId;
    /**
     * Read from preferences and compared with "Lost", "Won" and "Open" in onCreateView; also sent
     * with each note.
     */
    private String screenName;

    private List<NoteModel> notes;
    private TextView tv_deal_stage_change;
    private TextView tv_followup_person_change;
    private TextView tv_followup_type_change;
    private TextView tv_labels_change;
    private TextView tv_lead_owner;
    private TextView tv_deal_description;
    private TextView tv_website;
    private TextView tv_job_title;
    private String status;
    private TextView tvStatus;
    private TextView tvChange;
    private ImageView ivEdit;
    private ImageView ivDelete;

    /**
     * Profile map from the last successful fetch; null until the first response, and setData reads
     * only this.
     */
    private LinkedTreeMap<String, String> currentLead;

    public ProfileFragment() {
    }

    /**
     * Inflates and configures the layout before any data arrives; the profile itself is loaded in
     * onResume, which runs after this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Must run before setOnClickListeners below, which sets listeners on the fields this
        // fills; in the other order those calls would hit null fields.
        findViewsByIds();
        notes = new ArrayList<>();
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
        String cusGson = sharedPreferences.getString("CustomerInfo", null);
        Gson gson = new Gson();
        customerInfo = gson.fromJson(cusGson, CustomerInfo.class);
        screenName = getActivity().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE).getString("screenName", null);
        // customerInfo comes from the "CustomerInfo" JSON saved in the "MELDERIX" preferences; if
        // that key is absent, Gson returns null and this call throws.
        customerId = customerInfo.getCustomerID();
        // A missing "screenName" preference leaves screenName null, and the status then shows no
        // name.
        status = "Status: " + (screenName != null ? screenName.toUpperCase() : "");
        setOnClickListeners();
        // Lost and Won screens hide the stage, follow-up type, follow-up person and reminder rows
        // plus the status and label change links; the edit and delete icons stay.
        if (screenName != null && (screenName.equalsIgnoreCase("Lost") || screenName.equalsIgnoreCase("Won"))) {
            view.findViewById(R.id.ll_deal_stage).setVisibility(View.GONE);
            view.findViewById(R.id.ll_followup_type).setVisibility(View.GONE);
            view.findViewById(R.id.ll_followup_person).setVisibility(View.GONE);
            view.findViewById(R.id.ll_next_reminder).setVisibility(View.GONE);
            view.findViewById(R.id.tv_change).setVisibility(View.GONE);
            view.findViewById(R.id.tv_labels_change).setVisibility(View.GONE);
        } else if ("Open".equalsIgnoreCase(screenName)) {
            view.findViewById(R.id.ll_deal_stage).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_followup_type).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_followup_person).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_change).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_labels_change).setVisibility(View.VISIBLE);
        }

        ((TextView) view.findViewById(R.id.tv_status)).setText(status);

        ((TextView) view.findViewById(R.id.tv_next_reminder_change)).setOnClickListener(view -> {
            // Starts OpenActivityNew with no extras, so the customer is not passed to it.
            Intent intent = new Intent(getContext(), OpenActivityNew.class);
            getContext().startActivity(intent);
        });


        return view;
    }

    /**
     * Runs after onCreateView and again whenever the fragment returns to the foreground, so coming
     * back from a launched activity shows the server's current data.
     */
    @Override
    public void onResume() {
        super.onResume();
        getCustomerProfileInfo();
    }

    /**
     * Shows the blocking dialog first; each branch below dismisses it, on success, failure or no
     * connection.
     */
    private void getCustomerProfileInfo() {
        setProgressDialog();
        if (Utils.isInternetConnected(getContext())) {
            // A slow connection only warns; the request still goes out.
            if (!ConnectivityUtil.isConnectedFast(getActivity())) {
                Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }
            // Default parameters plus customerID are copied into a map for Retrofit; if two pairs
            // share a name, the later value wins.
            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
            nameValuePairs.add(new BasicNameValuePair("customerID", customerId));
            Map<String, String> params = new HashMap<>();
            for (NameValuePair pair : nameValuePairs) {
                params.put(pair.getName(), pair.getValue());
            }
            Call<HashMap<String, Object>> responseBodyCall = ApiClient.getRetrofitClient(getContext()).getCustomerProfileAPIJSON(params);
            // enqueue runs the request off the main thread and delivers these callbacks on the
            // main thread, so the views can be touched directly.
            responseBodyCall.enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                    // Dismissed before parsing so the dialog closes even if the parsing below
                    // throws.
                    pDialog.dismiss();
                    // body() is null for an unsuccessful HTTP status; the get below then throws
                    // and the catch shows the error toast.
                    HashMap<String, Object> responseBody = response.body();
                    try {
                        // Gson turns each JSON object into a LinkedTreeMap; the cast is unchecked,
                        // so the declared String values are not verified here.
                        LinkedTreeMap<String, String> customerProfile = (LinkedTreeMap<String, String>) responseBody.get("customerProfile");
                        System.out.println("CUSTOMER PROFILE RECEIVED IS--" + customerProfile.toString());
                        // Must be assigned before setData, which reads only currentLead.
                        currentLead = customerProfile;
                        setData();
                        // Each history entry becomes a NoteModel flagged as old, taking "notes"
                        // and "dateOfEntry"; missing keys give null text.
                        List<LinkedTreeMap<String, String>> notesOld = (List<LinkedTreeMap<String, String>>) responseBody.get("customerHistory");
                        // With no history, addNotesToLinearLayout is not called, so rows from an
                        // earlier load stay on screen.
                        if (notesOld != null && notesOld.size() > 0) {
                            List<NoteModel> noteModelList = new ArrayList<>();
                            for (LinkedTreeMap<String, String> treeMap : notesOld) {
                                NoteModel noteModel = new NoteModel();
                                noteModel.setNote(treeMap.get("notes"));
                                noteModel.setDate(treeMap.get("dateOfEntry"));
                                noteModel.setOldNote(true);
                                noteModelList.add(noteModel);
                            }
                            addNotesToLinearLayout(noteModelList);
                        }

                    } catch (Exception e) {
                        // Reached for any failure in the block, such as a missing key or a bad
                        // cast; views already filled by setData stay filled.
                        Log.d("ProfileFragment", "onResponse getCustomerProfileInfo: exception " + e.getMessage());
                        Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    // Called for transport or conversion failures such as a timeout or an
                    // unparseable body, not for HTTP error statuses.
                    pDialog.dismiss();
                    Log.d("ProfileFragment", "onFailure getCustomerProfileInfo: " + t.getMessage());
                    Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Without a connection no request is made; the dialog opened above is dismissed here.
            Utils.showNonetworkDialog(getContext());
            pDialog.dismiss();
        }
    }

    /**
     * The view fields used by setData and setOnClickListeners are filled here, so this needs the
     * inflated view.
     */
    private void findViewsByIds() {
        ivEdit = view.findViewById(R.id.iv_edit);
        ivDelete = view.findViewById(R.id.iv_delete);
        tvStatus = view.findViewById(R.id.tv_status);
        tvChange = view.findViewById(R.id.tv_change);
        tv_name = view.findViewById(R.id.tv_name);
        tv_phone = view.findViewById(R.id.tv_phone);
        tv_phone2 = view.findViewById(R.id.tv_phone2);
        tv_email = view.findViewById(R.id.tv_email);
        tv_org = view.findViewById(R.id.tv_org);
        tv_deal_amount = view.findViewById(R.id.tv_deal_amount);
        tv_address = view.findViewById(R.id.tv_address);
        tv_deal_source = view.findViewById(R.id.tv_deal_source);
        tv_deal_stage = view.findViewById(R.id.tv_deal_stage);
        tv_followup_type = view.findViewById(R.id.tv_followup_type);
        tv_followup_person = view.findViewById(R.id.tv_followup_person);
        tv_next_reminder = view.findViewById(R.id.tv_next_reminder);
        tv_labels = view.findViewById(R.id.tv_labels);
        tv_deal_stage_change = view.findViewById(R.id.tv_deal_stage_change);
        tv_followup_person_change = view.findViewById(R.id.tv_followup_person_change);
        tv_followup_type_change = view.findViewById(R.id.tv_followup_type_change);
        tv_labels_change = view.findViewById(R.id.tv_labels_change);
        tv_lead_owner = view.findViewById(R.id.tv_lead_owner);
        tv_deal_description = view.findViewById(R.id.tv_deal_description);
        tv_website = view.findViewById(R.id.tv_website);
        tv_job_title = view.findViewById(R.id.tv_job_title);
        tags = view.findViewById(R.id.tags);
    }

    /**
     * Copies profile values into the text views; a key absent from the map yields null, which a
     * TextView shows as empty text.
     */
    private void setData() {
        tv_name.setText(currentLead.get("customerName"));
        tv_phone.setText(currentLead.get("customerPhone1"));
        tv_phone2.setText(currentLead.get("customerPhone2"));
        tv_email.setText(currentLead.get("customerEmail"));
        tv_org.setText(currentLead.get("customerOrganization"));
        tv_deal_amount.setText(currentLead.get("dealAmount"));
        tv_address.setText(currentLead.get("address"));
        tv_deal_source.setText(currentLead.get("referredBy"));
        // screenName is null when the "screenName" preference is absent.
        if (screenName != null) {
            tv_deal_stage.setText(currentLead.get("subStatus"));
            tv_followup_type.setText(currentLead.get("followupType"));
            tv_followup_person.setText(currentLead.get("followupPerson"));
            tv_next_reminder.setText(currentLead.get("nextFollowupDateDisplay"));
        }
        tv_lead_owner.setText(currentLead.get("leadOwner"));
        tv_deal_description.setText(currentLead.get("dealDescription"));
        tv_website.setText(currentLead.get("website"));
        tv_job_title.setText(currentLead.get("jobTitle"));
        // Tags are comma-separated: "vip,repeat" becomes ["vip","repeat"]; spaces are kept, so
        // "vip, repeat" gives " repeat". A null or empty value leaves the tag view as it was, so
        // earlier tags remain after a reload.
        String labelss = currentLead.get("tags");
        if (labelss != null && labelss.length() > 0) {
            String[] labels = labelss.split(",");
            tags.setTags(labels);
        }
    }

    /**
     * Replaces pDialog with a new non-cancelable dialog, so the user cannot close it; whoever
     * calls this must dismiss it on every path.
     */
    private void setProgressDialog() {
        // Progress dialog
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();

    }

    /**
     * Clears the notes container and inflates one row per note in list order; old notes show text
     * and date, others show an input with an add button.
     */
    private void addNotesToLinearLayout(List<NoteModel> notes) {
        LinearLayout notesLl = view.findViewById(R.id.ll_notes);
        notesLl.removeAllViews();
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (NoteModel note : notes) {
            // With a null parent, layout parameters on the row's root are not applied when the row
            // is added below.
            View v = vi.inflate(R.layout.indi_note_item, null);
            if (note.isOldNote()) {
                v.findViewById(R.id.ll_old_note).setVisibility(View.VISIBLE);
                v.findViewById(R.id.ll_new_note).setVisibility(View.GONE);
                ((TextView) v.findViewById(R.id.tvNote)).setText(note.getNote());
                ((TextView) v.findViewById(R.id.tvDate)).setText(note.getDate());
            } else {
                v.findViewById(R.id.ll_old_note).setVisibility(View.GONE);
                v.findViewById(R.id.ll_new_note).setVisibility(View.VISIBLE);
                v.findViewById(R.id.btn_add_notes).setOnClickListener(v1 -> {
                    // Only zero-length text is rejected; whitespace-only text passes and is sent
                    // trimmed by sendNotes.
                    if (((EditText) v.findViewById(R.id.notes)).getText().toString().length() == 0) {
                        ((EditText) v.findViewById(R.id.notes)).setError(getString(R.string.invalid_note_error));
                        Utils.showToast(getContext(), getString(R.string.invalid_note_error));
                    } else {
                        sendNotes(((EditText) v.findViewById(R.id.notes)).getText().toString());
                    }
                });

                ((EditText) v.findViewById(R.id.notes)).addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void afterTextChanged(Editable s) {
                    }
                });

            }
            notesLl.addView(v);
        }
    }


    /**
     * Sends the trimmed note with customerID and screenName by GET; it shows a toast on the result
     * but does not re-fetch, so the note list changes only on the next resume.
     */
    private void sendNotes(String noteText) {
        List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
        nameValuePairs.add(new BasicNameValuePair("customerID", customerId));
        nameValuePairs.add(new BasicNameValuePair("notes", noteText.trim()));
        nameValuePairs.add(new BasicNameValuePair("screenName", screenName));
        if (Utils.isInternetConnected(getContext())) {
            new ApiSender(getContext(), (context, activity, response) -> {
                try {
                    JSONObject json = new JSONObject(response);
                    // The server's statusCode string must parse to 1 for success: "1" shows the
                    // success toast, "0" shows statusMessage.
                    if (Integer.parseInt(json.getString("statusCode")) == 1) {
                        Utils.showToast(context, "Successfully updated");
                    } else {
                        Utils.showToast(context, json.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showToast(context, getString(R.string.error));
                }
            }, nameValuePairs).execute(Config.AddNotes, "GET");
        } else {
            Utils.showNonetworkDialog(getContext());
        }

    }

    /**
     * Both the edit icon and the labels link open EditLeadWithSelectedFields with only the
     * customerId extra; the three pickers each start with a network load.
     */
    private void setOnClickListeners() {
        ivEdit.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), EditLeadWithSelectedFields.class);
            intent.putExtra("customerId", customerId);
            startActivity(intent);
        });
        ivDelete.setOnClickListener(view -> {
            // Passes the customer loaded from preferences, not currentLead.
            showDeleteAlert(customerInfo);
        });
        tvChange.setOnClickListener(view -> {
            showAlertForChange();
        });
        tv_deal_stage_change.setOnClickListener(view -> {
            loadDealStages();
        });
        tv_followup_person_change.setOnClickListener(view -> {
            loadFollowUpPersons();
        });
        tv_followup_type_change.setOnClickListener(view -> {
            loadFollowUpTypes();
        });
        tv_labels_change.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), EditLeadWithSelectedFields.class);
            intent.putExtra("customerId", customerId);
            startActivity(intent);
        });
    }

    /**
     * Offers Won or Lost; position 0 starts WonActivity and position 1 reaches the else branch,
     * since Cancel is a separate button rather than a list item.
     */
    private void showAlertForChange() {
        try {
            String[] items = new String[]{"Set to Won", "Set to Lost"};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Choose your option");
            builder.setItems(items, (dialogInterface, position) -> {
                if (position == 0) {
                    // The Intent uses the application context only to name the target; the start
                    // goes through the fragment's context.
                    Intent intent = new Intent(getContext().getApplicationContext(), WonActivity.class);


                    Bundle bundle = new Bundle();
                    Gson gson = new Gson();
                    // The customer travels as JSON under the "customerInfo" extra for the started
                    // activity to read.
                    String customerJsonString = gson.toJson(customerInfo);
                    bundle.putString("customerInfo", customerJsonString);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);

                } else {
                    Intent intent1 = new Intent(getContext().getApplicationContext(), LostActivity.class);
                    Bundle bundle = new Bundle();
                    Gson gson = new Gson();
                    String customerJsonString = gson.toJson(customerInfo);
                    bundle.putString("customerInfo", customerJsonString);
                    intent1.putExtras(bundle);
                    getContext().startActivity(intent1);

                }
                dialogInterface.dismiss();
            });
            builder.setNegativeButton("Cancel", (dialogInterface, i) -> dialogInterface.dismiss());
            AlertDialog dialog = builder.create();
            ListView listView = dialog.getListView();
            listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
            listView.setDividerHeight(1); // set height
            dialog.show();
        } catch (Exception e) {
            // Any failure building or showing the dialog is only printed, so nothing appears to
            // the user.
            e.printStackTrace();
        }
    }

    /**
     * Sends the customer ID by GET; on statusCode 1 it finishes the host activity, otherwise it
     * shows the server message, and a malformed response is only printed.
     */
    private void deleteCustomer(CustomerInfo customerInfo) {
        if (Utils.isInternetConnected(getContext())) {
            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
            nameValuePairs.add(new BasicNameValuePair("customerID", customerInfo.getCustomerID()));
            new ApiSender(getContext(), (context, activity, response) -> {
                try {
                    JSONObject json = new JSONObject(response);
                    if (Integer.parseInt(json.getString("statusCode")) == 1) {
                        Utils.showToast(context, "Successfully deleted");
                        getActivity().finish();
                    } else {
                        Utils.showToast(context, json.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, nameValuePairs).execute(Config.DeleteCustomer, "GET");
        } else {
            Utils.showNonetworkDialog(getContext());
        }
    }

    /**
     * OK runs deleteCustomer with the given customer; Cancel does nothing beyond the builder's
     * default dismiss.
     */
    private void showDeleteAlert(final CustomerInfo customerInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(Config.AppName);
        builder.setMessage("Are you sure you want to delete this?");
        builder.setPositiveButton("OK", (dialog, whichButton) -> {
            deleteCustomer(customerInfo);
        });
        builder.setNegativeButton("Cancel", (dialog, whichButton) -> {
            // Do nothing.
        });

        builder.show();
    }

    /**
     * Reads personsNameArray and personsKeyArray, so it must run after loadFollowUpPersons fills
     * them; calling it first would hit null lists.
     */
    public void buildFollowUpPersons() {
        persons = new String[personsNameArray.size()];
        // toArray into an array of exactly the list size fills and returns that same array.
        persons = personsNameArray.toArray(persons);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Followup Person");
        builder.setItems(persons, (dialog, item) -> {
            dialog.dismiss();

        });

        builder.setNegativeButton("Cancel", (dialog, i) -> dialog.dismiss());
        final AlertDialog dialog = builder.create();

        ListView listView = dialog.getListView();
        // Position i maps to personsKeyArray.get(i) because both lists were filled in the same
        // loop order; the key, not the display name, is sent.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            dialog.dismiss();
            updateFollowUpPerson(personsKeyArray.get(i));
        });
        listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
        listView.setDividerHeight(1); // set height
        dialog.show();
    }


    /**
     * Without a connection nothing happens at all, unlike the update methods, which show the
     * no-network dialog.
     */
    public void loadFollowUpPersons() {

        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
            new ApiSender(getActivity(), (context, activity, response) -> {
                try {
                    Log.d("responseCallback", "responseCallback: " + response);
                    JSONObject json = new JSONObject(response);
                    if (Integer.parseInt(json.getString("statusCode")) == 1) {
                        // Lists are created fresh on success, so a previous load's entries never
                        // carry over.
                        personsNameArray = new ArrayList<>();
                        personsKeyArray = new ArrayList<>();
                        // getJSONArray throws JSONException when the key is absent, which the
                        // catch below prints, so no picker opens in that case.
                        if (!(json.getJSONArray("followupPersons") == null)) {
                            JSONArray followupPersons = json.getJSONArray("followupPersons");
                            JSONObject j;
                            for (int k = 0; k < followupPersons.length(); k++) {
                                // Example: {"userDisplayName":"Agent One","followUpPerson":"17"}
                                // adds "Agent One" to the names and "17" to the keys at the same
                                // index.
                                j = followupPersons.getJSONObject(k);
                                personsNameArray.add(j.getString("userDisplayName"));
                                personsKeyArray.add(j.getString("followUpPerson"));
                            }
                        }
                        buildFollowUpPersons();
                    } else {
                        Utils.showToast(context, json.getString("statusMessage"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, nameValuePairs).execute(Config.GetFollowUpPersons, "GET");
        }
    }

    /**
     * Sends the chosen person key as followUpPerson; on statusCode 1 it re-fetches the whole
     * profile, which opens a new progress dialog and redraws the views.
     */
    private void updateFollowUpPerson(String key) {
        List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
        nameValuePairs.add(new BasicNameValuePair("customerID", customerId));
        nameValuePairs.add(new BasicNameValuePair("followUpPerson", key));
        if (Utils.isInternetConnected(getActivity())) {
            new ApiSender(getActivity(), (context, activity, response) -> {
                try {
                    JSONObject json = new JSONObject(response);
                    if (Integer.parseInt(json.getString("statusCode")) == 1) {
                        Utils.showToast(context, "Successfully updated");
                        getCustomerProfileInfo();
                    } else {
                        Utils.showToast(context, json.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, nameValuePairs).execute(Config.UpdateFollowupPerson, "GET");
        } else {
            Utils.showNonetworkDialog(getActivity());
        }

    }

    /**
     * Same flow as updateFollowUpPerson for the deal stage, sent as subStatusOfDeal.
     */
    private void updateDealStage(String key) {
        List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
        nameValuePairs.add(new BasicNameValuePair("customerID", customerId));
        nameValuePairs.add(new BasicNameValuePair("subStatusOfDeal", key));
        if (Utils.isInternetConnected(getActivity())) {
            new ApiSender(getActivity(), (context, activity, response) -> {
                try {
                    JSONObject json = new JSONObject(response);
                    if (Integer.parseInt(json.getString("statusCode")) == 1) {
                        Utils.showToast(context, "Successfully updated");
                        getCustomerProfileInfo();
                    } else {
                        Utils.showToast(context, json.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, nameValuePairs).execute(Config.UpdateDealStage, "GET");
        } else {
            Utils.showNonetworkDialog(getActivity());
        }
    }

    /**
     * Same flow as updateFollowUpPerson for the follow-up type, sent as typeOfFollowup.
     */
    private void updateFollowupType(String key) {
        List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
        nameValuePairs.add(new BasicNameValuePair("customerID", customerId));
        nameValuePairs.add(new BasicNameValuePair("typeOfFollowup", key));
        if (Utils.isInternetConnected(getActivity())) {
            new ApiSender(getActivity(), (context, activity, response) -> {
                try {
                    JSONObject json = new JSONObject(response);
                    if (Integer.parseInt(json.getString("statusCode")) == 1) {
                        Utils.showToast(context, "Successfully updated");
                        getCustomerProfileInfo();
                    } else {
                        Utils.showToast(context, json.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, nameValuePairs).execute(Config.UpdateFollowupType, "GET");
        } else {
            Utils.showNonetworkDialog(getActivity());
        }
    }

    /**
     * Fetches stages into parallel lists. Example:
     * {"statusCode":"1","subStages":[{"subStageName":"Demo","subStageCode":"D2"}]} gives names
     * ["Demo"] and keys ["D2"], and picking row 0 sends subStatusOfDeal=D2. Without a connection
     * it does nothing.
     */
    private void loadDealStages() {
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
            new ApiSender(getActivity(), (context, activity, response) -> {
                try {
                    JSONObject json = new JSONObject(response);
                    if (Integer.parseInt(json.getString("statusCode")) == 1) {
                        dealStageNameArray = new ArrayList<>();
                        dealStageKeyArray = new ArrayList<>();
                        if (!(json.getJSONArray("subStages") == null)) {
                            JSONArray subStages = json.getJSONArray("subStages");
                            JSONObject j;
                            for (int k = 0; k < subStages.length(); k++) {
                                j = subStages.getJSONObject(k);
                                dealStageNameArray.add(j.getString("subStageName"));
                                dealStageKeyArray.add(j.getString("subStageCode"));
                            }
                        }
                        buildDealStages();
                    } else {
                        Utils.showToast(context, json.getString("statusMessage"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, nameValuePairs).execute(Config.GetDealStages, "GET");
        }
    }

    /**
     * Relies on the lists loadDealStages just filled; choosing a row sends
     * dealStageKeyArray.get(item), and a list dialog built with setItems closes itself after a
     * choice.
     */
    private void buildDealStages() {
        String[] subStages = new String[dealStageNameArray.size()];
        subStages = dealStageNameArray.toArray(subStages);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose a Deal Stage");
        builder.setItems(subStages, (dialog, item) -> {
            updateDealStage(dealStageKeyArray.get(item));
        });
        builder.setNegativeButton("Cancel", (dialog, i) -> dialog.dismiss());
        AlertDialog alertDialog = builder.create();
        ListView listView = alertDialog.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
        listView.setDividerHeight(1); // set height
        alertDialog.show();
    }

    /**
     * Same picker pattern for follow-up types; the row index selects the code from
     * followupTypeKeyArray.
     */
    private void buildtypeOfFollowups() {
        String[] followupTypes = new String[followupTypeNameArray.size()];
        followupTypes = followupTypeNameArray.toArray(followupTypes);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Followup Type");
        builder.setItems(followupTypes, (dialog, item) -> {
            updateFollowupType(followupTypeKeyArray.get(item));
        });
        builder.setNegativeButton("Cancel", (dialog, i) -> dialog.dismiss());
        AlertDialog alertDialog = builder.create();

        ListView listView = alertDialog.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
        listView.setDividerHeight(1); // set height
        alertDialog.show();
    }

    /**
     * Reads "followupType" as the label and "followupTypeCode" as the key for each entry; a
     * missing array or key throws JSONException, which is only printed.
     */
    private void loadFollowUpTypes() {
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
            new ApiSender(getActivity(), (context, activity, response) -> {
                try {
                    JSONObject json = new JSONObject(response);
                    if (Integer.parseInt(json.getString("statusCode")) == 1) {
                        followupTypeNameArray = new ArrayList<>();
                        followupTypeKeyArray = new ArrayList<>();
                        if (!(json.getJSONArray("followupTypes") == null)) {
                            JSONArray followupTypes = json.getJSONArray("followupTypes");
                            JSONObject j;
                            for (int k = 0; k < followupTypes.length(); k++) {
                                j = followupTypes.getJSONObject(k);
                                followupTypeNameArray.add(j.getString("followupType"));
                                followupTypeKeyArray.add(j.getString("followupTypeCode"));
                            }
                        }
                        buildtypeOfFollowups();
                    } else {
                        Utils.showToast(context, json.getString("statusMessage"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, nameValuePairs).execute(Config.GetFollowupTypes, "GET");
        }
    }
}
