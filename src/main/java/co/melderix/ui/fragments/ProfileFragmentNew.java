/*
 * Loads one lead's profile from the server into a read-only form and offers edit and delete
 * actions. onCreateView binds the views and takes the lead id from the stored CustomerInfo. Each
 * onResume requests the profile through the Retrofit client, keeps the returned "customerProfile"
 * map in currentLead, and setData copies it into the views. setData ends by fetching the custom
 * field definitions through ApiSender, and each row's value is read from currentLead under that
 * field's number, so that request has to follow the profile load. Deleting goes through a
 * confirmation dialog and finishes the host activity when the server reports success.
 */
package co.melderix.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import co.melderix.R;
import co.melderix.models.CustomerInfo;
import co.melderix.services.ApiClient;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.EditLeadWithSelectedFields;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.Tags.TagsEditText;
import co.melderix.utils.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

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
 * Shows one lead's profile and deletes it. The lead comes from the "CustomerInfo" JSON stored in
 * the "MELDERIX" preferences. Fields are refilled from the server on every resume, so edits made
 * in the edit screen show up on return.
 */
public class ProfileFragmentNew extends Fragment {
    private AppCompatTextView actv_name;
    private AppCompatTextView actv_phone_primary;
    private AppCompatTextView actv_phone_secondary;
    private AppCompatTextView actv_email;
    private AppCompatTextView actv_org;
    private AppCompatTextView actv_job_title;
    private AppCompatTextView actv_address;
    private AppCompatTextView actv_website;
    private AppCompatTextView actv_lead_source;
    private TagsEditText tags_edit_text;
    private AppCompatTextView actv_lead_owner;
    private AppCompatTextView actv_deal_amount;
    private AppCompatTextView actv_deal_desc;
    private TagsEditText tags_products;
    private AppCompatTextView actv_lead_interest;
    private AppCompatTextView actv_probability_of_closure;
    private AppCompatTextView actv_expected_closure_date;
    /**
     * Holds one inflated row per custom field. It is emptied and refilled each time the custom
     * field request succeeds.
     */
    LinearLayout customFieldsLayout;

    private View view;
    /**
     * One field is shared by every profile request, and the callbacks dismiss whichever dialog it
     * holds when they run.
     */
    private ProgressDialog pDialog;
    private CustomerInfo customerInfo;
    /**
     * Read once in onCreateView. It is null when no CustomerInfo is stored, and that null is still
     * sent as the customerID parameter and as the edit screen extra.
     */
    private String customerId;
    private String screenName;
    private String status;
    /**
     * The latest profile map from the server, keyed by JSON field name. It is null until the first
     * successful response and is read both by setData and by the custom field rows.
     */
    private LinkedTreeMap<String, String> currentLead;

