/*
 * Lets the user edit a lead's customer details, or create a new lead when CREATE_FRESH_DEAL is
 * set, showing only the optional inputs the server has enabled. Loading is a chain:
 * getCustomerProfileInfo fetches the profile into customerProfile, then getSelectedFields fetches
 * the field flags and runs the set* methods that show, hide and fill each input, and
 * doApiCallForCustomFields adds server-defined inputs when they are flagged. Values filled on the
 * first load are also stored in before_ fields, which onBackPressed compares with the current text
 * to decide whether to warn. Saving posts the form to either the edit or the create endpoint and
 * closes the screen on success. The onResume flag is set when the add-fields screen returns, and
 * it keeps a reload from overwriting typed text.
 */
package co.melderix.ui.activities;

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
import android.text.Editable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.google.android.material.textfield.TextInputEditText;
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
 * Also acts as the click listener for the add-fields link, the save button and the closure-date
 * field; onClick dispatches on the view id.
 */
public class EditLeadWithSelectedFields extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult. onActivityResult switches on them to tell
     * the contact picker, the add-fields screen and the map chooser apart, so the three values
     * must stay distinct.
     */
    private static final int RESULT_PICK_CONTACT = 666;
    private final static int REQUEST_ADD_MORE_FIELDS = 247;
    private final static int REQUEST_CODE_CHOOSE_LOCATION = 9969;
    /**
     * Shared by the closure-date picker. It seeds the dialog's initial year, month and day, and
     * closureDateCallback overwrites it, so a reopened picker starts on the last chosen date.
     */
    Calendar currentDate;
    LinearLayout customFieldsLayout;
    AutoCompleteTextView location_edttxt;
    /**
     * Flag string from the selected-fields response; only a case-insensitive "YES" triggers
     * loading the custom fields.
     */
    String isCustomFieldsAvailable;
    RelativeLayout addressRL;
    private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    private EditText custName, organization, dealSize, address;
    private EditText followUpPerson, dealDescription, website, jobTitle;
    private TextView chooseFromMap;
    private EditText phone, phone2, et_lead_interest, et_probability_of_closure, et_expected_closure_date;
    private TagsEditText tags, products;
    private EditText custGroupCode;
    private EditText email;
    private EditText referredBy;
    private EditText phone1;
    private TextView tv_editleadinfo;
    /**
     * Profile values keyed by server field name, assigned in getCustomerProfileInfo. Every set*
     * method and the custom-field builder read it, so it must be assigned before getSelectedFields
     * runs; it stays null when the profile call fails.
     */
    private LinkedTreeMap<String, String> customerProfile;
    private Toolbar mToolbar;
    /**
     * Taken from the launching intent and sent as customerID, both when loading the profile and
     * when saving an edit.
     */
    private String customerId;
    private ProgressDialog pDialog;
    ArrayList<String> custGroupNameArray, custGroupKeyArray;
    ArrayList<String> personsNameArray, personsKeyArray;
    private EditText lastName;
    private TextInputLayout
            til_custName, til_phone1,
            til_phone2, til_email, til_address,
            til_organization, til_jobTitle,
            til_followUpPerson, til_dealDescription,
            til_referredBy, til_dealSize, til_products,
            til_tags, til_website;
    private EditText firstName;
    /**
     * Read in onCreate from the CREATE_FRESH_DEAL extra; it decides whether save posts a new
     * enquiry or edits the existing customer.
     */
    private boolean createFreshDeal = false;
    /**
     * Key of the person picked in the follow-up dialog. editCustomerInfo sends it, and it stays
     * empty unless a person was chosen there.
     */
    private String followUpPersonKey = "";
    private String customerGroupKey = "";
    /**
     * Not tied to the activity lifecycle. It is set true once the add-fields screen returns; after
     * that the set* methods only change visibility and leave the user's typed text and the before_
     * snapshots alone.
     */
    private boolean onResume = false;
    private boolean textChangedInScreen = false;
    /**
     * Coordinates from the map chooser, kept as the strings received. They are empty until a
     * location is picked and are only then sent as latitude and longitude.
     */
    private String lead_lat = "";
    private String lead_long = "";

    /**
     * Which optional inputs are enabled, each as a "YES"-style flag. It is null until the first
     * selected-fields response and keeps its previous value if a later response has no body.
     */
    private SelectedFields fields;
    private GoogleApiClient mGoogleApiClient;
    private CountryCodePicker ccp1, ccp2;
    /**
     * Snapshot of each input as filled from the server or the launching intent. onBackPressed
     * compares the current text with these to decide whether to warn about unsaved changes.
     */
    private String before_custName, before_phone1, before_phone2, before_email, before_organization,
            before_address, before_referredBy, before_jobTitle,
            before_website, before_followUpPerson, before_dealSize,
            before_products, before_tags, before_dealDescription,
            before_lead_interest, before_probability_of_closure,
            before_expected_closure_date, before_custFirstName,
            before_custLastName, before_custGroupCode, before_reminderDate,
            before_reminderTime, before_nextActivity;
    /**
     * Country calling codes parsed from the profile's countryCode1 and countryCode2; each stays 0
     * when the profile has none.
     */
    private int before_cp1, before_cp2;
    private Button button_edit;

    /**
     * Order matters here. initializeAll binds the views that the auto-complete builders and later
     * calls use, and enableToolbar must set the action bar before the won/lost branch retitles it.
     * The profile request starts last, and its callback chain fills and shows the form
     * asynchronously.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_lead_for_selected_fields);

        currentDate = Calendar.getInstance();

        initializeAll();
        enableToolbar();
        buildAutoCompleteForAssignTo();
        buildAutoCompleteForProducts();

        customerId = getIntent().getStringExtra("customerId");
        createFreshDeal = getIntent().getBooleanExtra("CREATE_FRESH_DEAL", false);

        ccp1 = (CountryCodePicker) findViewById(R.id.ccp1);
        ccp2 = (CountryCodePicker) findViewById(R.id.ccp2);

        ccp1.setCountryForNameCode(Locale.getDefault().getCountry());
        ccp2.setCountryForNameCode(Locale.getDefault().getCountry());

        // Links each country picker to its number field, so the picker works with the number typed
        // there.
        ccp1.registerCarrierNumberEditText(phone1);
        ccp2.registerCarrierNumberEditText(phone2);

        location_edttxt = (AutoCompleteTextView) findViewById(R.id.location_edttxt1);
        tv_editleadinfo = (TextView) findViewById(R.id.tv_editleadinfo);
        button_edit = (Button) findViewById(R.id.button_save);

        // When opened from a won or lost deal, the screen is relabelled for creating a lead and
        // prefilled from the CustomerInfo JSON extra. The profile request below still runs, and
        // while onResume is false its set* methods overwrite these prefilled values with profile
        // values.
        boolean fromWon = getIntent().getBooleanExtra("fromWon", false);
        boolean fromLost = getIntent().getBooleanExtra("fromLost", false);

        if (fromWon || fromLost) {
            getSupportActionBar().setTitle("Create New Lead");
            tv_editleadinfo.setText("Provide Details to create");
            button_edit.setText("Create Lead");

            String customerInfo = getIntent().getStringExtra("customerInfo");
            CustomerInfo customerInfoObject;
            Gson gson = new Gson();
            customerInfoObject = gson.fromJson(customerInfo, CustomerInfo.class);

            autoFillFields(customerInfoObject);
        }

        setAddOrEditButtonVisibility();
        getCustomerProfileInfo();
    }

    /**
     * Privilege IDs "2" and "3" hide the add-more-fields row; a null ID or any other value shows
     * it.
     */
    private void setAddOrEditButtonVisibility() {
        String privilegeID = Utils.getPrivilegeID();

        if (privilegeID != null && (privilegeID.equals("2") || privilegeID.equals("3"))) {
            findViewById(R.id.ll_add_more_fields).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_add_more_fields).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prefills the form from a deal's customer record and records each value as its before_
     * snapshot. The name goes only into before_custName; the name field itself is filled later by
     * setCustomerName. Tags and products are comma strings split into chips, so "a,b" gives two
     * tags. A null or empty value leaves the chips unset, while the snapshot still takes the raw
     * value.
     */
    private void autoFillFields(CustomerInfo customerInfoObject) {
        before_custName = customerInfoObject.getCustomerName();

        phone1.setText(customerInfoObject.getCustomerPhone1());
        before_phone1 = customerInfoObject.getCustomerPhone1();

        phone2.setText(customerInfoObject.getCustomerPhone2());
        before_phone2 = customerInfoObject.getCustomerPhone2();

        email.setText(customerInfoObject.getCustomerEmail());
        before_email = customerInfoObject.getCustomerEmail();

        organization.setText(customerInfoObject.getCustomerOrganization());
        before_organization = customerInfoObject.getCustomerOrganization();

        address.setText(customerInfoObject.getAddress());
        before_address = customerInfoObject.getAddress();

        referredBy.setText(customerInfoObject.getReferredBy());
        before_referredBy = customerInfoObject.getReferredBy();

        dealSize.setText(customerInfoObject.getDealSize());
        before_dealSize = customerInfoObject.getDealSize();

        if (customerInfoObject.getTags() != null && customerInfoObject.getTags().length() > 0) {
            String[] tagsbefore = customerInfoObject.getTags().split(",");
            tags.setTags(tagsbefore);
        }
        before_tags = customerInfoObject.getTags();

        if (customerInfoObject.getProducts() != null && customerInfoObject.getProducts().length() > 0) {
            String[] productsArray = customerInfoObject.getProducts().split(",");
            products.setTags(productsArray);
        }
        before_products = customerInfoObject.getProducts();


        followUpPerson.setText(customerInfoObject.getFollowupPerson());
        before_followUpPerson = customerInfoObject.getFollowupPerson();

        dealDescription.setText(customerInfoObject.getDealDescription());
        before_dealDescription = customerInfoObject.getDealDescription();

        website.setText(customerInfoObject.getCustomerWebsite());
        before_website = customerInfoObject.getCustomerWebsite();

        jobTitle.setText(customerInfoObject.getJobTitle());
        before_jobTitle = customerInfoObject.getJobTitle();
    }

    /**
     * Creates and shows a new non-cancelable dialog on each call and stores it in pDialog, which
     * the network callbacks dismiss. getSelectedFields reuses this same instance with show(), so
     * this must have run at least once before it.
     */
    private void setProgressDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }


    /**
     * Fetches which optional fields are enabled, then applies them to the form using the given
     * profile map, which is the same object as the customerProfile field. It shows pDialog without
     * creating it, relying on an earlier setProgressDialog call. When offline, it dismisses the
     * dialog and shows the no-network dialog.
     */
    private void getSelectedFields(LinkedTreeMap<String, String> customerProfile) {

        if (Utils.isInternetConnected(this)) {

            // A slow link only triggers a warning; the request still goes out.
            if (!ConnectivityUtil.isConnectedFast(this)) {
                Utils.showCookieBar(this, "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }

            // The default params are flattened into a map because the Retrofit call takes a Map;
            // if a name appears twice, the last value wins.
            List<NameValuePair> args = Utils.getDefaultParams();

            Map<String, String> params = new HashMap<>();

            for (NameValuePair pair : args) {
                params.put(pair.getName(), pair.getValue());
            }

            pDialog.show();

            ApiClient.getRetrofitClient(this).getSelectedFieldsForCreateLeadScreen(params).enqueue(new Callback<SelectedFieldsResponse>() {
                @Override
                public void onResponse(Call<SelectedFieldsResponse> call, Response<SelectedFieldsResponse> response) {
                    try {
                        pDialog.dismiss();

                        // A null body leaves fields as it was, so a reload after an earlier good
                        // response reapplies the old flags. With no flags at all, the method
                        // returns and leaves the form untouched.
                        if (response.body() != null) {
                            fields = response.body().getSelectedFields();
                        }

                        if (fields == null)
                            return;

                        // Each setter shows or hides one input by its flag and, unless onResume is
                        // true, fills it from the profile and records its before_ value. Any
                        // exception, such as an unparsable country code, skips the remaining steps
                        // and lands in the catch below.
                        setCustomerName();
                        setCustomerGroup();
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

                        // A null flag throws at the comparison and is reported by the catch as a
                        // generic error.
                        isCustomFieldsAvailable = response.body().getCustomFieldsAvailable();
                        if (isCustomFieldsAvailable.equalsIgnoreCase("YES")) {
                            doApiCallForCustomFields();
                        }

                        // A missing "probabilityPercentage" key leaves the field empty. A value
                        // such as "40%" is shown as "40".
                        String probabilityPercentage = customerProfile.get("probabilityPercentage");
                        if (probabilityPercentage != null)
                            probabilityPercentage = probabilityPercentage.replace("%", "");
                        et_lead_interest.setText(customerProfile.get("leadInterest"));
                        et_probability_of_closure.setText(probabilityPercentage);
                        et_expected_closure_date.setText(customerProfile.get("expectedClosureDate"));
                        before_lead_interest = et_lead_interest.getText().toString();
                        before_probability_of_closure = et_probability_of_closure.getText().toString();
                        before_expected_closure_date = et_expected_closure_date.getText().toString();

                        // Unlike setProducts, this sets the product chips from the profile
                        // whatever the products flag says, but still only while onResume is false.
                        if (customerProfile.get("products") != null && customerProfile.get("products").length() > 0) {
                            String[] productsArray = customerProfile.get("products").split(",");
                            if (!onResume)
                                products.setTags(productsArray);
                        }

                    } catch (Exception e) {
                        pDialog.dismiss();
                        Log.d("AddMoreFieldsActivity", "onResponse: " + e.getMessage());
                        Toast.makeText(EditLeadWithSelectedFields.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<SelectedFieldsResponse> call, Throwable t) {
                    pDialog.dismiss();
                    Log.d("AddMoreFieldsActivity", "onFailure: " + t.getMessage());
                    Toast.makeText(EditLeadWithSelectedFields.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            pDialog.dismiss();
            Utils.showNonetworkDialog(this);
        }
    }

    /**
     * Rebuilds the custom-field inputs from the server list, clearing the layout first so a reload
     * does not stack duplicates. Each field becomes an outlined TextInputLayout holding a
     * TextInputEditText, and both carry the field number as their tag. editCustomerInfo later
     * reads the edit text's tag as the request key. The initial text is the profile value stored
     * under that field number.
     */
    private void doApiCallForCustomFields() {
        System.out.println("INSIDE CUSTOM FIELDS ADD.... ");
        customFieldsLayout.removeAllViews();
        if (Utils.isInternetConnected(this)) {

            if (!ConnectivityUtil.isConnectedFast(this)) {
                Utils.showCookieBar(this, "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }

            List<NameValuePair> params = Utils.getDefaultParams();

            ApiSender apiSender = new ApiSender(this, (context, activity, response) -> {
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    Log.e("RESPONSE", response);

                    // statusCode arrives as a string. Only a value that parses to 1 builds the
                    // fields; any other code shows the server's statusMessage.
                    if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {

                        // org.json's getJSONArray throws JSONException when the key is missing, so
                        // a response without customFields ends in the catch and leaves the layout
                        // empty.
                        if (jsonObject.getJSONArray("customFields") != null) {
                            JSONArray customFieldsArr = jsonObject.getJSONArray("customFields");

                            for (int i = 0; i < customFieldsArr.length(); i++) {
                                JSONObject customFieldsObject = customFieldsArr.getJSONObject(i);
                                String fieldOrder = customFieldsObject.getString("fieldOrder");
                                String fieldNumber = customFieldsObject.getString("fieldNumber");
                                String fieldLabel = customFieldsObject.getString("fieldLabel");
                                String fieldDataType = customFieldsObject.getString("fieldDataType");

                                TextInputLayout customFieldTIL = new TextInputLayout(this, null, R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox);
                                customFieldTIL.setHint(fieldLabel);
                                customFieldTIL.setTag(fieldNumber);
                                customFieldTIL.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
                                customFieldTIL.setBoxCornerRadii(5, 5, 5, 5);
                                TextInputEditText customFieldET = new TextInputEditText(customFieldTIL.getContext());
                                customFieldET.setTag(fieldNumber);
                                customFieldET.setText(customerProfile.get(fieldNumber));
                                customFieldTIL.addView(customFieldET);

                                customFieldsLayout.addView(customFieldTIL);
                            }
                        }
                    } else {
                        Utils.showToast(context, jsonObject.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, params);

            apiSender.execute(Config.GetCustomFields, "GET");

        } else {
            Utils.showNonetworkDialog(this);
        }
    }

    /**
     * The name input is always visible; only its text and snapshot depend on onResume.
     */
    private void setCustomerName() {
        if (!onResume) {
            custName.setText(customerProfile.get("customerName"));
            before_custName = customerProfile.get("customerName");
        }
    }

    /**
     * Pattern shared by the optional-field setters: only the exact flag "YES" shows the input and
     * its TextInputLayout, while null, "NO" or "yes" hide both. The profile value is copied into
     * the input and its before_ snapshot only on the first load, so reloading after the add-fields
     * screen changes visibility without discarding typed text.
     */
    private void setJobTitle() {
        if (fields.getJobTitle() != null
                && fields.getJobTitle().equals("YES")) {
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
     * Same flag pattern as setJobTitle, filling from the profile key "website".
     */
    private void setWebSite() {
        if (fields.getWebsite() != null
                && fields.getWebsite().equals("YES")) {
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
     * Same flag pattern; the profile key is "dealDescription".
     */
    private void setDealDesc() {
        if (fields.getDealDescription() != null
                && fields.getDealDescription().equals("YES")) {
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
     * Fills only the person's display text from "followupPerson"; followUpPersonKey is set only by
     * picking from the follow-up dialog.
     */
    private void setFollowUpPerson() {
        if (fields.getFollowUpPerson() != null
                && fields.getFollowUpPerson().equals("YES")) {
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
     * Tags are split on commas into chips, so "hot,vip" gives two chips. A missing or empty
     * profile value leaves both the chips and before_tags untouched, even on the first load.
     */
    private void setTags() {
        if (fields.getTags() != null &&
                fields.getTags().equals("YES")) {
            til_tags.setVisibility(View.VISIBLE);
            tags.setVisibility(View.VISIBLE);

            if (customerProfile.get("tags") != null && customerProfile.get("tags").length() > 0) {
                String[] tagsArray = customerProfile.get("tags").split(",");
                if (!onResume) {
                    tags.setTags(tagsArray);
                    before_tags = customerProfile.get("tags");
                }
            }

        } else {
            til_tags.setVisibility(View.GONE);
            tags.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other setters, this has no hide branch: a flag other than "YES" leaves the
     * products input with whatever visibility it already has.
     */
    private void setProducts() {
        if (fields.getProducts() != null
                && fields.getProducts().equals("YES")) {
            til_products.setVisibility(View.VISIBLE);
            products.setVisibility(View.VISIBLE);

            if (customerProfile.get("products") != null && customerProfile.get("products").length() > 0) {
                String[] productsArray = customerProfile.get("products").split(",");
                if (!onResume) {
                    products.setTags(productsArray);
                    before_products = customerProfile.get("products");
                }
            }
        }
    }


    /**
     * The input shows the profile's "dealAmount" key, while the save requests send it back under
     * dealSize.
     */
    private void setDealAmount() {
        if (fields.getDealSize() != null
                && fields.getDealSize().equals("YES")) {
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
     * Same flag pattern, using the profile key "referredBy".
     */
    private void setReferrer() {
        if (fields.getReferredBy() != null &&
                fields.getReferredBy().equals("YES")) {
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
     * Visibility is toggled on the enclosing rl_address layout rather than on the input and a
     * TextInputLayout.
     */
    private void setAddress() {
        if (fields.getAddress() != null &&
                fields.getAddress().equals("YES")) {
            addressRL.setVisibility(View.VISIBLE);
            if (!onResume) {
                address.setText(customerProfile.get("address"));
                before_address = customerProfile.get("address");
            }
        } else {
            addressRL.setVisibility(View.GONE);
        }
    }

    /**
     * Same flag pattern; the organization input reads "customerOrganization".
     */
    private void setOrg() {
        if (fields.getOrganization() != null &&
                fields.getOrganization().equals("YES")) {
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
     * Same flag pattern, using the profile key "customerEmail".
     */
    private void setEmail() {
        if (fields.getEmail() != null &&
                fields.getEmail().equals("YES")) {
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
     * Sets the country picker before visibility. A stored code such as "44" selects the country by
     * calling code, while a missing or empty code falls back to the mobile network's ISO country.
     * A non-numeric code throws NumberFormatException, which stops the remaining setters. The
     * picker, layout and input are shown or hidden together.
     */
    private void setPhone2() {
        if (fields.getPhone2() != null &&
                fields.getPhone2().equals("YES")) {

            String country_code2 = customerProfile.get("countryCode2");

            if (null != country_code2 && !country_code2.isEmpty() ) {
                ccp2.setCountryForPhoneCode(Integer.parseInt(country_code2));
                before_cp2 = Integer.parseInt(country_code2);
            } else {
                ccp2.setCountryForNameCode(getCountryCode());
            }

            String phone_2 = customerProfile.get("customerPhone2");
            ccp2.setVisibility(View.VISIBLE);
            til_phone2.setVisibility(View.VISIBLE);
            phone2.setVisibility(View.VISIBLE);
            if (!onResume) {
                phone2.setText(phone_2);
                before_phone2 = phone_2;
            }
        } else {
            ccp2.setVisibility(View.GONE);
            til_phone2.setVisibility(View.GONE);
            phone2.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the ISO country of the current mobile network via TelephonyManager, or null when the
     * service is unavailable; the value can also be empty when there is no network.
     */
    private String getCountryCode() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String mCountryCodeValue = null;
        if (telManager != null) {
            mCountryCodeValue = telManager.getNetworkCountryIso();
        }
        return mCountryCodeValue;
    }

    /**
     * Phone 1 has no field flag and is always shown. Otherwise it follows setPhone2, including the
     * country-code fallback and the onResume guard.
     */
    private void setPhone1() {

        String country_code1 = customerProfile.get("countryCode1");

        if (null != country_code1 && !country_code1.isEmpty()) {
            ccp1.setCountryForPhoneCode(Integer.parseInt(country_code1));
            before_cp1 = Integer.parseInt(country_code1);
        } else {
            ccp1.setCountryForNameCode(getCountryCode());
        }

        String phone_1 = customerProfile.get("customerPhone1");
        ccp1.setVisibility(View.VISIBLE);
        til_phone1.setVisibility(View.VISIBLE);
        phone1.setVisibility(View.VISIBLE);
        if (!onResume) {
            phone1.setText(phone_1);
            before_phone1 = phone_1;
        }
    }

    /**
     * First step of the load chain: shows the progress dialog, fetches the profile for customerId,
     * stores it and hands it to getSelectedFields, whose callback dismisses the dialog. When
     * offline, nothing happens and no dialog is shown.
     */
    private void getCustomerProfileInfo() {

        if (Utils.isInternetConnected(this)) {

            setProgressDialog();

            List<NameValuePair> args = Utils.getDefaultParams();

            args.add(new BasicNameValuePair("customerID", customerId));

            Map<String, String> params = new HashMap<>();

            for (NameValuePair pair : args) {
                params.put(pair.getName(), pair.getValue());
            }

            ApiClient.getRetrofitClient(this).getCustomerProfileAPIJSON(params).enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {

                    // A null body or a missing customerProfile key throws inside the try and is
                    // reported as an error. The cast is unchecked, so the values are read as
                    // strings without any check here.
                    HashMap<String, Object> objectHashMap = response.body();
                    try {
                        customerProfile = (LinkedTreeMap<String, String>) objectHashMap.get("customerProfile");
                        getSelectedFields(customerProfile);

                        Log.e("RESPONSE IS ***** ", response.toString());
                    } catch (Exception e){
                        pDialog.dismiss();
                        Log.d("ProfileFragment", "onResponse getCustomerProfileInfo: exception " + e.getMessage());
                        Toast.makeText(EditLeadWithSelectedFields.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    pDialog.dismiss();
                    Log.d("ProfileFragment", "onFailure getCustomerProfileInfo: " + t.getMessage());
                    Toast.makeText(EditLeadWithSelectedFields.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * phone and phone1 refer to the same view, so the first phone check compares the field that
     * setPhone1 fills. Leaving through the dialog's Yes button, or when nothing changed, goes
     * through onSuperBackPressed.
     */
    @Override
    public void onBackPressed() {

        // Leaving without a prompt requires every listed field to equal its before_ value. A null
        // before_ value never matches, so the prompt is shown. The before_ values for lead
        // interest, probability and closure date are assigned once the selected fields load.
        if (custName.getText().toString().equals(before_custName) &&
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
                et_expected_closure_date.getText().toString().equals(before_expected_closure_date)) {
            onSuperBackPressed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to leave this screen without saving changes?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", (dialog, id) -> onSuperBackPressed())
                    .setNegativeButton("No", (dialog, id) -> dialog.cancel());
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * Runs the platform back handling directly, skipping the unsaved-change check in
     * onBackPressed.
     */
    public void onSuperBackPressed() {
        super.onBackPressed();
    }

    /**
     * Wires search-as-you-type adapters for tags and products, each given the parameter name
     * "searchTerm", an endpoint from Config, a key and a result name. Item clicks do nothing
     * extra. onCreate calls buildAutoCompleteForProducts right after this, so the products adapter
     * set here is replaced by that one, which uses the key "tag".
     */
    private void buildAutoCompleteForAssignTo() {

        String[] from = new String[]{"tag"};

        AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(this, "searchTerm",
                Config.GetTags, from, "tags");

        tags.setAdapter(autoCompleteAdapter);
        tags.setOnItemClickListener((parent, view, position, id) -> {
        });

        String[] from1 = new String[]{"product"};

        AutoCompleteAdapter autoCompleteAdapterForProducts = new AutoCompleteAdapter(this, "searchTerm",
                Config.GetTagsForProducts, from1, "products");

        products.setAdapter(autoCompleteAdapterForProducts);
        products.setOnItemClickListener((parent, view, position, id) -> {
        });

    }

    /**
     * Sets the products adapter that stays in effect, since onCreate runs this after
     * buildAutoCompleteForAssignTo.
     */
    private void buildAutoCompleteForProducts() {

        String[] from = new String[]{"tag"};

        AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(this, "searchTerm",
                Config.GetTagsForProducts, from,"products");

        products.setAdapter(autoCompleteAdapter);
        products.setOnItemClickListener((parent, view, position, id) -> {
        });

    }

    /**
     * Binds the views and listeners and must run after setContentView. phone and phone1 are both
     * bound to R.id.phone, so they are one view under two names. The add-fields link, save button
     * and closure-date field route to onClick, while the follow-up person and lead interest fields
     * open their own dialogs.
     */
    public void initializeAll() {
        et_lead_interest = (EditText) findViewById(R.id.et_lead_interest);
        et_probability_of_closure = (EditText) findViewById(R.id.et_probability_of_closure);
        et_expected_closure_date = (EditText) findViewById(R.id.et_expected_closure_date);

        products = (TagsEditText) findViewById(R.id.tags_products);
        custName = (EditText) findViewById(R.id.cust_name);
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

        customFieldsLayout = findViewById(R.id.ll_custom_fields_layout);
        addressRL = findViewById(R.id.rl_address);
        chooseFromMap = findViewById(R.id.choose_from_map);

        phone1 = (EditText) findViewById(R.id.phone);
        followUpPerson = (EditText) findViewById(R.id.followupperson);
        dealDescription = (EditText) findViewById(R.id.deal_description2);
        website = (EditText) findViewById(R.id.website2);
        jobTitle = (EditText) findViewById(R.id.jobtitle);

        findViewById(R.id.tv_add_fields).setOnClickListener(this);
        findViewById(R.id.button_save).setOnClickListener(this);
        followUpPerson.setOnClickListener(view -> loadFollowUpPersons());
        et_lead_interest.setOnClickListener(view -> buildLeadInterestDialog());
        et_expected_closure_date.setOnClickListener(this);

        // onActivityResult reads ADDRESS, LATITUDE and LONGITUDE from this chooser's result under
        // REQUEST_CODE_CHOOSE_LOCATION.
        chooseFromMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SessionManager.context, ChooseLeadLocationActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_LOCATION);
            }
        });
    }

    /**
     * Offers three fixed interest levels; Utils.buildSpinnerWithDialog receives et_lead_interest
     * as the target field.
     */
    private void buildLeadInterestDialog() {
        String[] items = {"HOT", "WARM", "COLD"};
        Utils.buildSpinnerWithDialog(this, items, "Select Lead Interest", et_lead_interest);
    }

    /**
     * Lists group names in a dialog. custGroupNameArray and custGroupKeyArray must be filled in
     * the same order beforehand, because the tapped index picks both the name shown and
     * customerGroupKey; the index is also stored as the field's tag. A null name list throws here.
     */
    public void buildCustGroup() {

        String[] items = new String[custGroupNameArray.size()];
        items = custGroupNameArray.toArray(items);
        String[] finalItems = items;

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Choose A Group");
        builder.setItems(items, (dialog, item) -> {
            custGroupCode.setText(finalItems[item]);
            customerGroupKey = custGroupKeyArray.get(item);
            custGroupCode.setTag(item);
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
     * Same pattern for follow-up persons. The tapped index selects the name shown and sets
     * followUpPersonKey from the parallel key list. It is also stored as the field's tag, which
     * createCustomerEnquiry later maps back to a key.
     */
    public void buildFollowUpPersons() {

        String[] items = new String[personsNameArray.size()];
        items = personsNameArray.toArray(items);
        String[] finalItems = items;

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Choose Person");
        builder.setItems(items, (dialog, item) -> {
            followUpPerson.setText(finalItems[item]);
            followUpPersonKey = personsKeyArray.get(item);
            followUpPerson.setTag(item);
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
     * Fetches the follow-up persons each time the field is tapped, rebuilding both parallel lists
     * before opening the dialog. A status other than 1 shows the server's message, and when
     * offline the tap does nothing.
     */
    public void loadFollowUpPersons() {

        if (Utils.isInternetConnected(this)) {
            List<NameValuePair> params = Utils.getDefaultParams();

            ApiSender apiSender = new ApiSender(this, (context, activity, response) -> {
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {

                        // Fresh lists for each response keep names and keys the same length and in
                        // the same order, matching by index.
                        personsNameArray = new ArrayList<>();
                        personsKeyArray = new ArrayList<>();

                        if (jsonObject.getJSONArray("followupPersons") != null) {
                            JSONArray personsArr = jsonObject.getJSONArray("followupPersons");

                            for (int i = 0; i < personsArr.length(); i++) {
                                JSONObject fObject = personsArr.getJSONObject(i);
                                personsNameArray.add(fObject.getString("userDisplayName"));
                                personsKeyArray.add(fObject.getString("followUpPerson"));
                            }
                        }
                        buildFollowUpPersons();
                    } else {
                        Utils.showToast(context, jsonObject.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, params);

            apiSender.execute(Config.GetFollowUpPersons, "GET");
        }
    }

    /**
     * Sets the toolbar as the action bar titled "Edit Lead" and enables the up arrow, which
     * onOptionsItemSelected routes to onBackPressed.
     */
    public void enableToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.header);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Edit Lead");

        ImageView diayLogo = (ImageView) findViewById(R.id.head_image);
        diayLogo.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.et_expected_closure_date:

                try {
                    DatePickerDialog closureDateDatePickerDialog = new DatePickerDialog(this, closureDateCallback,
                            currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
                            currentDate.get(Calendar.DAY_OF_MONTH));
                    // The minimum is now plus 86,400,000 ms (24 × 60 × 60 × 1000), so today cannot
                    // be picked and the earliest selectable day is tomorrow.
                    closureDateDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() + (24 * 60 * 60 * 1000));
                    closureDateDatePickerDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.contact_picker:
                pickContact();
                break;

            // The add-fields screen receives the current flags as JSON; while fields is still
            // null, tapping the link does nothing. When that screen returns, onActivityResult
            // triggers a reload.
            case R.id.tv_add_fields:
                Intent intent = new Intent(SessionManager.context, AddMoreFieldsActivity.class);
                if (fields != null) {
                    String fS = new Gson().toJson(fields);
                    intent.putExtra("selectedFields", fS);
                    startActivityForResult(intent, REQUEST_ADD_MORE_FIELDS);
                }
                break;

            // Only a name is required to save; createFreshDeal decides between the create and edit
            // requests.
            case R.id.button_save:
                if (validateNew()) {
                    if (createFreshDeal) {
                        createCustomerEnquiry();
                    } else {
                        editCustomerInfo();
                    }
                }
                break;

        }
    }

    /**
     * Finds the key for the group name in custGroupCode by a trimmed, case-insensitive match, so "
     * Retail" matches "retail". The first match wins, and no match returns an empty string.
     * custGroupNameArray must already be filled.
     */
    public String getSelectedCustGroupKey() {
        for (int i = 0; i < custGroupNameArray.size(); i++) {

            System.out.println(custGroupNameArray.get(i).trim() + " == " + custGroupCode.getText().toString().trim() + " custGroup : " + custGroupNameArray.get(i).toString().trim().equalsIgnoreCase(custGroupCode.getText().toString().trim()));

            if (custGroupNameArray.get(i).trim().equalsIgnoreCase(custGroupCode.getText().toString().trim())) {
                System.out.println("MATCHED : " + custGroupNameArray.get(i) + " == " + custGroupCode.getText().toString().trim());
                return custGroupKeyArray.get(i);
            }
        }
        return "";
    }

    /**
     * Sends every input, visible or not, to the edit endpoint along with customerID. The dialog is
     * shown before the connectivity check, so the offline branch must dismiss it. Request keys are
     * put after the default params, so a default with the same name is overwritten.
     */
    private void editCustomerInfo() {

        setProgressDialog();

        if (Utils.isInternetConnected(this)) {

            List<NameValuePair> args = Utils.getDefaultParams();

            Map<String, String> params = new HashMap<>();

            for (NameValuePair pair : args) {
                params.put(pair.getName(), pair.getValue());
            }

            params.put("customerID", customerId);
            params.put("custName", custName.getText().toString());
            params.put("phone1", phone1.getText().toString());
            params.put("phone2", phone2.getText().toString());
            params.put("email", email.getText().toString());
            params.put("organization", organization.getText().toString());
            params.put("address", address.getText().toString());
            params.put("referredBy", referredBy.getText().toString());
            params.put("dealSize", dealSize.getText().toString());
            params.put("tags", getAllTags(tags));
            params.put("followUpPerson", followUpPersonKey);
            params.put("dealDescription", dealDescription.getText().toString());
            params.put("website", website.getText().toString());
            params.put("jobTitle", jobTitle.getText().toString());
            // The country code is sent with a leading plus, e.g. "+44"; countryCode2 is sent only
            // when the phone 2 flag is "YES".
            params.put("countryCode1", ccp1.getSelectedCountryCodeWithPlus());

            if (fields != null && fields.getPhone2() != null && fields.getPhone2().equals("YES")) {
                params.put("countryCode2", ccp2.getSelectedCountryCodeWithPlus());
            }

            params.put("leadInterest", et_lead_interest.getText().toString());
            params.put("probabilityPercentage", et_probability_of_closure.getText().toString());
            params.put("expectedClosureDate", et_expected_closure_date.getText().toString());
            params.put("products", getAllTags(products));

            if (lead_lat != "") {
                params.put("latitude", lead_lat);
            }
            if (lead_long != "") {
                params.put("longitude", lead_long);
            }

            // Each child of the custom-field layout is a TextInputLayout built by
            // doApiCallForCustomFields. The edit text's tag, the field number, becomes the key,
            // and its text becomes the value.
            for (int i = 0; i < customFieldsLayout.getChildCount(); i++) {
                TextInputLayout myTil = (TextInputLayout) customFieldsLayout.getChildAt(i);
                String fieldValue = myTil.getEditText().getText().toString();
                params.put(myTil.getEditText().getTag().toString(), fieldValue);
            }

            System.out.println("REQUEST PARAMS FOR EDIT --> " + params.toString());

            ApiClient.getRetrofitClient(this).editCustomerInfoAPIJSON(params).enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                    // The dialog is dismissed first so it closes whatever the outcome. statusCode
                    // is cast to String, so a null body or a non-string code throws and is shown
                    // as an error with the exception message.
                    pDialog.dismiss();
                    try {
                        String statusCode = (String) response.body().get("statusCode");
                        if (statusCode.equals("1")) {
                            Toast.makeText(EditLeadWithSelectedFields.this, "Successfully updated", Toast.LENGTH_SHORT).show();
                            // A successful edit closes the screen, as does a successful create.
                            finish();
                        } else {
                            Log.d("AddMoreFieldsActivity", "onResponse: status code != 1");
                            Toast.makeText(EditLeadWithSelectedFields.this, getString(R.string.error) + "11", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.d("AddMoreFieldsActivity", "createCustomerEnquiry onResponse: " + e.getMessage());
                        Toast.makeText(EditLeadWithSelectedFields.this, getString(R.string.error) + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    pDialog.dismiss();
                    Log.d("AddMoreFieldsActivity", "createCustomerEnquiry onFailure: " + t.getMessage());
                    Toast.makeText(EditLeadWithSelectedFields.this, getString(R.string.error) + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            pDialog.dismiss();
            Utils.showNonetworkDialog(this);
        }
    }

    /**
     * Joins the completed tags and any trailing typed text into one comma-separated string. A null
     * view, null text or null tag list gives an empty string.
     */
    private String getAllTags(TagsEditText tagsEditText) {
        if (tagsEditText == null) {
            return "";
        }
        try {
            Editable tagsEditable = tagsEditText.getText();
            if (tagsEditable == null) {
                return "";
            }
            String tagsText = tagsEditable.toString();
            String tagsByComma = tagsEditText.getTagsByComma();
            if (tagsByComma == null) {
                return "";
            }
            // Text typed after the last completed tag is appended as one more tag
            String tb = tagsByComma.replaceAll(",", " ");
            // Example: tags "a,b" with text "a b c" give tb "a b" (length 3), a remainder of "c"
            // and the result "a,b,c". With nothing typed after the tags, the result is "a,b" with
            // a trailing comma. If the text is shorter than tb, substring throws and the catch
            // returns "".
            String finalTags = tagsByComma.concat(",").concat(tagsText.substring(tb.length()).trim());
            return finalTags;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Builds a new enquiry from the form without customerID. The dialog is shown before the
     * connectivity check, as in editCustomerInfo, but the follow-up person key comes from the
     * field's tag rather than from followUpPersonKey.
     */
    private void createCustomerEnquiry() {

        setProgressDialog();

        if (Utils.isInternetConnected(this)) {

            List<NameValuePair> args = Utils.getDefaultParams();

            Map<String, String> params = new HashMap<>();

            for (NameValuePair pair : args) {
                params.put(pair.getName(), pair.getValue());
            }

            params.put("custName", custName.getText().toString());
            params.put("phone1", phone1.getText().toString());
            params.put("phone2", phone2.getText().toString());
            params.put("email", email.getText().toString());
            params.put("organization", organization.getText().toString());
            params.put("address", address.getText().toString());

            if (lead_lat != "") {
                params.put("latitude", lead_lat);
            }
            if (lead_long != "") {
                params.put("longitude", lead_long);
            }

            params.put("referredBy", referredBy.getText().toString());
            params.put("dealSize", dealSize.getText().toString());
            params.put("tags", getAllTags(tags));

            // The tag is the index stored by buildFollowUpPersons; it is unboxed and looked up in
            // personsKeyArray. With no person picked, the tag is null and the key sent is null.
            Object tagObject = followUpPerson.getTag();
            String followUpPersonKey = tagObject != null ? personsKeyArray.get((int) tagObject) : null;

            params.put("followUpPerson", followUpPersonKey);
            params.put("dealDescription", dealDescription.getText().toString());
            params.put("website", website.getText().toString());
            params.put("jobTitle", jobTitle.getText().toString());
            params.put("countryCode1", ccp1.getSelectedCountryCodeWithPlus());

            if (fields != null && fields.getPhone2() != null && fields.getPhone2().equals("YES")) {
                params.put("countryCode2", ccp2.getSelectedCountryCodeWithPlus());
            }

            params.put("leadInterest", et_lead_interest.getText().toString());
            params.put("probabilityPercentage", et_probability_of_closure.getText().toString());
            params.put("expectedClosureDate", et_expected_closure_date.getText().toString());
            params.put("products", getAllTags(products));

            System.out.println("REQUEST PARAMS FOR EDIT --> " + params.toString());

            ApiClient.getRetrofitClient(this).createCustomerEnquiry(params).enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                    // On statusCode "1" the screen closes; any other code shows the generic error,
                    // and a null body or non-string code goes to the catch.
                    pDialog.dismiss();
                    try {
                        String statusCode = (String) response.body().get("statusCode");
                        if (statusCode.equals("1")) {
                            Toast.makeText(EditLeadWithSelectedFields.this, "Successfully created", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Log.d("AddMoreFieldsActivity", "onResponse: status code != 1");
                            Toast.makeText(EditLeadWithSelectedFields.this, getString(R.string.error) + "22", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.d("AddMoreFieldsActivity", "createCustomerEnquiry onResponse: " + e.getMessage());
                        Toast.makeText(EditLeadWithSelectedFields.this, getString(R.string.error) + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    pDialog.dismiss();
                    Log.d("AddMoreFieldsActivity", "createCustomerEnquiry onFailure: " + t.getMessage());
                    Toast.makeText(EditLeadWithSelectedFields.this, getString(R.string.error) + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            pDialog.dismiss();
            Utils.showNonetworkDialog(this);
        }
    }

    /**
     * Save-time check: only a non-empty name is required, and whitespace alone passes.
     */
    private boolean validateNew() {
        if (custName.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please enter your name", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Also updates the shared currentDate, so the next picker opens on this date. monthOfYear is
     * zero-based like Calendar.MONTH and is set directly. Output is formatted as yyyy-MM-dd, and
     * Locale.US keeps ASCII digits whatever the device locale.
     */
    DatePickerDialog.OnDateSetListener closureDateCallback = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            currentDate.set(Calendar.YEAR, year);
            currentDate.set(Calendar.MONTH, monthOfYear);
            currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            et_expected_closure_date.setText(sdf.format(currentDate.getTime()));
        }
    };

    /**
     * Picks from phone-number rows, so the returned URI points at one number with its contact's
     * display name, which contactPicked reads.
     */
    public void pickContact() {

        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, RESULT_PICK_CONTACT);

    }

    /**
     * REQUEST_ADD_MORE_FIELDS reloads the flags whatever the result code. It sets onResume first
     * so the reload keeps typed text, and it needs customerProfile and pDialog from the first
     * load. A picked location overwrites the address text and sets the coordinates sent on save,
     * while a cancelled pick leaves them unchanged.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case REQUEST_ADD_MORE_FIELDS:
                onResume = true;
                getSelectedFields(customerProfile);
                break;
            case REQUEST_CODE_CHOOSE_LOCATION:
                if (resultCode == RESULT_OK) {
                    String address = data.getStringExtra("ADDRESS");
                    lead_lat = data.getStringExtra("LATITUDE");
                    lead_long = data.getStringExtra("LONGITUDE");
                    this.address.setText(address);
                }
                break;
            case RESULT_PICK_CONTACT:
                if (resultCode == RESULT_OK)
                    contactPicked(data);
                else
                    Utils.showToast(this, "Failed to pick the contacts");
                break;
        }
    }

    /**
     * Reads the first row of the picked phone entry and copies its display name and number into
     * the name and phone fields. A null or empty cursor, or a missing column, throws and is
     * caught, leaving the fields unchanged.
     */
    private void contactPicked(Intent data) {
        try {

            Uri result = data.getData();

            try (Cursor cursor = getContentResolver().query(result, null, null, null, null)) {
                cursor.moveToFirst();
                int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                String num = cursor.getString(phoneIndex);
                String name = cursor.getString(nameIndex);

                this.custName.setText(name);
                this.phone.setText(num);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks name, deal size (with bounds 0 and 20) and phone in turn via Utils.validate, stopping
     * at the first failure.
     */
    public boolean validate() {

        if (!Utils.validate(custName, "Lead Name", false, Utils.minLength, Utils.maxLength)) {
            return false;
        }

        if (!Utils.validate(dealSize, "Deal Size", false, 0, 20)) {
            return false;
        }

        if (!Utils.validate(this.phone, "Phone", false, Utils.phoneMinLength, Utils.phoneMaxLength)) {
            return false;
        }

        return true;
    }

    private void getAutoSuggestPlaceName() {
    }

    private void setCustomerGroup() {
    }

    /**
     * Inflates back_menu; returning true makes it shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.back_menu, menu);

        return true;
    }

    /**
     * The toolbar's up arrow goes through onBackPressed, so it gets the same unsaved-change prompt
     * as the system back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
