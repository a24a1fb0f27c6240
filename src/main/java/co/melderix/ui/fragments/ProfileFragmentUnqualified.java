/*
 * Displays one unqualified lead read from the server and lets the user open its edit screen or
 * delete it. onCreateView binds the views and takes the lead id from the CustomerInfo JSON in the
 * "MELDERIX" preferences. Every onResume requests the profile with the Retrofit client's
 * unqualified-lead call, keeps the returned "customerProfile" map in currentLead, and setData
 * copies its entries into the text views and tag fields. Deletion is confirmed in a dialog, sent
 * through ApiSender to the unqualified delete endpoint, and finishes the host activity when the
 * server reports success. No custom fields are loaded here.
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import co.melderix.R;
import co.melderix.models.CustomerInfo;
import co.melderix.services.ApiClient;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.EditLeadUnqualified;
import co.melderix.utils.Config;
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
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragmentUnqualified extends Fragment {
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

    private View view;
    /**
     * Replaced on every profile request. Callbacks dismiss whichever dialog the field holds when
     * they run.
     */
    private ProgressDialog pDialog;
    private CustomerInfo customerInfo;
    private String customerId;
    private String screenName;
    private String status;
    /**
     * Latest server profile map. It is null until the first response is handled.
     */
    private LinkedTreeMap<String, String> currentLead;

    public ProfileFragmentUnqualified() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViewsByIds reads this field, so it has to be assigned first.
        view = inflater.inflate(R.layout.fragment_profile_unqualified, container, false);
        findViewsByIds();
        customerInfo = new Gson().fromJson(getContext().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE)
                .getString("CustomerInfo", null), CustomerInfo.class);
        screenName = getActivity().getSharedPreferences("MELDERIX", Context.MODE_PRIVATE)
                .getString("screenName", null);
        // With no stored CustomerInfo, Gson yields null, and that null id is later sent as
        // customerID and passed to the edit screen.
        customerId = customerInfo != null ? customerInfo.getCustomerID() : null;
        System.out.println(" ***CUSTOMER ID IS ---" + customerId);
        // This throws if "screenName" is missing from the "MELDERIX" preferences. The caller has
        // to store it before showing this fragment.
        status = "Status: " + screenName.toUpperCase();
        FloatingActionButton floatingActionButton = view.findViewById(R.id.fab);
        FloatingActionButton fab_del = view.findViewById(R.id.fab_delete);
        // Only the id is passed. The edits show up here because onResume reloads the profile on
        // return.
        floatingActionButton.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), EditLeadUnqualified.class);
            intent.putExtra("customerId", customerId);
            startActivity(intent);
        });

        fab_del.setOnClickListener(v -> {
            showDeleteAlert(customerInfo);
        });

        return view;
    }

    /**
     * Deletion waits for OK. Cancel only closes the dialog, since its listener is empty.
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
     * Sends the default parameters plus customerID as a GET to the unqualified delete endpoint.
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
                    // Success is a statusCode string that parses to 1. Any other code shows the
                    // server's statusMessage.
                    if (Integer.parseInt(jobj.getString("statusCode")) == 1) {
                        Utils.showToast(context, "Successfully deleted");
                        getActivity().finish();
                    } else {
                        Utils.showToast(context, jobj.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed, with no message to the user.
                    e.printStackTrace();
                }
            }, params).execute(Config.DeleteCustomerUnqualified, "GET");
        } else {
            Utils.showNonetworkDialog(getContext());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads, so returning from the edit screen shows the saved values.
        getCustomerProfileInfo();
    }

    private void getCustomerProfileInfo() {
        // The dialog is shown before the connectivity check, so both the callbacks and the offline
        // branch must dismiss it.
        setProgressDialog();
        if (Utils.isInternetConnected(getContext())) {
            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("customerID", customerId));
            Map<String, String> paramMap = new HashMap<>();
            // Flattens the pairs into the map Retrofit expects. A repeated name keeps its last
            // value.
            for (NameValuePair nvp : params) {
                paramMap.put(nvp.getName(), nvp.getValue());
            }
            // The callbacks run on Android's main thread after the asynchronous request, so they
            // update the views directly.
            ApiClient.getRetrofitClient(getContext()).GetUnqualifiedLeadProfileAPIJSON(paramMap).enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                    pDialog.dismiss();
                    // This runs before the try block; a null body prints as "null" and then
                    // reaches the error toast below.
                    System.out.println(String.valueOf(response.body()));

                    HashMap<String, Object> rootMap = response.body();
                    try {
                        // Gson builds the nested profile object as a LinkedTreeMap. The String
                        // value type is not checked by the cast.
                        LinkedTreeMap<String, String> customerProfile = (LinkedTreeMap<String, String>) rootMap.get("customerProfile");
                        currentLead = customerProfile;
                        setData();
                    }
                    catch (Exception ex){

                        // Failures from the lookup or from setData are logged and shown as a
                        // generic error toast, and the old view contents remain.
                        Log.d("ProfileFragmentUnq", "onResponse getCustomerProfileInfo: exception "+ex.getMessage());
                        Toast.makeText(getContext(),getString(R.string.error),Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    pDialog.dismiss();
                    Log.d("ProfileFragmentUnq", "onFailure getCustomerProfileInfo: " + t.getMessage());
                    Toast.makeText(getContext(),getString(R.string.error),Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Utils.showNonetworkDialog(getContext());
            // No callback will fire, so the dialog shown at the start is closed here.
            pDialog.dismiss();
        }
    }

    /**
     * Fills the views from currentLead by fixed JSON keys. Unlike the profile fragment with custom
     * fields, it stops here.
     */
    private void setData() {
        actv_name.setText(currentLead.get("customerName"));
        // A missing key concatenates as "null". For example, countryCode1 "+91" with
        // customerPhone1 "98765" gives "+91 98765", while a missing code gives "null 98765".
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
        // With no tags value, the field keeps whatever it already shows. "x,y," splits into "x"
        // and "y", because trailing empty strings are dropped.
        if (tags != null && tags.length() > 0) {
            String[] tagsArray = tags.split(",");
            tags_edit_text.setTags(tagsArray);
        }
        actv_lead_interest.setText(currentLead.get("leadInterest"));
        actv_probability_of_closure.setText(currentLead.get("probabilityPercentage"));
        actv_expected_closure_date.setText(currentLead.get("expectedClosureDate"));
        String products = currentLead.get("products");
        // Same rule as tags: an empty or missing products value leaves the field as it was.
        if (products != null && products.length() > 0) {
            String[] productsArray = products.split(",");
            tags_products.setTags(productsArray);
        }
    }

    /**
     * Creates and shows a new non-cancelable dialog and stores it in pDialog. Any dialog the field
     * held before is not dismissed here.
     */
    private void setProgressDialog() {
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Loading...Please wait..");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Binds every view from the inflated root. It must run before setData can use them.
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
    }
}
