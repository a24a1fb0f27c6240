/*
 * Shows one lead's profile and offers ways to act on it. On every resume it re-reads the
 * "customerInfo" JSON extra to get customerID, fetches the profile through Retrofit and fills the
 * text and tag views from the returned "customerProfile" map. Two floating buttons either open the
 * edit screen for that ID or, after a confirm dialog, delete the lead through ApiSender and close.
 * Email, text and WhatsApp paths either send directly or launch TemplateListActivity for a result.
 * The chosen channel and row wait in fields between chooseTemplate and onActivityResult, because
 * the result intent carries only the template JSON.
 */
package co.melderix.ui.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.models.CustomerInfo;
import co.melderix.models.EmailTemplateModel;
import co.melderix.models.WhatsappTemplateModel;
import co.melderix.services.ApiClient;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.Email;
import co.melderix.utils.Tags.TagsEditText;
import co.melderix.utils.Utils;
import co.melderix.utils.ValidatePhoneNumber;
import co.melderix.utils.Whatsapp;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeadProfileNew extends AppCompatActivity {
    /**
     * Request code that ties the launch in chooseTemplate to its result in onActivityResult;
     * results carrying any other code are ignored there.
     */
    private static final int FETCH_EMAIL_TEMPLATE_REQUEST_CODE = 232;




    private String customerId;
    /**
     * Parsed form of the "customerInfo" extra; checkForCustomerInfo replaces it on each call when
     * the extra is present.
     */
    private JSONObject userInfo;
    /**
     * customerID comes from the extra's "customerID" value and feeds the edit, delete and profile
     * calls. When the extra is absent it keeps its previous value, which is null on first launch.
     * status is screenName upper-cased after a prefix, giving "Status: LEAD PROFILE".
     */
    private String customerID, screenName, status;
    /**
     * Replaced by each profile fetch and dismissed by that fetch's callbacks or by onDestroy.
     */
    private ProgressDialog pDialog;


    /**
     * Channel saved by chooseTemplate ("email", "text" or "whatsapp") and read back in
     * onActivityResult to decide what the returned template is used for.
     */
    private String type;
    /**
     * Customer row saved together with type so the template result can be sent to the same person.
     */
    private CustomerInfo selectedRow;
    /**
     * Last profile returned by the server; setData reads each displayed value from it by key.
     */
    private LinkedTreeMap<String, String> currentLead;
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

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_profile);
        Toolbar toolbar = findViewById(R.id.toolbarz);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(v -> finish());
        // Views must be bound before any profile response can reach setData, which writes into
        // these fields.
        findViewsByIds();

        // Sets customerID before the buttons can be pressed; the listeners read the field at click
        // time, so they see whatever onResume loaded last.
        checkForCustomerInfo();
        screenName ="Lead Profile";
        status = "Status: " + screenName.toUpperCase();
        FloatingActionButton fab = findViewById(R.id.fabz);
        FloatingActionButton fab_delete = findViewById(R.id.fab_deletez);
        fab.setOnClickListener(v -> {
            // The edit screen receives only the ID. When it closes, onResume refetches the
            // profile, so saved edits show up here.
            Intent i = new Intent(getApplicationContext(), EditLeadWithSelectedFields.class);
            i.putExtra("customerId", customerID);
            startActivity(i);
        });

        // Deleting waits for the user to confirm in a dialog.
        fab_delete.setOnClickListener(v -> showDeleteAlert(customerID));


    }

    /**
     * Parses the "customerInfo" extra as JSON and takes its "customerID" value as a string. With
     * no extra it only prints and leaves both fields as they were. Malformed JSON, or a JSON
     * object without "customerID", raises JSONException, which is caught and logged, so customerID
     * keeps its earlier value.
     */
    public void checkForCustomerInfo() {
        try {
            Bundle bundle = getIntent().getExtras();
            if ((bundle != null) && (bundle.containsKey("customerInfo"))) {
                String customerInfo = bundle.getString("customerInfo");
                Log.e("Customer INfo : ", customerInfo);
                userInfo = new JSONObject(customerInfo);
                customerID = userInfo.get("customerID").toString();
            } else {
                System.out.println("For new customer data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * OK passes the given ID to deleteCustomer. Cancel does nothing beyond closing the dialog.
     */
    private void showDeleteAlert(String customerId){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(Config.AppName);
        alertDialog.setMessage("Are you sure you want to delete this?");
        alertDialog.setPositiveButton("OK",
                (dialog, which) -> deleteCustomer(customerId));
        alertDialog.setNegativeButton("Cancel",
                (dialog, which) -> {
                });
        alertDialog.show();
    }

    /**
     * Does nothing when offline, with no message to the user. It sends the default params plus
     * customerID to Config.DeleteCustomer as a GET. A "statusCode" of "1" toasts success and
     * finishes the activity; any other number shows the server's "statusMessage". A response that
     * is not JSON, or that lacks either key, ends in the catch with an "UNABLE TO DELETE" toast.
     */
    private void deleteCustomer(String customerId){
        if (Utils.isInternetConnected(LeadProfileNew.this)) {
            List<NameValuePair> formParams = Utils.getDefaultParams();
            formParams.add(new BasicNameValuePair("customerID", customerId));
            new ApiSender(LeadProfileNew.this, (context, activity, response) -> {
                try {
                    JSONObject json = new JSONObject(response);
                    if (Integer.parseInt(json.getString("statusCode")) == 1) {
                        Utils.showToast(context, "Successfully deleted");
                        finish();
                    } else {
                        Utils.showToast(context, json.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    Toast.makeText(context, "UNABLE TO DELETE" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }, formParams).execute(Config.DeleteCustomer, "GET");
        }
    }

    /**
     * Runs after onCreate and again on every return to this screen, for example from the edit
     * screen. The ID is re-read before the fetch so the request always uses the current extra.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkForCustomerInfo();
        getCustomerProfileInfo();

    }

    /**
     * Does nothing offline. The default params plus customerID are flattened into a map; a
     * repeated name keeps its last value, as with any HashMap put. The progress dialog is shown
     * before the call is enqueued, and each callback dismisses it.
     */
    private void getCustomerProfileInfo() {
        if (Utils.isInternetConnected(getApplicationContext())) {
            setProgressDialog();

            List<NameValuePair> formParams = Utils.getDefaultParams();
            formParams.add(new BasicNameValuePair("customerID", customerID));
            Map<String, String> authtokens = new HashMap<>();
            for (NameValuePair nameValuePair : formParams) {
                authtokens.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            ApiClient.getRetrofitClient(getApplicationContext()).getCustomerProfileAPIJSON(authtokens)
                    .enqueue(new Callback<HashMap<String, Object>>() {
                        @Override
                        public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {

                            // Dismissed first so the dialog closes even when reading the body
                            // fails below.
                            pDialog.dismiss();
                            HashMap<String, Object> apiResponse = response.body();
                            System.out.println("HELLLOOO----" + response.body());
                            try {
                                // The cast is unchecked. A null body, a missing "customerProfile"
                                // entry, or a value that is not a string when setData reads it all
                                // throw inside this try. The catch then shows an error toast
                                // instead of filling the views.
                                LinkedTreeMap<String, String> result = (LinkedTreeMap<String, String>) apiResponse.get("customerProfile");
                                currentLead = result;
                                System.out.println("CURRENT LEAD DATA ---" + currentLead);
                                setData();
                            } catch (Exception e) {
                                Log.d("jkhgjhkjhj9888", "onResponse getCustomerProfileInfo: exception " + e.getMessage());
                                Toast.makeText(getApplicationContext(), getString(R.string.error) + e.getMessage()+"2222222", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                            pDialog.dismiss();
                            Log.d("Lessffygjhg", "onFailure getCustomerProfileInfo: " + t.getMessage());
                            Toast.makeText(getApplicationContext(), getString(R.string.error) + t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    private void setData() {
        actv_name.setText(currentLead.get("customerName"));
        // Country code and number are joined with one space: "+91" and "98765" give "+91 98765".
        String phone_primary = currentLead.get("countryCode1") + " " + currentLead.get("customerPhone1");
        actv_phone_primary.setText(phone_primary);
        String phone_secondary = currentLead.get("countryCode2") + " " + currentLead.get("customerPhone2");
        actv_phone_secondary.setText(phone_secondary);
        actv_email.setText(currentLead.get("customerEmail"));
        actv_org.setText(currentLead.get("customerOrganization"));
        actv_deal_amount.setText(currentLead.get("dealAmount"));
        actv_address.setText(currentLead.get("address"));
        actv_lead_source.setText(currentLead.get("referredBy"));
        actv_lead_owner.setText(currentLead.get("followupPerson"));
        actv_deal_desc.setText(currentLead.get("dealDescription"));
        actv_website.setText(currentLead.get("website"));
        actv_job_title.setText(currentLead.get("jobTitle"));
        String tagsString = currentLead.get("tags");
        // Tags are comma-separated; "a,b" gives ["a","b"] with no trimming. An empty or missing
        // value clears the previous tags.
        if (tagsString !=null && tagsString.length() > 0) {
                String[] ls = tagsString.split(",");
            tags_edit_text.setTags(ls);
        } else {
            tags_edit_text.setTags(new String[0]);
        }

        actv_lead_interest.setText(currentLead.get("leadInterest"));
        actv_probability_of_closure.setText(currentLead.get("probabilityPercentage"));
        actv_expected_closure_date.setText(currentLead.get("expectedClosureDate"));
        String products = currentLead.get("products");
        // Products follow the same comma rule as tags: "x,y" fills two chips, and an empty or
        // missing value clears them.
        if (products !=null && products.length() > 0) {
                String[] ls = products.split(",");
                tags_products.setTags(ls);
        } else {
            tags_products.setTags(new String[0]);
        }
    }


    /**
     * Any dialog still showing is dismissed before the field is replaced, so a second fetch cannot
     * strand the first dialog on screen. Non-cancelable: only a callback or onDestroy closes it.
     */
    private void setProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...Please wait..");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps a pending fetch's dialog from outliving the
        // activity window.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Must run after setContentView, because findViewById searches the layout currently set.
     */
    private void findViewsByIds(){
        actv_name = findViewById(R.id.actv_namez);
        actv_phone_primary = findViewById(R.id.actv_phone_primaryz);
        actv_phone_secondary = findViewById(R.id.actv_phone_secondaryz);
        actv_email = findViewById(R.id.actv_emailz);
        actv_org = findViewById(R.id.actv_orgz);
        actv_job_title = findViewById(R.id.actv_job_titlez);
        actv_address = findViewById(R.id.actv_addressz);
        actv_website = findViewById(R.id.actv_websitez);
        actv_lead_source = findViewById(R.id.actv_lead_sourcez);
        tags_edit_text = findViewById(R.id.tags_edit_textz);
        actv_lead_owner = findViewById(R.id.actv_lead_ownerz);
        actv_deal_amount = findViewById(R.id.actv_deal_amountz);
        actv_deal_desc = findViewById(R.id.actv_deal_descrz);
        tags_products = findViewById(R.id.tags_productsz);
        actv_lead_interest = findViewById(R.id.actv_lead_interestz);
        actv_probability_of_closure = findViewById(R.id.actv_probability_of_closurez);
        actv_expected_closure_date = findViewById(R.id.actv_expected_closure_datez);

    }
    /**
     * For email with a null or empty address, the no-email dialog opens instead of the menu.
     * Otherwise a two-item list appears. Index 0 opens the template picker. Index 1 sends at once:
     * WhatsApp with "Hello", text through MessageActivity, and any other type as an email with
     * subject "Hello there !!" and an empty body.
     */
    private void showAlertForTemplate(CustomerInfo selectedRow , String type) {

        if(type.equals("email") && (selectedRow.getCustomerEmail() == null || selectedRow.getCustomerEmail().isEmpty())){
            showNoEmailAlertDialog();
        }else {
            String[] arr = {"Choose from template", "Proceed without template"};
            // Built on the activity context.
            AlertDialog.Builder aBuilder = new AlertDialog.Builder(LeadProfileNew.this);
            aBuilder.setItems(arr,
                    (dialog, which) -> {
                        switch (which) {
                            case 0:
                                chooseTemplate(selectedRow, type);
                                break;
                            case 1:
                                if (type.equals("whatsapp")) {
                                    selectedRow.getCountryCode1();
                                    // A first number that does not start with "+" asks the user
                                    // before opening WhatsApp with the same greeting.
                                    if (!containsCountryCode(selectedRow.getCustomerPhone1())) {
                                        showCountryCodeMissingAlert(selectedRow, "Hello");
                                    } else {
                                        openWhatsapp(selectedRow, "Hello");
                                    }
                                } else if (type.equals("text")) {
                                    sendMessage(selectedRow);
                                } else {
                                    try {
                                        // Only the empty string matters here, since a null or
                                        // empty address for email was already caught before the
                                        // menu opened.
                                        if ("".equalsIgnoreCase(selectedRow.getCustomerEmail())) {
                                            showNoEmailAlertDialog();
                                        } else {
                                            new Email().send(getApplicationContext(), selectedRow.getCustomerEmail(),"Hello there !!","");
                                        }
                                    } catch (ActivityNotFoundException anf) {
                                        // Thrown when no installed app can handle the mail intent
                                        // that Email.send starts.
                                        Toast.makeText(getApplicationContext(), "Please enable the permission to mail., Activity not found!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    });
            aBuilder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
            final AlertDialog templateDialog = aBuilder.create();
            // The list view exists only after create(). It gets a one-pixel gray divider between
            // the two choices before the dialog is shown.
            ListView list = templateDialog.getListView();
            ColorDrawable divider = new ColorDrawable(Color.GRAY);
            list.setDivider(divider);
            list.setDividerHeight(1);
            templateDialog.show();
        }
    }

    /**
     * Surrounding spaces are ignored: " +44 20" gives true, "020 7946" gives false, and null gives
     * false.
     */
    private boolean containsCountryCode(String phoneNumber) {
        if(phoneNumber != null) {
            String trimmed = phoneNumber.trim();
            return trimmed.startsWith("+");

        }
        return false;
    }

    /**
     * ValidatePhoneNumber splits the stored number into a country code and a local number. When no
     * code comes back, the SIM-based code fills in. Both go with the message and an ACTION_VIEW
     * intent to Whatsapp.handleWhatsapp.
     */
    private void openWhatsapp(CustomerInfo selectedRow, String message) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        String customerPhone = selectedRow.getCustomerPhone1();
        ValidatePhoneNumber validatePhoneNumber = new ValidatePhoneNumber(getApplicationContext());
        ValidatePhoneNumber.PhoneNumber phoneNumber1 = validatePhoneNumber.validate(customerPhone);
        String code = phoneNumber1.countryCode;
        if(code == null || code.isEmpty()){
            code = GetCountryCallingCode(getApplicationContext());
        }
        new Whatsapp().handleWhatsapp(getApplicationContext(), intent, code, phoneNumber1.phoneNumber, message);
    }

    /**
     * Reads the SIM country ISO in upper case and scans the CountryCodes array resource. Each
     * entry is split on commas; its second part, trimmed, is compared with the ISO, and its first
     * part is returned. The first match wins. No match, or an empty SIM ISO that matches nothing,
     * returns "". For a SIM ISO of "gb", the comparison is made against "GB".
     */
    public String GetCountryCallingCode(Context context) {
        String CountryID = "";
        String CountryCode = "";
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        CountryID = manager.getSimCountryIso().toUpperCase();
        String[] countryCodes = context.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < countryCodes.length; i++) {
            String[] parts = countryCodes[i].split(",");
            if (parts[1].trim().equals(CountryID.trim())) {
                CountryCode = parts[0];
                break;
            }
        }
        return CountryCode;
    }
    /**
     * Continue still opens WhatsApp with the same message, so a missing "+" is only a warning;
     * openWhatsapp's SIM fallback then supplies a code. The window background is made transparent
     * so the inflated layout's own background is what shows.
     */
    private void showCountryCodeMissingAlert(CustomerInfo selectedRow, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_country_code_not_found, null);
        builder.setView(view);
        AppCompatTextView cont_button = view.findViewById(R.id.actv_continue);
        AppCompatTextView cancel_button = view.findViewById(R.id.actv_cancel);
        final AlertDialog d = builder.create();
        cancel_button.setOnClickListener(v -> d.dismiss());
        cont_button.setOnClickListener(v -> {
            openWhatsapp(selectedRow, message);
            d.dismiss();
        });
        Window window = d.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        d.show();
    }
    /**
     * Flattens the default params into a map and then sets customerID, overwriting any default of
     * that name. It enqueues a timeline logger call. The response is ignored, failure shows a
     * generic error toast, and nothing is sent when offline.
     */
    private void callEmailLogApi(String customerID) {
        if (Utils.isInternetConnected(getApplicationContext())) {
            List<NameValuePair> formParams = Utils.getDefaultParams();
            Map<String, String> authtokens = new HashMap<>();
            for (NameValuePair nameValuePair : formParams) {
                authtokens.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            authtokens.put("customerID", customerID);
            ApiClient.getRetrofitClient(getApplicationContext()).timelineWhatsappLoggerAPIJSON(authtokens)
                    .enqueue(new Callback<HashMap<String, Object>>() {
                        @Override
                        public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {

                        }

                        @Override
                        public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Builds the same map as callEmailLogApi, with customerID set last, and posts it through the
     * WhatsApp timeline logger. Only failure is reported, as a generic toast; nothing is sent when
     * offline.
     */
    private void callWhatsappLogApi(String customerID) {
        if (Utils.isInternetConnected(getApplicationContext())) {
            List<NameValuePair> formParams = Utils.getDefaultParams();
            Map<String, String> authtokens = new HashMap<>();
            for (NameValuePair nameValuePair : formParams) {
                authtokens.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            authtokens.put("customerID", customerID);
            ApiClient.getRetrofitClient(getApplicationContext()).timelineWhatsappLoggerAPIJSON(authtokens)
                    .enqueue(new Callback<HashMap<String, Object>>() {
                        @Override
                        public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {

                        }

                        @Override
                        public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
    /**
     * Same map and error handling as the other log methods, sent to the call timeline logger.
     */
    private void callLogApi(String customerID) {
        if (Utils.isInternetConnected(getApplicationContext())) {
            List<NameValuePair> formParams = Utils.getDefaultParams();
            Map<String, String> authtokens = new HashMap<>();
            for (NameValuePair nameValuePair : formParams) {
                authtokens.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            authtokens.put("customerID", customerID);
            ApiClient.getRetrofitClient(getApplicationContext()).timelineCallLoggerAPIJSON(authtokens)
                    .enqueue(new Callback<HashMap<String, Object>>() {
                        @Override
                        public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                        }

                        @Override
                        public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
    /**
     * Inflated warning with its own close icon wired to dismiss. The transparent window background
     * lets the layout's own background show.
     */
    private void showNoEmailAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_email_not_found, null);
        builder.setView(view);
        ImageView img_close = view.findViewById(R.id.iv_close);
        final AlertDialog d = builder.create();
        img_close.setOnClickListener(v -> d.dismiss());
        Window window = d.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        d.show();
    }

    /**
     * Saves type and row to fields, because the picker's result arrives later in onActivityResult
     * without them. type becomes the "TEMPLATE_TYPE" extra; a null or unknown type sends no such
     * extra. The picker also gets a flag that it was opened from another screen and the row's
     * customer ID.
     */
    public void chooseTemplate(CustomerInfo selectedRow, String type) {
        this.type = type;
        this.selectedRow = selectedRow;
        Intent i = new Intent(this, TemplateListActivity.class);
        if (type != null) {
            switch (type) {
                case "email":
                    i.putExtra("TEMPLATE_TYPE", "TEMPLATE_EMAIL");
                    break;
                case "text":
                    i.putExtra("TEMPLATE_TYPE", "TEMPLATE_TEXT");
                    break;
                case "whatsapp":
                    i.putExtra("TEMPLATE_TYPE", "TEMPLATE_WHATSAPP");
                    break;
            }
        }
        i.putExtra("isCalledFromOtherPage", true);
        i.putExtra("customerID", selectedRow.getCustomerID());
        startActivityForResult(i, FETCH_EMAIL_TEMPLATE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  // Call Back method  to get the Message form other Activity
        super.onActivityResult(requestCode, resultCode, data);

        // check if the request code is the one passed to the template list
        if (requestCode == FETCH_EMAIL_TEMPLATE_REQUEST_CODE) {
            // Cancelled picks are ignored. The "TEMPLATE_OBJECT" extra is template JSON, and how
            // it is used depends on the saved type.
            if (resultCode == RESULT_OK) {
                String emailTemplateString = data.getStringExtra("TEMPLATE_OBJECT");
                Gson gson = new Gson();
                if (type != null) {
                    switch (type) {
                        case "email":
                            // Email templates are parsed into EmailTemplateModel and sent straight
                            // to the saved row's address.
                            EmailTemplateModel emailTemplateModel = gson.fromJson(emailTemplateString, EmailTemplateModel.class);
                            sendEmailWithTemplate(emailTemplateModel, selectedRow);
                            break;
                        case "text":
                            // Text templates are not parsed here. The raw JSON goes with the
                            // serialized row to MessageActivity, under the same "customerInfo" key
                            // that sendMessage uses.
                            Intent intent = new Intent(this, MessageActivity.class);
                            Bundle args = new Bundle();
                            args.putString("customerInfo", new Gson().toJson(selectedRow));
                            args.putString("TEMPLATE_OBJECT", emailTemplateString);
                            intent.putExtras(args);
                            startActivity(intent);
                            break;
                        case "whatsapp":
                            // WhatsApp templates are parsed into WhatsappTemplateModel and follow
                            // the same "+" check as the direct path.
                            WhatsappTemplateModel whatsappTemplateModel = gson.fromJson(emailTemplateString, WhatsappTemplateModel.class);
                            sendTextWithTemplate(whatsappTemplateModel, selectedRow);
                            break;
                    }
                }
            }
        }
    }


    /**
     * Only an empty-string address triggers the no-email dialog here. Each "<br />" is removed
     * from the subject and message, so "Hi<br />there" becomes "Hithere". A null subject or
     * message is passed on to Email.send unchanged. A missing mail app shows a toast instead of
     * crashing.
     */
    public void sendEmailWithTemplate(EmailTemplateModel emailTemplateModel, CustomerInfo selectedRow) {
        try {
            if ("".equalsIgnoreCase(selectedRow.getCustomerEmail())) {
                showNoEmailAlertDialog();
            } else {
                String subject = emailTemplateModel.getEmailSubject();
                if(subject != null) {
                    subject = subject.replaceAll("<br />", "");
                }
                String message = emailTemplateModel.getEmailMessage();
                if(message != null) {
                    message = message.replaceAll("<br />", "");
                }
                new Email().send(getApplicationContext(), selectedRow.getCustomerEmail(), subject, message);
            }
        } catch (ActivityNotFoundException anf) {
            Toast.makeText(getApplicationContext(), "Please enable the permission to mail...!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Strips every "<br />" from the template text the same way as for email. A first number
     * without a leading "+" shows the warning dialog, and otherwise WhatsApp opens directly with
     * the message.
     */
    public void sendTextWithTemplate(WhatsappTemplateModel whatsappTemplateModel, CustomerInfo selectedRow) {
        String message = whatsappTemplateModel.getTextMessage();
        if (message != null) {
            message = message.replaceAll("<br />", "");
        }
        selectedRow.getCountryCode1();
        if (!containsCountryCode(selectedRow.getCustomerPhone1())) {
            showCountryCodeMissingAlert(selectedRow, message);
        } else {
            openWhatsapp(selectedRow, message);
        }

    }

    /**
     * The text path without a template: MessageActivity gets only the row as Gson JSON under
     * "customerInfo", with no "TEMPLATE_OBJECT" extra.
     */
    private void sendMessage(CustomerInfo row) {
        Intent intent = new Intent(this, MessageActivity.class);
        Bundle args = new Bundle();
        args.putString("customerInfo", new Gson().toJson(row));
        intent.putExtras(args);
        // Started from the activity.
        startActivity(intent);
    }
}
