/*
 * Loads an unqualified lead's profile and the account's enabled-field settings, shows an edit form
 * filled from them, and sends the form back either as an edit or, when the intent sets
 * CREATE_FRESH_DEAL, as a new lead. onCreate binds the views and then calls
 * getCustomerProfileInfo, whose success callback stores the profile map and calls
 * getSelectedFields. That second callback runs the per-field setters, which show or hide each
 * field, fill its text and record a before_* snapshot. onBackPressed compares the form against
 * those snapshots to decide whether to ask before leaving. Returning from the add-fields screen
 * sets onResume, so the same setters only re-toggle visibility and keep what the user typed.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.autoCompletor.AutoCompleteAdapter;
import co.melderix.models.CustomerInfo;
import co.melderix.models.SelectedFields;
import co.melderix.models.SelectedFieldsResponse;
import co.melderix.services.ApiClient;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Tags.TagsEditText;
import co.melderix.utils.Utils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.hbb20.CountryCodePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
 * Also handles clicks for the save button, the add-fields link and the closure date field. Every
 * request is asynchronous, and its callback writes straight into the views and the shared progress
 * dialog.
 */
public class EditLeadUnqualified extends AppCompatActivity implements View.OnClickListener {


    /**
     * Request code for AddMoreFieldsActivity; onActivityResult matches it and re-runs
     * getSelectedFields with the stored profile.
     */
    private static final int REQUEST_ADD_MORE_FIELDS = 247;
    private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    /**
     * Request code for the contact picker; onActivityResult matches it and reads the result only
     * when it is RESULT_OK.
     */
    private static final int RESULT_PICK_CONTACT = 666;
    private Toolbar mToolbar;
    AutoCompleteTextView location_edttxt;
    /**
     * Lead id read from the "customerId" extra and sent as customerID when loading and when
     * editing.
     */
    private String customerId;
    private TextInputLayout til_custName, til_phone1, til_phone2, til_email, til_organization, til_address, til_referredBy, til_dealSize, til_tags, til_followUpPerson, til_dealDescription, til_website, til_jobTitle, til_products;
    private EditText custName, phone1, email, organization, jobTitle, website, address, phone2, referredBy, dealSize, followUpPerson, dealDescription;
    private TagsEditText tags;
    /**
     * Server key of the chosen follow-up person. It stays empty until a person is picked from the
     * dialog, and editCustomerInfo sends it as it is.
     */
    private String followUpPersonKey = "";
    private TagsEditText products;
    /**
     * Display names of follow-up persons. Index i here matches index i of personsKeyArray, and
     * loadFollowUpPersons rebuilds both lists on each load.
     */
    ArrayList<String> personsNameArray;
    ArrayList<String> personsKeyArray;
    /**
     * Shared progress dialog, created by setProgressDialog. getSelectedFields shows it again and
     * dismisses it, so it must already exist before that method runs.
     */
    private ProgressDialog pDialog;
    /**
     * initializeAll binds name and phone to the same views as custName and phone1 (R.id.name and
     * R.id.phone), so each pair always reads the same text.
     */
    private EditText name, phone, et_lead_interest, et_probability_of_closure, et_expected_closure_date;
    /**
     * Holds the last picked closure date, so the picker reopens on that date; it starts at the
     * moment onCreate runs.
     */
    Calendar currentDate;
    /**
     * False during the first load. It becomes true once the add-fields screen returns, and from
     * then on the setters leave text and snapshots alone.
     */
    private boolean onResume = false;
    private boolean textChangedInScreen = false;
    private CountryCodePicker ccp1, ccp2;
    CustomerInfo customer;
    /**
     * Read from the "CREATE_FRESH_DEAL" extra; on save it selects createCustomerEnquiry instead of
     * editCustomerInfo.
     */
    private boolean createFreshDeal = false;
    private Button button_edit;
    private TextView tv_editleadinfo;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Profile map taken from the profile response and read by every field setter; it stays null
     * until getCustomerProfileInfo succeeds.
     */
    private LinkedTreeMap<String, String> customerProfile;
    /**
     * Enabled-field flags; a field is shown only when its flag equals "YES". A later response with
     * no body keeps the earlier value.
     */
    private SelectedFields fields;
    /**
     * Values as loaded, which onBackPressed compares against the screen; a snapshot that is still
     * null fails its comparison.
     */
    private String before_custName;
    private String before_phone1;
    private String before_phone2;
    private String before_email;
    private String before_organization;
    private String before_address;
    private String before_referredBy;
    private String before_dealSize;
    private String before_tags;
    private String before_followUpPerson;
    private String before_dealDescription;
    private String before_website;
    private String before_jobTitle;
    private String before_products;
    private int before_cp1;
    private int before_cp2;
    private String before_lead_interest;
    private String before_probability_of_closure;
    private String before_expected_closure_date;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_lead_unqualified);

        currentDate = Calendar.getInstance();
        // Must run first, because the autocomplete builders and the country code pickers below use
        // tags, products, phone1 and phone2, which are bound there.
        initializeAll();
        // setSupportActionBar runs inside, so getSupportActionBar below is non-null and the
        // fromWon/fromLost title replaces "Edit Lead".
        enableToolbar();

        buildAutoCompleteForAssignTo();
        // Runs after buildAutoCompleteForAssignTo, so the products adapter set there is replaced
        // by this one.
        buildAutoCompleteForProducts();

        customerId = getIntent().getStringExtra("customerId");

        createFreshDeal = getIntent().getBooleanExtra("CREATE_FRESH_DEAL", false);

        ccp1 = (CountryCodePicker) findViewById(R.id.ccp1);
        ccp2 = (CountryCodePicker) findViewById(R.id.ccp2);

        // Both pickers start at the device locale's country; setPhone1 and setPhone2 later replace
        // it with the profile code or the network country.
        ccp1.setCountryForNameCode(Locale.getDefault().getCountry());
        ccp2.setCountryForNameCode(Locale.getDefault().getCountry());


        // Ties each picker to its number field so the library reads and formats the number with
        // that picker's country.
        ccp1.registerCarrierNumberEditText(phone1);
        ccp2.registerCarrierNumberEditText(phone2);

        location_edttxt = (AutoCompleteTextView) findViewById(R.id.location_edttxt1);

        tv_editleadinfo = (TextView) findViewById(R.id.tv_editleadinfo);
        button_edit = (Button) findViewById(R.id.button_save);

        boolean fromWon = getIntent().getBooleanExtra("fromWon", false);
        boolean fromLost = getIntent().getBooleanExtra("fromLost", false);

        // Prefills from the "customerInfo" JSON extra and its snapshots. The profile load still
        // runs afterwards and, because onResume is false, overwrites the text and snapshot of each
        // field it sets.
        if (fromWon || fromLost) {
            getSupportActionBar().setTitle("Create New Lead");
            tv_editleadinfo.setText("Provide Details to create");
            button_edit.setText("Create Lead");

            String customerInfo = getIntent().getStringExtra("customerInfo");
            customer = new Gson().fromJson(customerInfo, CustomerInfo.class);
            autoFillFields(customer);
        }

        setAddOrEditButtonVisibility();
        // Starts the load chain; the form is filled only inside the callbacks that follow.
        getCustomerProfileInfo();

    }

    /**
     * Privilege "2", "3" and any other value alike leave the add-more-fields row hidden.
     */
    private void setAddOrEditButtonVisibility() {

        String privilege = Utils.getPrivilegeID();
        if (privilege != null && (privilege.equals("2") || privilege.equals("3"))) {
            findViewById(R.id.ll_add_more_fields).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_add_more_fields).setVisibility(View.GONE);
        }

    }

    /**
     * Copies a CustomerInfo into the form and records each value as its before_* snapshot. Tags
     * and products are split on commas into chips, so "a,b" gives chips a and b. A null or empty
     * string leaves the chips as they are but is still stored as the snapshot. Lead interest,
     * probability and closure date are not touched here.
     */
    private void autoFillFields(CustomerInfo customer) {

        custName.setText(customer.getCustomerName());
        before_custName = customer.getCustomerName();

        phone1.setText(customer.getCustomerPhone1());
        before_phone1 = customer.getCustomerPhone1();

        phone2.setText(customer.getCustomerPhone2());
        before_phone2 = customer.getCustomerPhone2();

        email.setText(customer.getCustomerEmail());
        before_email = customer.getCustomerEmail();

        organization.setText(customer.getCustomerOrganization());
        before_organization = customer.getCustomerOrganization();

        address.setText(customer.getAddress());
        before_address = customer.getAddress();

        referredBy.setText(customer.getReferredBy());
        before_referredBy = customer.getReferredBy();

        dealSize.setText(customer.getDealSize());
        before_dealSize = customer.getDealSize();

        if (customer.getTags() != null && customer.getTags().length() > 0) {
            String[] tags = customer.getTags().split(",");
            this.tags.setTags(tags);
        }
        before_tags = customer.getTags();

        if (customer.getProducts() != null && customer.getProducts().length() > 0) {
            String[] products = customer.getProducts().split(",");
            this.products.setTags(products);
        }
        before_products = customer.getProducts();

        followUpPerson.setText(customer.getFollowupPerson());
        before_followUpPerson = customer.getFollowupPerson();

        dealDescription.setText(customer.getDealDescription());
        before_dealDescription = customer.getDealDescription();

        website.setText(customer.getCustomerWebsite());
        before_website = customer.getCustomerWebsite();

        jobTitle.setText(customer.getJobTitle());
        before_jobTitle = customer.getJobTitle();
    }


    /**
     * Builds a fresh dialog on each call and shows it; because it is not cancelable, it stays up
     * until a callback dismisses it.
     */
    private void setProgressDialog() {
        pDialog = new ProgressDialog(EditLeadUnqualified.this);
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Fetches the enabled-field flags, runs each setter in turn, then fills the three deal fields
     * from the given profile. A slow connection only shows a warning, and the request is still
     * sent. With no connection the dialog is dismissed and nothing is filled.
     */
    private void getSelectedFields(LinkedTreeMap<String, String> customerProfile) {
        if (Utils.isInternetConnected(EditLeadUnqualified.this)) {
            if (!ConnectivityUtil.isConnectedFast(EditLeadUnqualified.this)) {
                Utils.showCookieBar(EditLeadUnqualified.this, "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }
            // Turns the default parameter list into a map; if a name repeats, the later value
            // wins.
            List<NameValuePair> list = Utils.getDefaultParams();
            Map<String, String> params = new HashMap<>();
            for (NameValuePair nameValuePair : list) {
                params.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            // Shows the dialog again, which covers the call from onActivityResult after the first
            // load already dismissed it.
            pDialog.show();

            ApiClient.getRetrofitClient(EditLeadUnqualified.this).getSelectedFieldsForCreateLeadScreen(params).enqueue(new Callback<SelectedFieldsResponse>() {
                @Override
                public void onResponse(Call<SelectedFieldsResponse> call, Response<SelectedFieldsResponse> response) {
                    try {
                        pDialog.dismiss();
                        if (response.body() != null) {
                            fields = response.body().getSelectedFields();
                        }
                        // A null body with no earlier flags ends here with the form unfilled; the
                        // dialog is already dismissed.
                        if (fields == null) return;
                        // If any setter throws, for example on a non-numeric country code, the
                        // catch below runs and the remaining setters are skipped.
                        setCustomerName();
                        setPhone1();
                        setEmail();
                        setPhone2();
                        setOrg();
                        setAddress();
                        setReferrer();
                        setDealAmount();
                        setTags();
                        setFollowUpPerson();
                        setDealDesc();
                        setWebSite();
                        setJobTitle();
                        setProducts();
                        // A profile with no "probabilityPercentage" leaves the field empty. A value
                        // like "40%" is shown as "40".
                        String probabilityPercentage = customerProfile.get("probabilityPercentage") != null ? customerProfile.get("probabilityPercentage").replace("%", "") : "";
                        // Unlike the setters, these three fields are filled and snapshotted on
                        // every call, including after the add-fields screen returns.
                        et_lead_interest.setText(customerProfile.get("leadInterest"));

                        et_probability_of_closure.setText(probabilityPercentage);
                        et_expected_closure_date.setText(customerProfile.get("expectedClosureDate"));
                        // Snapshots are read back from the views, not the profile, so a null
                        // profile value becomes "" and matches the empty field.
                        before_lead_interest = et_lead_interest.getText().toString();
                        before_probability_of_closure = et_probability_of_closure.getText().toString();
                        before_expected_closure_date = et_expected_closure_date.getText().toString();

                        // Sets the product chips again without checking the products flag, so on
                        // the first load the chips are filled even when the field is hidden.
                        if (customerProfile.get("products") != null && customerProfile.get("products").length() > 0) {
                            final String productsString = customerProfile.get("products");
                            final String[] products = productsString.split(",");
                            if (!onResume) {
                                EditLeadUnqualified.this.products.setTags(products);
                            }
                        }

                    } catch (Exception e) {
                        // Dismissed again here because an exception may come before or after the
                        // earlier dismiss; dismissing twice does nothing more.
                        pDialog.dismiss();
                        Log.d("AddMoreFieldsActivity", "onResponse: " + e.getMessage());
                        Toast.makeText(EditLeadUnqualified.this, getString(R.string.error) + " -- 1 --" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<SelectedFieldsResponse> call, Throwable t) {
                    pDialog.dismiss();
                    Log.d("AddMoreFieldsActivity", "onFailure: " + t.getMessage());
                    Toast.makeText(EditLeadUnqualified.this, getString(R.string.error) + " -- 1.2 --" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // No connection: the dialog is dismissed and the no-network dialog is shown instead.
            pDialog.dismiss();
            Utils.showNonetworkDialog(EditLeadUnqualified.this);
        }
    }

    /**
     * The name field has no enabled flag and is always filled from "customerName" on the first
     * load.
     */
    private void setCustomerName() {
        if (!onResume) {
            custName.setText(customerProfile.get("customerName"));
            before_custName = customerProfile.get("customerName");
        }
    }

    /**
     * The pattern every flagged setter follows: a "YES" flag shows the layout and the input; on
     * the first load the text and snapshot come from the profile; any other flag hides both. A
     * hidden field keeps its text and is still sent on save.
     */
    private void setJobTitle() {
        if (fields.getJobTitle() != null && fields.getJobTitle().equals("YES")) {

            til_jobTitle.setVisibility(View.VISIBLE);
            jobTitle.setVisibility(View.VISIBLE);
            if (!onResume) {
                jobTitle.setText(customerProfile.get("jobTitle"));
                before_jobTitle = customerProfile.get("jobTitle");
            }
        } else {
            til_jobTitle.setVisibility(View.GONE);
            jobTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Flagged by getWebsite and filled from the profile key "website".
     */
    private void setWebSite() {
        if (fields.getWebsite() != null && fields.getWebsite().equals("YES")) {
            til_website.setVisibility(View.VISIBLE);
            website.setVisibility(View.VISIBLE);
            if (!onResume) {
                website.setText(customerProfile.get("website"));
                before_website = customerProfile.get("website");
            }
        } else {
            til_website.setVisibility(View.GONE);
            website.setVisibility(View.GONE);
        }
    }

    /**
     * Filled from "dealDescription"; the same field is sent on save under the same name.
     */
    private void setDealDesc() {
        if (fields.getDealDescription() != null && fields.getDealDescription().equals("YES")) {
            til_dealDescription.setVisibility(View.VISIBLE);
            dealDescription.setVisibility(View.VISIBLE);
            if (!onResume) {
                dealDescription.setText(customerProfile.get("dealDescription"));
                before_dealDescription = customerProfile.get("dealDescription");
            }
        } else {
            til_dealDescription.setVisibility(View.GONE);
            dealDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the display text from "followupPerson". followUpPersonKey is not set from the
     * profile, so an edit sends "" unless a person is picked again.
     */
    private void setFollowUpPerson() {
        if (fields.getFollowUpPerson() != null && fields.getFollowUpPerson().equals("YES")) {
            til_followUpPerson.setVisibility(View.VISIBLE);
            followUpPerson.setVisibility(View.VISIBLE);
            if (!onResume) {
                followUpPerson.setText(customerProfile.get("followupPerson"));
                before_followUpPerson = customerProfile.get("followupPerson");
            }
        } else {
            til_followUpPerson.setVisibility(View.GONE);
            followUpPerson.setVisibility(View.GONE);
        }
    }

    /**
     * The snapshot is taken only when the profile has non-empty tags; otherwise before_tags keeps
     * its earlier value, null or the one from autoFillFields.
     */
    private void setTags() {
        if (fields.getTags() != null && fields.getTags().equals("YES")) {
            til_tags.setVisibility(View.VISIBLE);
            tags.setVisibility(View.VISIBLE);
            if (customerProfile.get("tags") != null && customerProfile.get("tags").length() > 0) {
                final String tagString = customerProfile.get("tags");
                final String[] tags = tagString.split(",");
                if (!onResume) {
                    this.tags.setTags(tags);
                    before_tags = customerProfile.get("tags");
                }
            }
        } else {
            til_tags.setVisibility(View.GONE);
            tags.setVisibility(View.GONE);
        }
    }

    /**
     * Same rules as setTags, using the "products" profile key and the products flag.
     */
    private void setProducts() {
        if (fields.getProducts() != null && fields.getProducts().equals("YES")) {
            til_products.setVisibility(View.VISIBLE);
            products.setVisibility(View.VISIBLE);
            if (customerProfile.get("products") != null && customerProfile.get("products").length() > 0) {
                final String productsString = customerProfile.get("products");
                final String[] products = productsString.split(",");
                if (!onResume) {
                    this.products.setTags(products);
                    before_products = customerProfile.get("products");
                }
            }
        } else {
            // Products is hidden when the field is disabled.
            til_products.setVisibility(View.GONE);
            products.setVisibility(View.GONE);
        }
    }

    /**
     * The profile key is "dealAmount", but on save the field is sent as "dealSize".
     */
    private void setDealAmount() {
        if (fields.getDealSize() != null && fields.getDealSize().equals("YES")) {
            til_dealSize.setVisibility(View.VISIBLE);
            dealSize.setVisibility(View.VISIBLE);
            if (!onResume) {
                dealSize.setText(customerProfile.get("dealAmount"));
                before_dealSize = customerProfile.get("dealAmount");
            }
        } else {
            til_dealSize.setVisibility(View.GONE);
            dealSize.setVisibility(View.GONE);
        }
    }

    /**
     * Filled from "referredBy" when its flag is "YES".
     */
    private void setReferrer() {
        if (fields.getReferredBy() != null && fields.getReferredBy().equals("YES")) {
            til_referredBy.setVisibility(View.VISIBLE);
            referredBy.setVisibility(View.VISIBLE);
            if (!onResume) {
                referredBy.setText(customerProfile.get("referredBy"));
                before_referredBy = customerProfile.get("referredBy");
            }
        } else {
            til_referredBy.setVisibility(View.GONE);
            referredBy.setVisibility(View.GONE);
        }
    }

    /**
     * Filled from "address" when its flag is "YES".
     */
    private void setAddress() {
        if (fields.getAddress() != null && fields.getAddress().equals("YES")) {
            til_address.setVisibility(View.VISIBLE);
            address.setVisibility(View.VISIBLE);
            if (!onResume) {
                address.setText(customerProfile.get("address"));
                before_address = customerProfile.get("address");
            }
        } else {
            til_address.setVisibility(View.GONE);
            address.setVisibility(View.GONE);
        }
    }

    /**
     * Prints the flag to standard output before applying the usual show and fill rules with the
     * "customerOrganization" key.
     */
    private void setOrg() {
        System.out.println("SELECTED FIELDS -> " + String.valueOf(fields.getOrganization()));
        if (fields.getOrganization() != null && fields.getOrganization().equals("YES")) {
            til_organization.setVisibility(View.VISIBLE);
            organization.setVisibility(View.VISIBLE);
            if (!onResume) {
                organization.setText(customerProfile.get("customerOrganization"));
                before_organization = customerProfile.get("customerOrganization");
            }
        } else {
            til_organization.setVisibility(View.GONE);
            organization.setVisibility(View.GONE);
        }
    }

    /**
     * Filled from "customerEmail" when its flag is "YES".
     */
    private void setEmail() {
        if (fields.getEmail() != null && fields.getEmail().equals("YES")) {
            til_email.setVisibility(View.VISIBLE);
            email.setVisibility(View.VISIBLE);
            if (!onResume) {
                email.setText(customerProfile.get("customerEmail"));
                before_email = customerProfile.get("customerEmail");
            }
        } else {
            til_email.setVisibility(View.GONE);
            email.setVisibility(View.GONE);
        }
    }

    /**
     * The country code from "countryCode2" is parsed as an int, so "91" and "+91" both give 91. A
     * null or empty code falls back to the network country. Unlike the text, the picker is reset
     * even when onResume is true.
     */
    private void setPhone2() {
        if (fields.getPhone2() != null && fields.getPhone2().equals("YES")) {
            String cc = customerProfile.get("countryCode2");
            if (cc != null && !cc.isEmpty()) {
                ccp2.setCountryForPhoneCode(Integer.parseInt(cc));
                before_cp2 = Integer.parseInt(cc);
            } else {
                ccp2.setCountryForNameCode(getCountryCode());
            }
            String phone2 = customerProfile.get("customerPhone2");
            ccp2.setVisibility(View.VISIBLE);
            til_phone2.setVisibility(View.VISIBLE);
            this.phone2.setVisibility(View.VISIBLE);
            if (!onResume) {
                this.phone2.setText(phone2);
                before_phone2 = phone2;
            }
        } else {
            ccp2.setVisibility(View.GONE);
            til_phone2.setVisibility(View.GONE);
            this.phone2.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the network country ISO from the telephony service, or null when the service is
     * unavailable; that value goes to setCountryForNameCode.
     */
    private String getCountryCode() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = null;
        if (tm != null) {
            countryCodeValue = tm.getNetworkCountryIso();
        }
        return countryCodeValue;
    }

    /**
     * Same as setPhone2 but with no enabled flag: the first phone is always visible and always
     * takes "countryCode1".
     */
    private void setPhone1() {
        String cc = customerProfile.get("countryCode1");
        if (cc != null && !cc.isEmpty()) {
            ccp1.setCountryForPhoneCode(Integer.parseInt(cc));
            before_cp1 = Integer.parseInt(cc);
        } else {
            ccp1.setCountryForNameCode(getCountryCode());
        }
        String phone1 = customerProfile.get("customerPhone1");
        ccp1.setVisibility(View.VISIBLE);
        til_phone1.setVisibility(View.VISIBLE);
        this.phone1.setVisibility(View.VISIBLE);
        if (!onResume) {
            this.phone1.setText(phone1);
            before_phone1 = phone1;
        }
    }

    /**
     * Loads the lead profile by customerID. With no connection nothing happens: no dialog, no
     * message, and the form stays empty.
     */
    private void getCustomerProfileInfo() {

        if (Utils.isInternetConnected(EditLeadUnqualified.this)) {

            setProgressDialog();
            List<NameValuePair> list = Utils.getDefaultParams();
            list.add(new BasicNameValuePair("customerID", customerId));

            Map<String, String> params = new HashMap<>();
            for (NameValuePair nameValuePair : list) {
                params.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            ApiClient.getRetrofitClient(EditLeadUnqualified.this).GetUnqualifiedLeadProfileAPIJSON(params).enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                    HashMap<String, Object> responseData = response.body();

                    try {
                        // A null body or a non-map value throws here; the catch dismisses the
                        // dialog and shows the error.
                        customerProfile = (LinkedTreeMap<String, String>) responseData.get("customerProfile");
                        // On success the dialog stays up, and getSelectedFields dismisses it.
                        getSelectedFields(customerProfile);
                        Log.e("RESPONSE IS ***** ", response.toString());

                    } catch (Exception e) {
                        pDialog.dismiss();
                        Log.d("ProfileFragment", "onResponse getCustomerProfileInfo: exception " + e.getMessage());
                        Toast.makeText(EditLeadUnqualified.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    pDialog.dismiss();
                    Log.d("ProfileFragment", "onFailure getCustomerProfileInfo: " + t.getMessage());
                    Toast.makeText(EditLeadUnqualified.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * monthOfYear is zero-based like Calendar.MONTH, so it can be stored directly. Locale.US keeps
     * ASCII digits, and month index 0 prints as "01".
     */
    DatePickerDialog.OnDateSetListener closureDateCallback = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year2, int monthOfYear, int dayOfMonth) {
            currentDate.set(Calendar.YEAR, year2);
            currentDate.set(Calendar.MONTH, monthOfYear);
            currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            et_expected_closure_date.setText(sdf.format(currentDate.getTime()));
        }
    };


    @Override
    public void onBackPressed() {

        // Compares the screen against the before_* snapshots taken when the data loaded. Any field
        // never snapshotted is null, and equals(null) is false, so the leave-without-saving dialog
        // is shown. before_lead_interest, before_probability_of_closure and
        // before_expected_closure_date are taken from the fields once getSelectedFields fills them.
        if (
                name.getText().toString().equals(before_custName) &&
                        phone.getText().toString().equals(before_phone1) &&
                        phone2.getText().toString().equals(before_phone2) &&
                        email.getText().toString().equals(before_email) &&
                        organization.getText().toString().equals(before_organization) &&
                        address.getText().toString().equals(before_address) &&
                        referredBy.getText().toString().equals(before_referredBy) &&
                        jobTitle.getText().toString().equals(before_jobTitle) &&
                        website.getText().toString().equals(before_website) &&
                        followUpPerson.getText().toString().equals(before_followUpPerson) &&
                        dealSize.getText().toString().equals(before_dealSize) &&
                        products.getText().toString().equals(before_products) &&
                        tags.getText().toString().equals(before_tags) &&
                        et_lead_interest.getText().toString().equals(before_lead_interest) &&
                        et_probability_of_closure.getText().toString().equals(before_probability_of_closure) &&
                        et_expected_closure_date.getText().toString().equals(before_expected_closure_date)
        ) {
            // Every field matches its snapshot, so the activity closes without asking.
            onSuperBackPressed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(EditLeadUnqualified.this);
            // "Yes" leaves without saving; "No" only closes the dialog and keeps the form.
            builder.setMessage("Are you sure you want to leave this screen without saving changes?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", (dialog, id) -> onSuperBackPressed())
                    .setNegativeButton("No", (dialog, id) -> dialog.cancel());
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Runs the default back handling, skipping the unsaved-changes check.
     */
    public void onSuperBackPressed() {
        super.onBackPressed();
    }

    /**
     * Tag suggestions query Config.GetTagsUnqualified with a "searchTerm" parameter and read the
     * "tag" column. The products adapter set here is replaced by buildAutoCompleteForProducts,
     * which onCreate calls next.
     */
    private void buildAutoCompleteForAssignTo() {

        String[] columnArray = new String[]{"tag"};
        AutoCompleteAdapter aca = new AutoCompleteAdapter(EditLeadUnqualified.this, "searchTerm", Config.GetTagsUnqualified, columnArray, "tags");
        tags.setAdapter(aca);
        tags.setOnItemClickListener((parent, view, position, id) -> {
        });

        String[] productsColumnArray = new String[]{"product"};
        AutoCompleteAdapter acaProducts = new AutoCompleteAdapter(EditLeadUnqualified.this, "searchTerm", Config.GetTagsForProductsUnqualified, productsColumnArray, "products");
        products.setAdapter(acaProducts);
        products.setOnItemClickListener((parent, view, position, id) -> {
        });

    }

    /**
     * Product suggestions come from the products endpoint but read the "tag" column. This adapter
     * is the one left on the products field.
     */
    private void buildAutoCompleteForProducts() {

        String[] columnArray = new String[]{"tag"};
        AutoCompleteAdapter aca = new AutoCompleteAdapter(EditLeadUnqualified.this, "searchTerm", Config.GetTagsForProductsUnqualified, columnArray, "products");
        products.setAdapter(aca);
        products.setOnItemClickListener((parent, view, position, id) -> {
        });

    }

    /**
     * Binds every view and click handler; anything that reads the view fields must run after it.
     */
    public void initializeAll() {

        et_lead_interest = (EditText) findViewById(R.id.et_lead_interest);
        et_probability_of_closure = (EditText) findViewById(R.id.et_probability_of_closure);
        et_expected_closure_date = (EditText) findViewById(R.id.et_expected_closure_date);

        products = (TagsEditText) findViewById(R.id.tags_products);
        name = (EditText) findViewById(R.id.name);
        phone = (EditText) findViewById(R.id.phone);

        phone2 = (EditText) findViewById(R.id.phone_2);
        email = (EditText) findViewById(R.id.email);
        referredBy = (EditText) findViewById(R.id.referred_by2);
        organization = (EditText) findViewById(R.id.org);
        address = (EditText) findViewById(R.id.address2);
        dealSize = (EditText) findViewById(R.id.dealsize);


        tags = (TagsEditText) findViewById(R.id.tags2);

        til_custName = (TextInputLayout) findViewById(R.id.til_name);
        til_phone1 = (TextInputLayout) findViewById(R.id.ll_phone);
        til_phone2 = (TextInputLayout) findViewById(R.id.til_phone_2);
        til_email = (TextInputLayout) findViewById(R.id.til_email);
        til_organization = (TextInputLayout) findViewById(R.id.til_org);
        til_address = (TextInputLayout) findViewById(R.id.til_address2);
        til_referredBy = (TextInputLayout) findViewById(R.id.til_referred_by2);
        til_dealSize = (TextInputLayout) findViewById(R.id.til_dealsize);
        til_tags = (TextInputLayout) findViewById(R.id.til_tags2);
        til_followUpPerson = (TextInputLayout) findViewById(R.id.til_followupperson);
        til_dealDescription = (TextInputLayout) findViewById(R.id.til_deal_description2);
        til_website = (TextInputLayout) findViewById(R.id.til_website2);
        til_jobTitle = (TextInputLayout) findViewById(R.id.til_jobtitle);
        til_products = (TextInputLayout) findViewById(R.id.til_products);


        custName = (EditText) findViewById(R.id.name);
        phone1 = (EditText) findViewById(R.id.phone);
        followUpPerson = (EditText) findViewById(R.id.followupperson);
        dealDescription = (EditText) findViewById(R.id.deal_description2);


        website = (EditText) findViewById(R.id.website2);
        jobTitle = (EditText) findViewById(R.id.jobtitle);

        // This activity's onClick handles both the add-fields link and the save button.
        findViewById(R.id.tv_add_fields).setOnClickListener(this);
        findViewById(R.id.button_save).setOnClickListener(this);

        // Tapping the follow-up field loads the person list and opens a picker; the choice is not
        // typed in.
        followUpPerson.setOnClickListener(v -> loadFollowUpPersons());

        et_lead_interest.setOnClickListener(v -> buildLeadInterestDialog());

        // Routed to onClick, which opens the date picker.
        et_expected_closure_date.setOnClickListener(this);


    }

    /**
     * Offers three fixed interest levels; Utils writes the chosen one into et_lead_interest.
     */
    private void buildLeadInterestDialog() {

        String[] items = {"HOT", "WARM", "COLD"};
        Utils.buildSpinnerWithDialog(EditLeadUnqualified.this, items, "Select Lead Interest", et_lead_interest);


    }

    /**
     * Needs personsNameArray filled, so it is called only from loadFollowUpPersons. Picking row 1
     * sets the text to name 1, followUpPersonKey to personsKeyArray.get(1), and the view tag to 1,
     * which createCustomerEnquiry reads back.
     */
    public void buildFollowUpPersons() {
        String[] items = new String[personsNameArray.size()];
        items = personsNameArray.toArray(items);

        final String[] finalItems = items;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(EditLeadUnqualified.this);
        builder.setTitle("Choose Person");
        builder.setItems(finalItems, (dialog, which) -> {
            followUpPerson.setText(finalItems[which]);

            followUpPersonKey = personsKeyArray.get(which);
            followUpPerson.setTag(which);
            dialog.dismiss();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        androidx.appcompat.app.AlertDialog alert = builder.create();
        ListView listView = alert.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
        listView.setDividerHeight(1); // set height
        alert.show();

    }


    /**
     * Sends a GET to Config.GetFollowUpPersons with the default parameters. A statusCode of 1
     * rebuilds both lists and opens the picker; any other code shows statusMessage. JSON errors
     * are only printed, and with no connection nothing happens.
     */
    public void loadFollowUpPersons() {

        if (Utils.isInternetConnected(EditLeadUnqualified.this)) {

            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();


            new ApiSender(EditLeadUnqualified.this, (context, activity, response) -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // statusCode is parsed as an integer, so "1" and "01" both count as success.
                    if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {

                        personsNameArray = new ArrayList<>();
                        personsKeyArray = new ArrayList<>();

                        if (jsonObject.getJSONArray("followupPersons") != null) {
                            JSONArray array = jsonObject.getJSONArray("followupPersons");

                            // Name and key are appended together, which keeps both lists the same
                            // length and index-aligned.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject personObject = array.getJSONObject(i);
                                personsNameArray.add(personObject.getString("userDisplayName"));
                                personsKeyArray.add(personObject.getString("followUpPerson"));

                            }
                        }

                        buildFollowUpPersons();
                    } else {
                        Utils.showToast(context, jsonObject.getString("statusMessage"));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }, nameValuePairs).execute(Config.GetFollowUpPersons, "GET");
        }


    }

    /**
     * Sets the toolbar as the action bar, hides the header image and enables Up, which
     * onOptionsItemSelected routes to onBackPressed.
     */
    public void enableToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.header);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Edit Lead");
        ((ImageView) findViewById(R.id.head_image)).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_save:

                // validateNew only needs a non-empty name; CREATE_FRESH_DEAL decides between
                // create and edit.
                if (validateNew()) {
                    if (createFreshDeal) {
                        createCustomerEnquiry();
                    } else {
                        editCustomerInfo();
                    }
                }
                break;

            case R.id.contact_picker:
                pickContact();
                break;

            case R.id.et_expected_closure_date:

                try {
                    DatePickerDialog dpd = new DatePickerDialog(this,
                            closureDateCallback, currentDate.get(Calendar.YEAR), currentDate
                            .get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
                    // 24*60*60*1000 is 86,400,000 ms, one day, so the earliest selectable date is
                    // the day after today.
                    dpd.getDatePicker().setMinDate(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
                    dpd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_add_fields:
                Intent intent = new Intent(SessionManager.context, AddMoreFieldsActivity.class);
                // Until the field flags have loaded, the link does nothing.
                if (fields != null) {
                    intent.putExtra("selectedFields", new Gson().toJson(fields));
                    startActivityForResult(intent, REQUEST_ADD_MORE_FIELDS);
                }
                break;

        }
    }

    private void editCustomerInfo() {

        // The progress dialog is shown only with a connection, because it is not cancelable and
        // only the request callbacks dismiss it.
        if (Utils.isInternetConnected(EditLeadUnqualified.this)) {
            setProgressDialog();
            List<NameValuePair> list = Utils.getDefaultParams();

            HashMap<String, Object> params = new HashMap<>();
            for (NameValuePair nameValuePair : list) {
                params.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            // Edits are tied to the lead through customerID; the create request does not send it.
            params.put("customerID", customerId);
            params.put("custName", custName.getText().toString());
            params.put("phone1", phone1.getText().toString());
            params.put("phone2", phone2.getText().toString());
            params.put("email", email.getText().toString());
            params.put("organization", organization.getText().toString());
            params.put("address", address.getText().toString());
            params.put("referredBy", referredBy.getText().toString());
            params.put("dealSize", dealSize.getText().toString());
            // Sends the chips plus any trailing typed text, joined with commas by getAllTags.
            params.put("tags", getAllTags(tags));

            params.put("followUpPerson", followUpPersonKey);
            params.put("dealDescription", dealDescription.getText().toString());
            params.put("website", website.getText().toString());
            params.put("jobTitle", jobTitle.getText().toString());
            // Country codes are sent with a plus, for example "+91", even when the second phone is
            // hidden.
            params.put("countryCode1", ccp1.getSelectedCountryCodeWithPlus());
            params.put("countryCode2", ccp2.getSelectedCountryCodeWithPlus());

            params.put("leadInterest", et_lead_interest.getText().toString());
            params.put("probabilityPercentage", et_probability_of_closure.getText().toString());
            params.put("expectedClosureDate", et_expected_closure_date.getText().toString());
            params.put("products", getAllTags(products));

            ApiClient.getRetrofitClient(EditLeadUnqualified.this).EditUnqualifiedLeadInfoAPIJSON(params).enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                    pDialog.dismiss();
                    try {
                        HashMap<String, Object> responseData = response.body();

                        // Success needs statusCode to be the string "1". A null body or a
                        // non-string code throws into the catch, and the activity stays open.
                        if (((String) responseData.get("statusCode")).equals("1")) {
                            Toast.makeText(EditLeadUnqualified.this, "Successfully updated", Toast.LENGTH_SHORT).show();
                            // Closes the form only after a confirmed update.
                            finish();
                        } else {
                            Log.d("AddMoreFieldsActivity", "onResponse: status code != 1");
                            Toast.makeText(EditLeadUnqualified.this, getString(R.string.error) + "11", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.d("AddMoreFieldsActivity", "createCustomerEnquiry onResponse: " + e.getMessage());
                        Toast.makeText(EditLeadUnqualified.this, getString(R.string.error) + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    pDialog.dismiss();
                    Log.d("AddMoreFieldsActivity", "createCustomerEnquiry onFailure: " + t.getMessage());
                    Toast.makeText(EditLeadUnqualified.this, getString(R.string.error) + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    // Joins the committed tags with any text typed after the last tag
    private String getAllTags(TagsEditText tags) {
        try {
            if (tags == null) return "";
            if (tags.getText() == null) return "";
            String s = tags.getText().toString();
            String t = tags.getTagsByComma();
            if (t == null) return "";
            // Assumes the displayed text begins with the tags joined by single spaces. With tags
            // "red,blue" and text "red blue gre", p is "red blue" (8 chars), s becomes "gre", and
            // the result is "red,blue,gre". With nothing typed the result ends in a comma, as in
            // "red,blue,". An index past the end falls into the catch and returns "".
            String p = t.replaceAll(",", " ");
            s = s.substring(p.length()).trim();
            return t.concat(",").concat(s);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds the same fields as editCustomerInfo but without customerID, and takes the follow-up
     * key from the view tag. On success it stays on the screen instead of finishing.
     */
    private void createCustomerEnquiry() {

        if (Utils.isInternetConnected(EditLeadUnqualified.this)) {
            setProgressDialog();
            List<NameValuePair> list = Utils.getDefaultParams();

            HashMap<String, Object> params = new HashMap<>();
            for (NameValuePair nameValuePair : list) {
                params.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            params.put("custName", custName.getText().toString());
            params.put("phone1", phone1.getText().toString());
            params.put("phone2", phone2.getText().toString());
            params.put("email", email.getText().toString());
            params.put("organization", organization.getText().toString());
            params.put("address", address.getText().toString());
            params.put("referredBy", referredBy.getText().toString());
            params.put("dealSize", dealSize.getText().toString());
            params.put("tags", getAllTags(tags));

            Object t = followUpPerson.getTag();
            // The tag is an index into personsKeyArray and is set only by the person dialog, after
            // the list has loaded; with no tag, null is sent.
            params.put("followUpPerson", t != null ? personsKeyArray.get((int) t) : null);
            params.put("dealDescription", dealDescription.getText().toString());
            params.put("website", website.getText().toString());
            params.put("jobTitle", jobTitle.getText().toString());
            params.put("countryCode1", ccp1.getSelectedCountryCodeWithPlus());
            params.put("countryCode2", ccp2.getSelectedCountryCodeWithPlus());

            params.put("leadInterest", et_lead_interest.getText().toString());
            params.put("probabilityPercentage", et_probability_of_closure.getText().toString());
            params.put("expectedClosureDate", et_expected_closure_date.getText().toString());
            params.put("products", getAllTags(products));

            ApiClient.getRetrofitClient(EditLeadUnqualified.this).CreateUnqualifiedLeadAPIJSON(params).enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                    pDialog.dismiss();
                    try {
                        HashMap<String, Object> responseData = response.body();

                        // Same status rule as the edit path, but the error toast does not include
                        // the exception message.
                        if (((String) responseData.get("statusCode")).equals("1")) {
                            Toast.makeText(EditLeadUnqualified.this, "Successfully created", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.d("AddMoreFieldsActivity", "onResponse: status code != 1");
                            Toast.makeText(EditLeadUnqualified.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.d("AddMoreFieldsActivity", "createCustomerEnquiry onResponse: " + e.getMessage());
                        Toast.makeText(EditLeadUnqualified.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    pDialog.dismiss();
                    Log.d("AddMoreFieldsActivity", "createCustomerEnquiry onFailure: " + t.getMessage());
                    Toast.makeText(EditLeadUnqualified.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }


    private void getAutoSuggestPlaceName() {
    }


    /**
     * Checks only that the name is non-empty, so a name of only spaces passes.
     */
    private boolean validateNew() {
        if (custName.getText().toString().isEmpty()) {
            Toast.makeText(EditLeadUnqualified.this, "Please enter your name", Toast.LENGTH_SHORT).show();
            return false;
        }


        return true;
    }

    /**
     * Opens the system phone-contact picker; the chosen row's URI comes back to onActivityResult
     * under RESULT_PICK_CONTACT.
     */
    public void pickContact() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), RESULT_PICK_CONTACT);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add-fields result is handled whatever resultCode comes back.
        if (requestCode == REQUEST_ADD_MORE_FIELDS) {
            // Set before the call so the setters re-toggle visibility without overwriting edits or
            // snapshots.
            onResume = true;
            // Reuses the profile already stored; only the field flags are fetched again.
            getSelectedFields(customerProfile);


        } else if (requestCode == RESULT_PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                contactPicked(data);
            } else {
                Utils.showToast(EditLeadUnqualified.this, "Failed to pick the contacts");
            }
        }

    }

    /**
     * Reads the first row of the picked contact into name and phone, which are the same views as
     * custName and phone1. A null intent, an empty cursor or a column that is not there throws
     * into the catch, leaving the fields unchanged. The finally block closes the cursor in every
     * case.
     */
    private void contactPicked(Intent data) {
        Cursor cursor = null;
        try {
            String phoneNo = null;
            String name = null;
            // getData() method will have the Content Uri of the selected contact
            Uri uri = data.getData();
            //Query the content uri
            cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            // column index of the phone number
            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            // column index of the contact name
            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            phoneNo = cursor.getString(phoneIndex);
            name = cursor.getString(nameIndex);
            this.name.setText(name);
            phone.setText(phoneNo);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Runs Utils.validate on name, deal size and phone in order and stops at the first failure;
     * deal size allows 0 to 20 characters.
     */
    public boolean validate() {
        if (!Utils.validate(name, "Name", false, Utils.minLength, Utils.maxLength))
            return false;

        if (!Utils.validate(dealSize, "Deal Size", false, 0, 20))
            return false;

        if (!Utils.validate(phone, "Phone", false, Utils.phoneMinLength, Utils.phoneMaxLength))
            return false;


        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates R.menu.back_menu; returning true makes the menu show.
        getMenuInflater().inflate(R.menu.back_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Up goes through onBackPressed, so it gets the same unsaved-changes check as the back
        // key; other items go to the default handling.
        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }


}
