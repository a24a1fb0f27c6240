/*
 * Displays one lead's profile, which is fetched from the server, and lets the user edit or delete
 * that lead. It also has helpers to reach the lead by WhatsApp, SMS or email, with or without a
 * saved template. onCreate binds the views and reads customerID from the JSON in the
 * "customerInfo" extra. onResume reads that ID again and starts a Retrofit fetch, whose callback
 * stores the returned map in currentLead and calls setData to fill the views. For the template
 * path, chooseTemplate saves type and selectedRow in fields before it opens TemplateListActivity.
 * onActivityResult reads those same fields later, so chooseTemplate must run first.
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

public class LeadProfileUnqualified extends AppCompatActivity {

    /**
     * Progress dialog for the profile fetch. setProgressDialog replaces it on each fetch, and both
     * Retrofit callbacks dismiss whichever dialog it points to at that moment.
     */
    private ProgressDialog pDialog;
    /**
     * JSON parsed from the "customerInfo" extra. Only its customerID value is read here.
     */
    private JSONObject userInfo;
    private String customerId;
    /**
     * Latest customerProfile map from the server. setData reads every displayed field from it, so
     * it must be assigned before setData runs.
     */
    private LinkedTreeMap<String, String> currentLead;
    /**
     * customerID comes from the intent extra. It is sent as the customerID parameter by the fetch
     * and the delete call, and it is passed to the edit screen. status is built from screenName in
     * onCreate.
     */
    private String customerID, status, screenName;
    private AppCompatTextView
            actv_name,
            actv_phone_primary,
            actv_phone_secondary,
            actv_email,
            actv_org,
            actv_job_title,
            actv_address,
            actv_website,
            actv_lead_source,
            actv_lead_owner,
            actv_deal_amount,
            actv_deal_desc,
            actv_lead_interest,
            actv_probability_of_closure,
            actv_expected_closure_date
            ;

    /**
     * Tag views for the lead's tags and products. setData fills them by splitting comma-separated
     * strings.
     */
    private TagsEditText tags_edit_text, tags_products;

    /**
     * Request code that routes TemplateListActivity's result to onActivityResult. Results that
     * carry any other request code are ignored there.
     */
    private static final int FETCH_EMAIL_TEMPLATE_REQUEST_CODE = 232;
    /**
     * Channel key ("whatsapp", "text" or "email"), stored by chooseTemplate. onActivityResult uses
     * it to decide how to decode and send the returned template.
     */
    private String type;
    /**
     * Lead stored by chooseTemplate, so the template result can be sent to the same person once
     * the picker returns.
     */
    private CustomerInfo selectedRow;

    /**
     * Sets up the toolbar, binds the views, reads the customer ID and wires the edit and delete
     * buttons. The profile itself is loaded in onResume, which runs after onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_profile);

        // Initialize the Toolbar
        Toolbar toolbar = findViewById(R.id.toolbarz);
        setSupportActionBar(toolbar);

        // requireNonNull throws NullPointerException if there is no action bar.
        // setSupportActionBar on the line above installs the toolbar as that bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true); // Display the back arrow
        toolbar.setNavigationOnClickListener(v -> finish()); // Handle back button click

        // Views must be bound before any server data arrives, because setData writes straight into
        // these fields.
        findViewsByIds();
        // Fills customerID before the buttons below can be tapped. onResume reads the extras again
        // before each fetch.
        checkForCustomerInfo();
        screenName= "Lead Profile";

        // For example, screenName "Lead Profile" gives "Status: LEAD PROFILE".
        status =  "Status: " + screenName.toUpperCase();

        FloatingActionButton fab_edit = findViewById(R.id.fabz);
        FloatingActionButton fab_delete = findViewById(R.id.fab_deletez);
        // Passes only the ID, under the key "customerId". When the user returns, onResume runs and
        // refetches the profile, so saved edits appear.
        fab_edit.setOnClickListener( view -> {
            Intent intent = new Intent(getApplicationContext(), EditLeadWithSelectedFields.class);
            intent.putExtra("customerId", customerID);
            startActivity(intent);
        });

        // customerID is read when the button is tapped, not when the listener is registered.
        fab_delete.setOnClickListener( view -> showDeleteAlert(customerID));

    }

    /**
     * @param id - CustomerID
     * Shows a delete confirmation alert dialog box */
    private void showDeleteAlert(String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Config.AppName);
        builder.setMessage("Are you sure you want to delete this?");
        // The delete request is sent only when OK is tapped. Cancel just closes the dialog.
        builder.setPositiveButton("OK", (dialogInterface, i) -> deleteCustomer(id));
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            // Do-nothing
        });

        builder.show();
    }

    /**
     * @param id - Customer ID
     * Triggers the customer delete action  */
    private void deleteCustomer(String id) {
        // With no connection nothing is sent and no message is shown.
        if (Utils.isInternetConnected(this)) {
            // Adding Data to Params
            final List<NameValuePair> params = Utils.getDefaultParams();
            // requireNonNull makes a null default list fail here with NullPointerException rather
            // than sending a request without parameters.
            Objects.requireNonNull(params).add(new BasicNameValuePair("customerID", id));

            // The callback receives the raw response text. A statusCode of 1 means success and
            // closes this screen. Any other code shows the server's statusMessage as a toast.
            new ApiSender(this, (context, source, result) -> {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                        Utils.showToast(context, "Successfully deleted");
                        finish();
                    } else {
                        Utils.showToast(context, jsonObject.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    // Reached when the body is not valid JSON or lacks statusCode or
                    // statusMessage. The parser's message is appended to the toast text.
                    Toast.makeText(context, "UNABLE TO DELETE" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }, params).execute(Config.DeleteCustomerUnqualified,"GET");
        }
    }

    /**
     * Parses the "customerInfo" extra as JSON and keeps its customerID. Without the extra,
     * customerID keeps its previous value, which is null on first launch. If the JSON is malformed
     * or has no customerID key, the exception is printed and customerID is left unchanged.
     */
    public void checkForCustomerInfo(){
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("customerInfo")) {
                String customerInfo = bundle.getString("customerInfo");
                Log.e("Customer INfo : ", customerInfo);
                userInfo = new JSONObject(customerInfo);
                customerID = userInfo.get("customerID").toString();
            }else {
                // for new customer data
                System.out.println("For new customer data");
            }
        }catch(JSONException j){
            j.printStackTrace();
        }
    }

    /**
     * Runs after onCreate and again each time the screen comes back to the front, for example
     * after returning from the edit screen. Each run reloads the profile from the server.
     */
    @Override
    public void onResume(){
        super.onResume();
        checkForCustomerInfo();
        getCustomerProfileInfo();
    }

    private void getCustomerProfileInfo() {
        // The dialog cannot be cancelled. It is closed only in onResponse or onFailure, so it is
        // shown only when there is a connection.
        if(Utils.isInternetConnected(getApplicationContext())){
            setProgressDialog();

            // Adding Data to Params
            List<NameValuePair> params = Utils.getDefaultParams();
            // The ID is added after the default parameters, so it goes out alongside them in the
            // same request.
            params.add(new BasicNameValuePair("customerID", this.customerID));
            // GET CUSTOMER Info API from Melderix
            Map<String, String> data = new HashMap<>();
            // Flattens the name/value list into the map form that the Retrofit call takes. If a
            // name appears twice, the later value wins.
            for(NameValuePair nameValuePair: Objects.requireNonNull(params)){
                data.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            // enqueue runs the request off the main thread. Retrofit on Android delivers both
            // callbacks on the main thread, which is why the views can be updated directly inside
            // them.
            ApiClient.getRetrofitClient(getApplicationContext()).GetUnqualifiedLeadProfileAPIJSON(data).enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String,Object>> response) {
                    // Dismissed first, so a later exception cannot leave the non-cancellable
                    // dialog on screen.
                    pDialog.dismiss();
                    HashMap<String,Object> responseFromServer = response.body();
                    System.out.println("HELLLOOO----" + response.body());

                    try {
                        // The unchecked cast works only if Gson parsed customerProfile as a JSON
                        // object. A null body, a missing key, a wrong type or any exception thrown
                        // inside setData is caught below and shown as a toast.
                        LinkedTreeMap<String,String>lead = (LinkedTreeMap<String, String>) responseFromServer.get("customerProfile");
                        currentLead = lead;
                        System.out.println("CURRENT LEAD DATA ---" + currentLead);
                        setData();
                    }catch (Exception e){
                        Log.d("jkhgjhkjhj9888", "onResponse getCustomerProfileInfo: exception " + e.getMessage());
                        Toast.makeText(getApplicationContext(), getString(R.string.error) + e.getMessage() + "2222222", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    // A network or conversion failure also closes the dialog, and the error
                    // message is shown as a toast.
                    pDialog.dismiss();

                    Log.d("Lessffygjhg", "onFailure getCustomerProfileInfo: " + t.getMessage());
                    Toast.makeText(getApplicationContext(), getString(R.string.error) + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Copies fields from currentLead into the views. A missing key yields null, and setText shows
     * null as empty text.
     */
    private void setData() {
        actv_name.setText(currentLead.get("customerName"));


        // phone1
        String countryCode1 = currentLead.get("countryCode1");
        String customerPhone1 = currentLead.get("customerPhone1");
        // For example, countryCode1 "+44" and customerPhone1 "7700900123" give "+44 7700900123".
        // String concatenation writes a missing part as the word null.
        String phoneNumber1 = countryCode1 + " " + customerPhone1;
        actv_phone_primary.setText(phoneNumber1);

        // phone2
        String countryCode2 = currentLead.get("countryCode2");
        String customerPhone2 = currentLead.get("customerPhone2");
        String phoneNumber2 = countryCode2 + " " + customerPhone2;
        actv_phone_secondary.setText(phoneNumber2);

        actv_email.setText(currentLead.get("customerEmail"));
        actv_org.setText(currentLead.get("customerOrganization"));

        actv_deal_amount.setText(currentLead.get("dealAmount"));
        actv_address.setText(currentLead.get("address"));
        actv_lead_source.setText(currentLead.get("referredBy"));
        actv_lead_owner .setText(currentLead.get("followupPerson"));
        actv_deal_desc.setText(currentLead.get("dealDescription"));
        actv_website.setText(currentLead.get("website"));
        actv_job_title.setText(currentLead.get("jobTitle"));
        String tagstr = currentLead.get("tags");
        // Tags are set when the field is non-empty; an empty value clears the tags shown before.
        if(tagstr != null && tagstr.length() > 0){
            // split(",") keeps surrounding spaces and drops trailing empty entries. So "a, b,"
            // gives the two tags "a" and " b".
            String[] tags = tagstr.split(",");
            this.tags_edit_text.setTags(tags);
        } else {
            // An empty array is passed so that tags left over from an earlier fetch are cleared.
            this.tags_edit_text.setTags(new String[0]);
        }

        actv_lead_interest.setText(currentLead.get("leadInterest"));
        actv_probability_of_closure.setText(currentLead.get("probabilityPercentage"));
        actv_expected_closure_date.setText(currentLead.get("expectedClosureDate"));

        // Same rule as for tags: "p1,p2" gives two product tags, and an empty or missing field
        // clears the list.
        String productsCsv = currentLead.get("products");
        if(productsCsv != null && productsCsv.length() > 0){
            String[] products = productsCsv.split(",");
            this.tags_products.setTags(products);
        } else {
            this.tags_products.setTags(new String[0]);
        }
    }

    private void setProgressDialog() {
        // Closes any dialog still showing before creating a new one, so repeated fetches leave
        // only the dialog that pDialog refers to.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        pDialog = new ProgressDialog(LeadProfileUnqualified.this);
        pDialog.setMessage("Loading...Please wait..");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Must run after setContentView, because findViewById searches only the current content view.
     */
    private void findViewsByIds() {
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
  * Offers to send with or without a template for the key "email", "whatsapp" or "text". For email,
  * a null or empty address shows the no-email dialog instead of the chooser.
  */
 private void showAlertForTemplate(CustomerInfo selectedRow,String key) {
     if(key.equals("email") && (selectedRow.getCustomerEmail() == null || selectedRow.getCustomerEmail().isEmpty())){
         showNoEmailAlertDialog();
     }else {
         String[] stringArray = new String[]{"Choose from template", "Proceed without template"};

         AlertDialog.Builder builder = new AlertDialog.Builder(LeadProfileUnqualified.this);
         // which is the index into stringArray. Index 0 goes through TemplateListActivity, and
         // index 1 sends right away with a default text.
         builder.setItems(stringArray, (dialog, which) -> {
             switch (which) {
                 case 0:
                     chooseTemplate(selectedRow, key);
                     break;
                 case 1:
                     // Any key other than "whatsapp" or "text" falls through to the email branch.
                     if (key.equals("whatsapp")) {
                         String dCode = selectedRow.getCountryCode1();
                         // A number that does not start with "+" first shows the country-code
                         // dialog. Its Continue button still opens WhatsApp with the same message.
                         if (!containsCountryCode(selectedRow.getCustomerPhone1())) {
                             showCountryCodeMissingAlert(selectedRow, "Hello");
                         } else openWhatsapp(selectedRow, "Hello");
                     } else if (key.equals("text")) {

                         sendMessage(selectedRow);

                     } else {
                         try {
                             if ("".equalsIgnoreCase(selectedRow.getCustomerEmail())) {
                                 showNoEmailAlertDialog();
                             } else
                                 new Email().send(getApplicationContext(), selectedRow.getCustomerEmail(), "Hello there !!", "");
                         } catch (android.content.ActivityNotFoundException ex) {
                             // ActivityNotFoundException is what startActivity throws when no
                             // installed app can handle the intent.
                             Toast.makeText(getApplicationContext(), "Please enable the permission to mail., Activity not found!", Toast.LENGTH_SHORT).show();
                         }
                     }
                     break;
             }
         });

         builder.setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss());

         AlertDialog alertDialog = builder.create();
         // getListView returns the item list only after create() has built the dialog. A 1-pixel
         // gray divider is then drawn between the two choices.
         ListView lv = alertDialog.getListView();
         ColorDrawable color = new ColorDrawable(Color.GRAY);
         lv.setDivider(color);
         lv.setDividerHeight(1);
         alertDialog.show();
     }
    }

    private boolean containsCountryCode(String phonenNumberwithcCountryCode) {
        // Only a leading "+" counts, checked after trimming. So " +447700900123" passes, while
        // "00447700900123" and null do not.
        return phonenNumberwithcCountryCode != null && phonenNumberwithcCountryCode.trim().startsWith("+");
    }

    /**
     * Splits the primary phone number into a country code and a local number with
     * ValidatePhoneNumber. It then passes both, the message and an ACTION_VIEW intent to
     * Whatsapp.handleWhatsapp.
     */
    private void openWhatsapp(CustomerInfo selectedRow,String msg) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Whatsapp whatsapp = new Whatsapp();
        String mobileNumber =selectedRow.getCustomerPhone1();
        ValidatePhoneNumber validatePhoneNumber = new ValidatePhoneNumber(getApplicationContext());

        ValidatePhoneNumber.PhoneNumber numberInfo =
                validatePhoneNumber.validate(mobileNumber);
        String dCode = numberInfo.countryCode;
        String oNumber = numberInfo.phoneNumber;


        // Fall back to the SIM's country calling code
        if(dCode == null || dCode.isEmpty()){
            // This lookup can itself return "" when the SIM's country is not in the array.
            dCode = GetCountryCallingCode(getApplicationContext());
        }

        whatsapp.handleWhatsapp(getApplicationContext(), intent, dCode, oNumber, msg);
    }
    /**
     * Matches the SIM's ISO country against R.array.CountryCodes, reading each entry as
     * "code,ISO". It returns the code part of the first match, so an entry "44,GB" with SIM
     * country "gb" gives "44". It returns "" when nothing matches.
     */
    public String GetCountryCallingCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Uppercased so that a SIM reporting "gb" matches "GB" in the array.
        String simCountryIso = tm.getSimCountryIso().toUpperCase();

        String[] countryCodes = context.getResources().getStringArray(R.array.CountryCodes);
        for (int i=0; i<countryCodes.length; i++) {
            // Every entry must contain a comma, because parts[1] is read without a length check.
            String[] parts=countryCodes[i].split(",");
            if (parts[1].trim().equals(simCountryIso.trim())) {
                return parts[0];
            }
        }
        return "";
    }
    /**
     * Custom dialog for a number without a country code. Continue opens WhatsApp with the given
     * message, and Cancel only closes the dialog.
     */
    private void showCountryCodeMissingAlert(CustomerInfo selectedRow,String msg) {
        // create an alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
// The parent is null because the AlertDialog provides its own container through setView.
View dialogView = getLayoutInflater().inflate(R.layout.alert_country_code_not_found, null);
builder.setView(dialogView);
AppCompatTextView actv_continue = dialogView.findViewById(R.id.actv_continue);
AppCompatTextView actv_cancel = dialogView.findViewById(R.id.actv_cancel);
final AlertDialog alertDialog = builder.create();

actv_cancel.setOnClickListener(v -> {
    alertDialog.dismiss();
});

        actv_continue.setOnClickListener(v -> {
            openWhatsapp(selectedRow,msg);
            alertDialog.dismiss();
        });
// A transparent window background lets only the inflated layout's own background show.
alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
alertDialog.show();
    }
    /**
     * Sends the default parameters plus customerID to a timeline logger endpoint. Nothing is done
     * with a successful response, only a failure shows a toast, and nothing is sent when offline.
     */
    private void callEmailLogApi(String customerId) {
        if (Utils.isInternetConnected(getApplicationContext())) {
            // Adding User data in parameters
            final List<NameValuePair> params = Utils.getDefaultParams();
            Map<String, String> data = new HashMap<>();
            for (NameValuePair nameValuePair : Objects.requireNonNull(params)) {
                data.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            // Put after the defaults, so it replaces any default entry that is also named
            // customerID.
            data.put("customerID", customerId);
            ApiClient.getRetrofitClient(getApplicationContext())
                    .timelineWhatsappLoggerUnqualifiedAPIJSON(data)
                    .enqueue(new Callback<HashMap<String, Object>>() {
                        @Override
                        public void onResponse(Call<HashMap<String, Object>> call,
                                               Response<HashMap<String, Object>> response) {
                        }
                        @Override
                        public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
    /**
     * Same steps as callEmailLogApi: the defaults plus customerID, no handling of the response,
     * and a toast only on failure.
     */
    private void callWhatsappLogApi(String customerId) {
        if (Utils.isInternetConnected(getApplicationContext())) {
            // Adding User data in parameters
            final List<NameValuePair> params = Utils.getDefaultParams();
            Map<String, String> data = new HashMap<>();
            for (NameValuePair nameValuePair : Objects.requireNonNull(params)) {
                data.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            data.put("customerID", customerId);
            ApiClient.getRetrofitClient(getApplicationContext())
                    .timelineWhatsappLoggerUnqualifiedAPIJSON(data)
                    .enqueue(new Callback<HashMap<String, Object>>() {
                        @Override
                        public void onResponse(Call<HashMap<String, Object>> call,
                                               Response<HashMap<String, Object>> response) {
                        }
                        @Override
                        public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
    /**
     * Same steps again, sent to the call-logger endpoint.
     */
    private void callLogApi(String customerId) {
        if (Utils.isInternetConnected(getApplicationContext())) {
            // Adding User data in parameters
            final List<NameValuePair> params = Utils.getDefaultParams();
            Map<String, String> data = new HashMap<>();
            for (NameValuePair nameValuePair : Objects.requireNonNull(params)) {
                data.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            data.put("customerID", customerId);
            ApiClient.getRetrofitClient(getApplicationContext())
                    .timelineCallLoggerAPIJSON(data)
                    .enqueue(new Callback<HashMap<String, Object>>() {
                        @Override
                        public void onResponse(Call<HashMap<String, Object>> call,
                                               Response<HashMap<String, Object>> response) {
                        }
                        @Override
                        public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
    /**
     * Informational dialog whose only control is the close icon. Like the other custom dialogs, it
     * is shown with a transparent window.
     */
    private void showNoEmailAlertDialog(){
        // create an alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.alert_email_not_found, null);
        builder.setView(dialogView);
        ImageView iv_close = dialogView.findViewById(R.id.iv_close);

        final AlertDialog alertDialog = builder.create();

        iv_close.setOnClickListener(v -> alertDialog.dismiss());
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();

    }

    /**
     * Saves the channel and the lead for onActivityResult, then opens TemplateListActivity with a
     * TEMPLATE_TYPE that matches the key. An unknown or null key adds no TEMPLATE_TYPE extra.
     */
    public void chooseTemplate(CustomerInfo selectedRow,String key) {
        this.type = key;
        this.selectedRow = selectedRow;
        Intent intent = new Intent(this, TemplateListActivity.class);
        if (type != null) {

            switch (type) {
                case "whatsapp":
                    intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_WHATSAPP");
                    break;
                case "text":
                    intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_TEXT");
                    break;
                case "email":
                    intent.putExtra("TEMPLATE_TYPE", "TEMPLATE_EMAIL");
                    break;

            }

        }
        // Tells the template list that it was opened from another screen, and passes the lead's ID
        // along with it.
        intent.putExtra("isCalledFromOtherPage", true);
        intent.putExtra("customerID", selectedRow.getCustomerID());
        // The chosen template returns through onActivityResult under
        // FETCH_EMAIL_TEMPLATE_REQUEST_CODE.
        startActivityForResult(intent,FETCH_EMAIL_TEMPLATE_REQUEST_CODE);
    }
    /**
     * Acts only on an OK result for the template request. The JSON under TEMPLATE_OBJECT is
     * decoded according to the type that chooseTemplate saved.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FETCH_EMAIL_TEMPLATE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                // Expects the returned intent to carry the chosen template as a JSON string.
                String template = data.getStringExtra("TEMPLATE_OBJECT");
                Gson gson = new Gson();
                if (type != null) {
                    switch (type) {

                        case "whatsapp":
                            // Decodes the JSON into a WhatsApp template, then sends its text to
                            // the saved lead.
                            WhatsappTemplateModel whatsappTemplateModel = gson.fromJson(template,WhatsappTemplateModel.class);
                            sendTextWithTemplate(whatsappTemplateModel,selectedRow);
                            break;
                        case "text":
                            // For SMS the template JSON is passed on unchanged, together with the
                            // lead serialised by Gson, for MessageActivity to use.
                            Intent msgIntent = new Intent(this, MessageActivity.class);
                            Bundle bundle = new Bundle();
                            Gson gson1 = new Gson();
                            bundle.putString("customerInfo", gson1.toJson(selectedRow));
                            bundle.putString("TEMPLATE_OBJECT", template);
                            msgIntent.putExtras(bundle);
                            startActivity(msgIntent);
                            break;
                        case "email":
                            EmailTemplateModel email_templateModel = gson.fromJson(template,EmailTemplateModel.class);
                            sendEmailWithTemplate(email_templateModel, selectedRow);
                            break;

                    }
                }

            }
        }
    }

    /**
     * Removes every literal "<br />" from the subject and body, so "Hi<br />there" becomes
     * "Hithere". It then passes the address, subject and body to Email.send. Only an exactly empty
     * address shows the no-email dialog; a null address is still passed on.
     */
    public void sendEmailWithTemplate(EmailTemplateModel mEmailTemplate, CustomerInfo selectedRow) {
        try {
            if ("".equalsIgnoreCase(selectedRow.getCustomerEmail())) {
                showNoEmailAlertDialog();
            } else {
                String mailSubject = mEmailTemplate.getEmailSubject();
                if (mailSubject != null) {
                    mailSubject = mailSubject.replaceAll("<br />", "");
                }
                String mailBody =  mEmailTemplate.getEmailMessage();
                if (mailBody != null) {
                    mailBody = mailBody.replaceAll("<br />", "");
                }
                new Email().send(getApplicationContext(), selectedRow.getCustomerEmail(), mailSubject, mailBody);
            }
        }catch(android.content.ActivityNotFoundException ex){
            Toast.makeText(getApplicationContext(),"Please enable the permission to mail...!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Removes "<br />" from the WhatsApp text the same way as for email. It then applies the same
     * country-code check as the no-template path before opening WhatsApp.
     */
    public void sendTextWithTemplate(WhatsappTemplateModel mWhatsappTemplateModel, CustomerInfo selectedRow) {

                String text = mWhatsappTemplateModel.getTextMessage();
        if(text != null) {
            text = text.replaceAll("<br />","");
        }
        String dCode = selectedRow.getCountryCode1();
        if (!containsCountryCode(selectedRow.getCustomerPhone1())) {
            showCountryCodeMissingAlert(selectedRow, text);
        } else openWhatsapp(selectedRow, text);

    }
    /**
     * Opens MessageActivity with the lead serialised by Gson under "customerInfo" and no template,
     * unlike the "text" branch of onActivityResult.
     */
    private void sendMessage (CustomerInfo selectedRow) {
        Intent intent = new Intent(this, MessageActivity.class);

        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        bundle.putString("customerInfo", gson.toJson(selectedRow));
        intent.putExtras(bundle);
        // Started from the activity.
        startActivity(intent);
    }
}