    public ProfileFragmentNew() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViewsByIds looks children up through the view field, so the field has to be set
        // before that call.
        view = inflater.inflate(R.layout.fragment_profile_new, container, false);
        findViewsByIds();
        // Gson returns null for a null JSON string, so a missing "CustomerInfo" entry leaves
        // customerInfo null, and customerId below becomes null too.
        customerInfo = new Gson().fromJson(getContext().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE)
                .getString("CustomerInfo", null), CustomerInfo.class);
        screenName = getActivity().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE)
                .getString("screenName", null);
        customerId = customerInfo != null ? customerInfo.getCustomerID() : null;
        status = "Status: " + screenName.toUpperCase();
        FloatingActionButton floatingActionButton = view.findViewById(R.id.fab);
        FloatingActionButton fab_del = view.findViewById(R.id.fab_delete);
        // The edit screen gets only the id. Its changes appear here because onResume reloads the
        // profile on return.
        floatingActionButton.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), EditLeadWithSelectedFields.class);
            intent.putExtra("customerId", customerId);
            startActivity(intent);
        });

        // Deletion uses the customerInfo read in onCreateView, not the latest server map.
        fab_del.setOnClickListener(v -> {
            showDeleteAlert(customerInfo);
        });

        return view;
    }

    /**
     * Nothing is sent until OK is pressed. The Cancel listener is empty because the dialog button
     * already dismisses the dialog.
     */
    private void showDeleteAlert(CustomerInfo customerInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(Config.AppName);
        builder.setMessage("Are you sure you want to delete this?");
        builder.setPositiveButton("OK", (dialog, id) -> deleteCustomer(customerInfo));
        builder.setNegativeButton("Cancel", (dialog, id) -> {
        });
        builder.show();
    }

    /**
     * Sends the lead's customerID with the default parameters to the delete endpoint as a GET.
     * When offline it only shows the no-network dialog.
     */
    private void deleteCustomer(CustomerInfo customerInfo) {
        if (Utils.isInternetConnected(getContext())) {
            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("customerID", customerInfo.getCustomerID()));
            new ApiSender(getContext(), (context, activity, response) -> {
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(response);
                    // statusCode arrives as a string and only the value 1 counts as success. Any
                    // other code shows the server's statusMessage instead.
                    if (Integer.parseInt(jobj.getString("statusCode")) == 1) {
                        Utils.showToast(context, "Successfully deleted");
                        // Closes the host activity, since the lead on screen no longer exists on
                        // the server.
                        getActivity().finish();
                    } else {
                        Utils.showToast(context, jobj.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed, and the user sees no message.
                    e.printStackTrace();
                }
            }, params).execute(Config.DeleteCustomer, "GET");
        } else {
            Utils.showNonetworkDialog(getContext());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreateView, so the views are
        // filled only by this request.
        getCustomerProfileInfo();
    }

    private void getCustomerProfileInfo() {
        // The dialog is shown before the connectivity check, so the offline branch below has to
        // dismiss it as well.
        setProgressDialog();
        if (Utils.isInternetConnected(getContext())) {
            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("customerID", customerId));
            Map<String, String> paramMap = new HashMap<>();
            // Retrofit takes a map, so the pair list is flattened. If two pairs share a name, the
            // later value replaces the earlier one.
            for (NameValuePair nvp : params) {
                paramMap.put(nvp.getName(), nvp.getValue());
            }
            // enqueue runs the request off the main thread and delivers the callbacks on Android's
            // main thread, so they can touch the views directly.
            ApiClient.getRetrofitClient(getContext()).getCustomerProfileAPIJSON(paramMap).enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                    pDialog.dismiss();
                    HashMap<String, Object> rootMap = response.body();
                    try {
                        // Gson reads a nested JSON object into a LinkedTreeMap when the target is
                        // Object. The cast to String values is not checked, and a null body or
                        // missing key fails inside this try.
                        LinkedTreeMap<String, String> customerProfile = (LinkedTreeMap<String, String>) rootMap.get("customerProfile");
                        currentLead = customerProfile;
                        setData();
                    }
                    catch (Exception ex){

                        // Any exception from the lookup or from setData ends here. The error is
                        // logged, a generic error toast is shown, and the previous view contents
                        // stay as they were.
                        Log.d("ProfileFragmentNew", "onResponse getCustomerProfileInfo: exception "+ex.getMessage());
                        Toast.makeText(getContext(),getString(R.string.error),Toast.LENGTH_SHORT).show();
                    }


                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    pDialog.dismiss();
                    Log.d("ProfileFragmentNew", "onFailure getCustomerProfileInfo: " + t.getMessage());
                    Toast.makeText(getContext(),getString(R.string.error),Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Utils.showNonetworkDialog(getContext());
            // Dismisses the dialog shown at the start, because no callback will run.
            pDialog.dismiss();
        }
    }

    /**
     * Copies the profile map into the views by fixed JSON keys. It then starts the custom field
     * request, which depends on currentLead being set.
     */
    private void setData() {
        actv_name.setText(currentLead.get("customerName"));
        // String concatenation turns a missing key into "null". For example, countryCode1 "+1" and
        // customerPhone1 "5550100" give "+1 5550100", but a missing code gives "null 5550100".
        String ph1 = currentLead.get("countryCode1") + " " + currentLead.get("customerPhone1");
        actv_phone_primary.setText(ph1);
        String ph2 = currentLead.get("countryCode2") + " " + currentLead.get("customerPhone2");
        actv_phone_secondary.setText(ph2);
        actv_email.setText(currentLead.get("customerEmail"));
        actv_org.setText(currentLead.get("customerOrganization"));
        actv_deal_amount.setText(currentLead.get("dealAmount"));
        actv_address.setText(currentLead.get("address"));
        actv_lead_source.setText(currentLead.get("referredBy"));
        actv_lead_owner.setText(currentLead.get("followupPerson"));
        actv_deal_desc.setText(currentLead.get("dealDescription"));
        actv_website.setText(currentLead.get("website"));
        actv_job_title.setText(currentLead.get("jobTitle"));
        String tags = currentLead.get("tags");
        // Tags are applied only when present. An empty or missing value clears the field.
        if (tags != null && tags.length() > 0) {
            // Splits on commas only, keeping spaces. "a, b," gives "a" and " b", because split
            // drops trailing empty strings.
            String[] tagsArray = tags.split(",");
            tags_edit_text.setTags(tagsArray);
        } else {
            tags_edit_text.setTags(new String[0]);
        }
        actv_lead_interest.setText(currentLead.get("leadInterest"));
        actv_probability_of_closure.setText(currentLead.get("probabilityPercentage"));
        actv_expected_closure_date.setText(currentLead.get("expectedClosureDate"));
        String products = currentLead.get("products");
        // Products follow the same rule as tags. An empty or missing value clears the field, so a
        // lead that lost its products shows none after a refresh.
        if (products != null && products.length() > 0) {
            String[] productsArray = products.split(",");
            tags_products.setTags(productsArray);
        } else {
            tags_products.setTags(new String[0]);
        }
        // This has to run after currentLead is assigned, because each custom field row reads its
        // value from it.
        doApiCallForCustomFields();
    }

    /**
     * Dismisses any earlier dialog still showing before creating a new one, so repeated resumes
     * leave only the newest dialog on screen.
     */
    private void setProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Loading...Please wait..");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Binds the views from the inflated root. It must run after view is assigned and before any
     * setData call.
     */
    private void findViewsByIds() {
        actv_name = view.findViewById(R.id.actv_name);
        actv_phone_primary = view.findViewById(R.id.actv_phone_primary);
        actv_phone_secondary = view.findViewById(R.id.actv_phone_secondary);
        actv_email = view.findViewById(R.id.actv_email);
        actv_org = view.findViewById(R.id.actv_org);
        actv_job_title = view.findViewById(R.id.actv_job_title);
        actv_address = view.findViewById(R.id.actv_address);
        actv_website = view.findViewById(R.id.actv_website);
        actv_lead_source = view.findViewById(R.id.actv_lead_source);
        tags_edit_text = view.findViewById(R.id.tags_edit_text);
        actv_lead_owner = view.findViewById(R.id.actv_lead_owner);
        actv_deal_amount = view.findViewById(R.id.actv_deal_amount);
        actv_deal_desc = view.findViewById(R.id.actv_deal_descr);
        tags_products = view.findViewById(R.id.tags_products);
        actv_lead_interest = view.findViewById(R.id.actv_lead_interest);
        actv_probability_of_closure = view.findViewById(R.id.actv_probability_of_closure);
        actv_expected_closure_date = view.findViewById(R.id.actv_expected_closure_date);
        customFieldsLayout = view.findViewById(R.id.ll_custom_fields_layout_profile);

    }

    /**
     * Fetches the custom field definitions and adds one label and value row per definition to
     * customFieldsLayout.
     */
    private void doApiCallForCustomFields() {
        System.out.println("INSIDE CUSTOM FIELDS ADD.... ");
        if (Utils.isInternetConnected(getContext())) {
            // A slow connection only triggers a warning bar. The request is still sent.
            boolean gStatus = ConnectivityUtil.isConnectedFast(getContext());
            if (!gStatus) {
                Utils.showCookieBar(getActivity(), "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }
            // Only the default parameters are sent, so the definitions do not depend on the lead,
            // and the values come from currentLead.
            List<NameValuePair> params = Utils.getDefaultParams();
            new ApiSender(getContext(), (context, activity, response) -> {
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(response);
                    Log.e("RESPONSE", response);
                    if (Integer.parseInt(jobj.getString("statusCode")) == 1) {
                        // Old rows are cleared when the response arrives, so calling this again on
                        // each resume does not add duplicate rows.
                        customFieldsLayout.removeAllViews();
                        // getJSONArray throws JSONException when the key is missing or is not an
                        // array. That case ends in the catch below, after the rows were already
                        // cleared.
                        if (jobj.getJSONArray("customFields") != null) {
                            JSONArray customFieldsArray = jobj.getJSONArray("customFields");
                            for (int i = 0; i < customFieldsArray.length(); i++) {
                                JSONObject customFieldObject = customFieldsArray.getJSONObject(i);
                                customFieldObject.getString("fieldOrder");
                                // getString throws when a key is absent, which stops the loop for
                                // all later definitions and leaves only the rows added so far.
                                String fNum = customFieldObject.getString("fieldNumber");
                                String fLabel = customFieldObject.getString("fieldLabel");
                                customFieldObject.getString("fieldDataType");

                                LinearLayout ll = new LinearLayout(getContext());
                                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                ll.setLayoutParams(layoutParams);
                                ll.setOrientation(LinearLayout.HORIZONTAL);
                                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                View rootView = inflater.inflate(R.layout.custom_field_profile_item, null);
                                AppCompatTextView label =  rootView.findViewById(R.id.custom_field_label);
                                AppCompatTextView value =  rootView.findViewById(R.id.custom_field_value);
                                label.setText(fLabel);
                                // The value is looked up in the profile map under the field
                                // number. A lead without that key gets null, which the TextView
                                // shows as empty text.
                                value.setText(currentLead.get(fNum));
                                customFieldsLayout.addView(rootView);
                            }
                        }
                    } else {
                        Utils.showToast(context, jobj.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, params).execute(Config.GetCustomFields, "GET");
        } else {
            // Offline, the custom rows from the last successful load stay on screen.
            Utils.showNonetworkDialog(getContext());
        }
    }
}
