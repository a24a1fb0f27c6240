/*
 * Runs the lead-creation screen. It inflates a form, asks the server which optional fields to
 * show, fills the chooser lists (follow-up types, deal stages, reminder times and follow-up
 * persons) and submits the entered lead. On every resume, doApiCall fetches the field switches and
 * toggles visibility, then reloads the chooser data through loadAllThree and, when flagged, builds
 * server-defined custom fields. The chooser data is also cached in SharedPreferences, so
 * loadAllThreeOffline can fill the lists without a network. Choosers keep parallel name and key
 * lists, and the getSelected...Key methods turn the shown name back into its key at submit time.
 */
package co.melderix.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import co.melderix.R;
import co.melderix.autoCompletor.AutoCompleteAdapter;
import co.melderix.database.CreateLeadJson;
import co.melderix.database.DatabaseHandler;
import co.melderix.models.SelectedFields;
import co.melderix.models.SelectedFieldsResponse;
import co.melderix.services.ApiClient;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.AddDealStagesNew;
import co.melderix.ui.activities.AddMoreFieldsActivity;
import co.melderix.ui.activities.ChooseLeadLocationActivity;
import co.melderix.ui.activities.ImportContactActivity;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.activities.Offline;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Tags.TagsEditText;
import co.melderix.utils.Utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener so the save button, date fields, add-fields link and contact
 * button share one switch in onClick. Views given their own lambda listeners bypass that switch.
 */
public class CreateLead extends Fragment implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code for the system contact picker; onActivityResult routes it to pickNameAndNumber.
     */
    private static final int RESULT_PICK_CONTACT = 666;
    /**
     * Static, so a chosen location stays set for every later instance of this fragment until
     * a lead is saved. createCustomerEnquiry sends it only when non-empty, while
     * buildParams always includes it.
     */
    static String lead_lat = "";
    static String lead_long = "";
    /**
     * Holds the custom-field flag from the selected-fields response; only "YES" in any case
     * triggers doApiCallForCustomFields.
     */
    String isCustomFieldsAvailable;
    ImageView imgPlus, imgMinus;
    RelativeLayout additionalLayout;
    TextView tvAddFields;
    TextView adddealstage;
    TextView chooseFromMap;
    RelativeLayout addressRL;
    AutoCompleteTextView location_edttxt;
    /**
     * The prefill values are copied from the fragment arguments in onCreate, which runs before
     * onCreateView, so initializeAll can write them into the name, phone and email fields.
     */
    String newEmail = "";
    String newPhone = "";
    String newFirstName = "";
    String newName = "";
    String newLastName = "";
    /**
     * Server key of the logged-in user, found in loadAllThree by matching the stored username.
     * buildParams sends it when the follow-up person reads "Self", and it stays empty until such a
     * match is found.
     */
    String keyForSelf = "";
    // Setting follow up date
    Calendar currentDate;
    TextView topTexttv;
    private Button contactPick;
    View view;
    private EditText custFirstName, custName, custLastName, et_lead_interest, et_probability_of_closure, et_expected_closure_date;
    private TextInputLayout til_custLastName, til_organization, til_jobTitle;
    private TextInputLayout til_website, til_dealSize, til_followupDate, til_dealDescription, til_followUpPerson, til_tags, til_notes, til_custGroup, til_followupActivity;
    private TextInputLayout til_custFirstName, til_phone1, til_phone2, til_products, til_dealStage, til_followupTime, til_address;
    private TextInputLayout til_email, til_referredBy;
    private EditText customerGroup, phone, phone1, phone2, email, organization, website, dealDescription, referredBy, address, dealSize, followUpPerson, reminderTime, notes, followupDate;
    private EditText followupPerson, followupTime, jobTitle, followupType, firstName, lastName, dealStage;
    private TagsEditText tags, products;
    private TimePickerDialog followupTimeDialog;
    private RelativeLayout rl_dealStage;
    /**
     * Field switches from the last selected-fields response. This is null until the first response
     * arrives, which is why both add-fields actions in onClick check it before opening
     * AddMoreFieldsActivity.
     */
    private SelectedFields fields;
    private CountryCodePicker ccp1, ccp2;
    private ImageButton pickContact;
    private Button buttonSave;
    private ProgressDialog pDialog;
    private String screenName;
    private boolean addDealStageCliked;
    private LinearLayout ll_import_contacts, ll_scan_card;
    LinearLayout allFieldsLayout, customFieldsLayout;
    private Boolean isNewRecord = true;
    SessionManager session;
    /**
     * Each name/key pair of lists is parallel: index i of the name list is the text shown to the
     * user, and index i of the key list is what is sent to the server. Both must be filled in the
     * same loop, or the lookups return the wrong key.
     */
    ArrayList<String> dealStageNameArray, dealStageKeyArray;
    ArrayList<String> personsNameArray, personsKeyArray;
    ArrayList<String> reminderTimeNameArray, reminderTimeKeyArray;
    ArrayList<String> followupTypeNameArray, followupTypeKeyArray;
    ArrayList<String> custGroupNameArray = new ArrayList<>(), custGroupKeyArray = new ArrayList<>();
    /**
     * These raw arrays come from the last online loadAllThree. showFollowupTypes and
     * showReminderTimes read them instead of the name lists, and loadAllThreeOffline never sets
     * them.
     */
    private JSONArray dealStageResults, followupTypeResults, reminderTimeResults;
    DatabaseHandler db;
    /**
     * Request code for the READ_CONTACTS permission prompt, checked in onRequestPermissionsResult.
     */
    private static final int PERMISSION_READ_CONTACTS = 123;
    FloatingActionButton floatingActionButton;
    /**
     * Request codes that let onActivityResult tell the import screen and the location chooser
     * apart.
     */
    private static final int REQUEST_CODE_IMPORT_CONTACTS = 9944;
    private static final int REQUEST_CODE_CHOOSE_LOCATION = 9969;
    /**
     * Obtained in onCreateView from the "MeldeRix" preferences; it also holds the cached
     * all-three response under "all_three_offline_cl".
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Writes the picked date into currentDate and shows it as yyyy-MM-dd. The picker's month and
     * Calendar.MONTH are both zero-based, so the month is stored unchanged. currentDate is shared
     * with closureDateCallback, so the next picker of either kind opens on the last date chosen.
     */
    DatePickerDialog.OnDateSetListener followupDateCallback = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            currentDate.set(Calendar.YEAR, year);
            currentDate.set(Calendar.MONTH, month);
            currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String dateStr = "yyyy-MM-dd";
            SimpleDateFormat format = new SimpleDateFormat(dateStr, Locale.US);
            followupDate.setText(format.format(currentDate.getTime()));
        }
    };
    /**
     * Same steps as followupDateCallback, but the formatted date goes into the expected-closure
     * field instead.
     */
    DatePickerDialog.OnDateSetListener closureDateCallback = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            currentDate.set(Calendar.YEAR, year);
            currentDate.set(Calendar.MONTH, month);
            currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String dateStr = "yyyy-MM-dd";
            SimpleDateFormat format = new SimpleDateFormat(dateStr, Locale.US);
            et_expected_closure_date.setText(format.format(currentDate.getTime()));
        }
    };

    /**
     * Inflates the form and wires it, loads chooser data online or from the cache, reads the
     * screenName argument, and sets the country pickers. The order matters: initializeAll must
     * fill the view fields before anything below touches them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.create_lead, container, false);
        contactPick = view.findViewById(R.id.contact_picker);
        contactPick.setTransformationMethod(null);
        contactPick.setOnClickListener(CreateLead.this);
        // This read uses SessionManager.context rather than getActivity(). It must run before
        // loadAllThreeOffline, which returns early while sharedPreferences is null.
        sharedPreferences = SessionManager.context.getSharedPreferences("MeldeRix", Context.MODE_PRIVATE);

        location_edttxt = (AutoCompleteTextView) view.findViewById(R.id.location_edttxt);
        // initializeAll needs the inflated view and writes the newName, newPhone and newEmail
        // values from onCreate into the form. It must run before the country pickers below bind to
        // phone1.
        initializeAll();
        db = new DatabaseHandler(getActivity());
        // The cast fails when the host is not an AppCompatActivity, and the title call fails when
        // there is no action bar. In both cases the catch leaves the title unchanged.
        try {
            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            actionBar.setTitle("Create Lead");
        } catch (Exception e) {

        }
        // Requesting a menu rebuild lets onCreateOptionsMenu clear the host's items and show this
        // screen's menu.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);

        // Starting date for both date pickers, later moved by whichever picker was used last.
        currentDate = Calendar.getInstance();
        try {
            ((MainActivity) getActivity()).resetTabs();
            ((MainActivity) getActivity()).hideTitle();
        } catch (Exception e) {
        }
        // If network is available load data from web else from the cached response
        if (isNetworkAvailable()) {
            loadAllThree();
        } else {
            // Reads the copy cached by the last online loadAllThree. With nothing cached, the
            // lists keep their earlier values.
            loadAllThreeOffline();
        }
        //set global reference to current Fragment
        MainActivity.createLead = this;
        try {
            // screenName comes from the arguments. "Won" or "Lost" in any case hides the
            // add-fields row and its spacer, and onCreateOptionsMenu also drops the menu for those
            // screens.
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                screenName = bundle.getString("screenName");
            }
            if (screenName != null && (screenName.equalsIgnoreCase("Won") || screenName.equalsIgnoreCase("Lost"))) {
                view.findViewById(R.id.ll_add_more_fields).setVisibility(View.GONE);
                view.findViewById(R.id.view_to_fill_space).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.ll_add_more_fields).setVisibility(View.VISIBLE);
                view.findViewById(R.id.view_to_fill_space).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.d("CreateLead", "onCreateView: " + e.getMessage());
        }
        // Runs after the screenName branch, so privilege 2 or 3 hides the add-fields row even when
        // that branch showed it.
        setAddOrEditButtonVisibility();
        // Country Code Picker
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // "US" is used only when no TelephonyManager is returned; otherwise the network country
        // ISO goes to both pickers.
        String countryCode = "US";
        if (telephonyManager != null) {
            countryCode = telephonyManager.getNetworkCountryIso();
        }

        ccp1 = (CountryCodePicker) view.findViewById(R.id.ccp1);
        ccp1.setCountryForNameCode(countryCode);
        // Binding phone1 to ccp1 lets the picker work with the typed number. phone1 and phone are
        // the same view, both looked up by R.id.phone. createCustomerEnquiry sends each picker's
        // code with a plus sign separately from the number.
        ccp1.registerCarrierNumberEditText(phone1);
        ccp2 = (CountryCodePicker) view.findViewById(R.id.ccp2);
        ccp2.setCountryForNameCode(countryCode);
        ccp2.registerCarrierNumberEditText(phone2);

        return view;
    }

    /**
     * True only when an active network exists and reports connected; getActiveNetworkInfo returns
     * null when there is no active network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Runs on first display and after each return from another activity such as
     * AddMoreFieldsActivity, so the field switches and custom fields are read again each time.
     * Offline, the visibility defined by the layout stays.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isNetworkAvailable()) {
            doApiCall();
        }
    }

    /**
     * Creates a new non-cancelable dialog and stores it in pDialog, replacing any earlier
     * reference. The network callbacks that follow are the ones that dismiss it.
     */
    private void setProgressDialog() {
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Fetches which optional fields are switched on and applies them to the form, then reloads the
     * chooser data and, if flagged, the custom fields. A slow connection only shows a warning; the
     * request is still sent.
     */
    private void doApiCall() {
        setProgressDialog();
        if (Utils.isInternetConnected(getContext())) {
            if (!ConnectivityUtil.isConnectedFast(getContext())) {
                String title = "Error";
                String subject = "Weak Internet";
                String body = "Sorry, Poor Internet connection!! Try to find a stronger signal";
                Utils.showCookieBar(getActivity(), title, subject, body);
            }
            // The default params become the Retrofit query map; if two params share a name, the
            // last value wins.
            List<NameValuePair> params = Utils.getDefaultParams();
            Map<String, String> queryMap = new HashMap<>();
            for (NameValuePair pair : params) {
                queryMap.put(pair.getName(), pair.getValue());
            }
            Call<SelectedFieldsResponse> call = ApiClient.getRetrofitClient(getContext())
                    .getSelectedFieldsForCreateLeadScreen(queryMap);
            // Retrofit delivers these callbacks on Android's main thread, so views are changed
            // directly inside them.
            call.enqueue(new Callback<SelectedFieldsResponse>() {
                @Override
                public void onResponse(Call<SelectedFieldsResponse> call, Response<SelectedFieldsResponse> response) {
                    pDialog.dismiss();
                    try {
                        // response.body() is null on an HTTP error. The resulting exception lands
                        // in the catch below, which shows a toast and leaves visibility unchanged.
                        fields = response.body().getSelectedFields();
                        isCustomFieldsAvailable = response.body().getCustomFieldsAvailable();
                        // Each switch shows its field only for exactly "YES" (case-sensitive); any
                        // other value hides both the layout and the edit text. An exception
                        // part-way, such as a null switch, stops the remaining switches from being
                        // applied.
                        if (fields.getEmail().equals("YES")) {
                            til_email.setVisibility(View.VISIBLE);
                            email.setVisibility(View.VISIBLE);
                        } else {
                            til_email.setVisibility(View.GONE);
                            email.setVisibility(View.GONE);
                        }
                        if (fields.getPhone2().equals("YES")) {
                            til_phone2.setVisibility(View.VISIBLE);
                            phone2.setVisibility(View.VISIBLE);
                            ccp2.setVisibility(View.VISIBLE);
                        } else {
                            ccp2.setVisibility(View.GONE);
                            til_phone2.setVisibility(View.GONE);
                            phone2.setVisibility(View.GONE);
                        }
                        // Organization is always shown, whatever the switches say.
                        til_organization.setVisibility(View.VISIBLE);
                        organization.setVisibility(View.VISIBLE);
                        // The address switch toggles the wrapping RelativeLayout, so the
                        // choose-from-map link hides and shows with the field.
                        if (fields.getAddress().equals("YES")) {
                            addressRL.setVisibility(View.VISIBLE);
                        } else {
                            addressRL.setVisibility(View.GONE);
                        }
                        if (fields.getReferredBy().equals("YES")) {
                            til_referredBy.setVisibility(View.VISIBLE);
                            referredBy.setVisibility(View.VISIBLE);
                        } else {
                            til_referredBy.setVisibility(View.GONE);
                            referredBy.setVisibility(View.GONE);
                        }
                        if (fields.getDealSize().equals("YES")) {
                            til_dealSize.setVisibility(View.VISIBLE);
                            dealSize.setVisibility(View.VISIBLE);
                        } else {
                            til_dealSize.setVisibility(View.GONE);
                            dealSize.setVisibility(View.GONE);
                        }
                        if (fields.getTags().equals("YES")) {
                            til_tags.setVisibility(View.VISIBLE);
                            tags.setVisibility(View.VISIBLE);
                        } else {
                            til_tags.setVisibility(View.GONE);
                            tags.setVisibility(View.GONE);
                        }
                        if (fields.getFollowUpPerson().equals("YES")) {
                            til_followUpPerson.setVisibility(View.VISIBLE);
                            followUpPerson.setVisibility(View.VISIBLE);
                        } else {
                            til_followUpPerson.setVisibility(View.GONE);
                            followUpPerson.setVisibility(View.GONE);
                        }
                        if (fields.getDealDescription().equals("YES")) {
                            til_dealDescription.setVisibility(View.VISIBLE);
                            dealDescription.setVisibility(View.VISIBLE);
                        } else {
                            til_dealDescription.setVisibility(View.GONE);
                            dealDescription.setVisibility(View.GONE);
                        }
                        if (fields.getWebsite().equals("YES")) {
                            til_website.setVisibility(View.VISIBLE);
                            website.setVisibility(View.VISIBLE);
                        } else {
                            til_website.setVisibility(View.GONE);
                            website.setVisibility(View.GONE);
                        }
                        if (fields.getJobTitle().equals("YES")) {
                            til_jobTitle.setVisibility(View.VISIBLE);
                            jobTitle.setVisibility(View.VISIBLE);
                        } else {
                            til_jobTitle.setVisibility(View.GONE);
                            jobTitle.setVisibility(View.GONE);
                        }
                        if (fields.getProducts().equals("YES")) {
                            til_products.setVisibility(View.VISIBLE);
                            products.setVisibility(View.VISIBLE);
                        } else {
                            til_products.setVisibility(View.GONE);
                            products.setVisibility(View.GONE);
                        }
                        if (fields.getDealStage().equals("YES")) {
                            rl_dealStage.setVisibility(View.VISIBLE);
                            til_dealStage.setVisibility(View.VISIBLE);
                            dealStage.setVisibility(View.VISIBLE);
                        } else {
                            rl_dealStage.setVisibility(View.GONE);
                            til_dealStage.setVisibility(View.GONE);
                            dealStage.setVisibility(View.GONE);
                        }
                        if (fields.getNotes().equals("YES")) {
                            til_notes.setVisibility(View.VISIBLE);
                            notes.setVisibility(View.VISIBLE);
                        } else {
                            til_notes.setVisibility(View.GONE);
                            notes.setVisibility(View.GONE);
                        }
                        // One switch drives both the follow-up date and the follow-up time fields.
                        if (fields.getFollowupReminder().equals("YES")) {
                            til_followupDate.setVisibility(View.VISIBLE);
                            til_followupTime.setVisibility(View.VISIBLE);
                            followupDate.setVisibility(View.VISIBLE);
                            followupTime.setVisibility(View.VISIBLE);
                        } else {
                            til_followupDate.setVisibility(View.GONE);
                            til_followupTime.setVisibility(View.GONE);
                            followupDate.setVisibility(View.GONE);
                            followupTime.setVisibility(View.GONE);
                        }
                        if (fields.getNextActivity().equals("YES")) {
                            til_followupActivity.setVisibility(View.VISIBLE);
                            followupType.setVisibility(View.VISIBLE);
                        } else {
                            til_followupActivity.setVisibility(View.GONE);
                            followupType.setVisibility(View.GONE);
                        }
                        // Refreshes the chooser lists and their offline cache on every resume.
                        loadAllThree();
                        // The custom-field flag is known only once this response arrives, so the
                        // custom-field request is chained here rather than started from
                        // onCreateView.
                        if (isCustomFieldsAvailable.equalsIgnoreCase("YES")) {
                            doApiCallForCustomFields();
                        }

                    } catch (Exception e) {
                        Log.d("AddMoreFieldsActivity", "onResponse: " + e.getMessage());
                        Toast.makeText(getContext(), "11112131886214" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<SelectedFieldsResponse> call, Throwable t) {
                    pDialog.dismiss();
                    Log.d("AddMoreFieldsActivity", "onFailure: " + t.getMessage());
                    Toast.makeText(getContext(), "22222" + getString(R.string.error) + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Utils.showNonetworkDialog(getContext());
        }
    }

    private void loadCustomFields() {
        TextInputLayout textInputLayout = new TextInputLayout(
                getActivity(), null,
                R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox);
        textInputLayout.setHint("Custom field 1");
        textInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
        textInputLayout.setBoxCornerRadii(5.0f, 5.0f, 5.0f, 5.0f);
        TextInputEditText textInputEditText = new TextInputEditText(textInputLayout.getContext());
        textInputLayout.addView(textInputEditText);
        allFieldsLayout.addView(textInputLayout);
    }

    /**
     * Builds one outlined text input per server-defined custom field inside customFieldsLayout.
     * Clearing the layout first keeps repeated resumes from stacking duplicate inputs.
     */
    private void doApiCallForCustomFields() {
        System.out.println("INSIDE CUSTOM FIELDS ADD.... ");
        customFieldsLayout.removeAllViews();
        if (Utils.isInternetConnected(getContext())) {
            if (!ConnectivityUtil.isConnectedFast(getContext())) {
                String title = "Error";
                String subject = "Weak Internet";
                String body = "Sorry, Poor Internet connection!! Try to find a stronger signal";
                Utils.showCookieBar(getActivity(), title, subject, body);
            }
            List<NameValuePair> params = Utils.getDefaultParams();
            ApiSender apiSender = new ApiSender(getContext(), (context, api, data) -> {
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    Log.e("RESPONSE", data);
                    // statusCode arrives as a string and is parsed. Only 1 counts as success; any
                    // other code shows the server's statusMessage.
                    if (Integer.parseInt(jsonObj.getString("statusCode")) == 1) {
                        // getJSONArray throws JSONException when the key is missing, so an absent
                        // list ends in the catch below rather than at this check.
                        if (jsonObj.getJSONArray("customFields") != null) {
                            JSONArray jsonArray = jsonObj.getJSONArray("customFields");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                String fieldOrder = obj.getString("fieldOrder");
                                String fieldNumber = obj.getString("fieldNumber");
                                String fieldLabel = obj.getString("fieldLabel");
                                String fieldDataType = obj.getString("fieldDataType");
                                // Inputs are appended in the order of the server array, and each
                                // label becomes the hint.
                                TextInputLayout textInputLayout = new TextInputLayout(
                                        getActivity(), null,
                                        R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox);
                                textInputLayout.setHint(fieldLabel);
                                // fieldNumber is set as the tag on both the layout and its edit
                                // text. createCustomerEnquiry reads the edit text's tag as the
                                // request key for the typed value.
                                textInputLayout.setTag(fieldNumber);
                                textInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
                                textInputLayout.setBoxCornerRadii(5.0f, 5.0f, 5.0f, 5.0f);
                                TextInputEditText textInputEditText = new TextInputEditText(textInputLayout.getContext());
                                textInputEditText.setTag(fieldNumber);
                                textInputLayout.addView(textInputEditText);
                                customFieldsLayout.addView(textInputLayout);
                            }
                        }
                    } else {
                        String str = jsonObj.getString("statusMessage");
                        Utils.showToast(context, str);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, params);
            apiSender.execute(Config.GetCustomFields, "GET");
        } else {
            Utils.showNonetworkDialog(getContext());
        }
    }

    /**
     * Fetches follow-up types, deal stages, reminder times and follow-up persons in one request
     * and fills the parallel name/key lists. The raw body is cached before the status is checked,
     * so the offline copy is always the last response, even an error. Four separate try blocks
     * parse the same body, so one missing section leaves the others filled.
     */
    public void loadAllThree() {
        if (Utils.isInternetConnected(getActivity())) {
            List<NameValuePair> params = Utils.getDefaultParams();
            ApiSender apiSender = new ApiSender(getActivity(), (context, api, data) -> {
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    // commit writes synchronously, so the cached copy is stored before any parsing
                    // starts.
                    editor = sharedPreferences.edit();
                    editor.putString("all_three_offline_cl", data);
                    editor.commit();
                    Log.e("QQQQQQQQ", sharedPreferences.getString("all_three_offline_cl", ""));
                    if (Integer.parseInt(jsonObj.getString("statusCode")) == 1) {
                        followupTypeNameArray = new ArrayList<>();
                        followupTypeKeyArray = new ArrayList<>();
                        if (jsonObj.getJSONArray("followupTypes") != null) {
                            // The follow-up types are kept whole for showFollowupTypes as well as
                            // split into the name and key lists.
                            followupTypeResults = jsonObj.getJSONArray("followupTypes");
                            JSONArray jsonArray = jsonObj.getJSONArray("followupTypes");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                followupTypeNameArray.add(obj.getString("followupType"));
                                followupTypeKeyArray.add(obj.getString("followupTypeCode"));
                            }
                        }
                    } else {
                        String error_message = jsonObj.getString("statusMessage");
                        Utils.showToast(context, error_message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonObj1 = new JSONObject(data);
                    // The deal-stage lists are replaced before the status check, so an error
                    // response leaves them empty rather than holding the previous entries.
                    dealStageNameArray = new ArrayList<>();
                    dealStageKeyArray = new ArrayList<>();
                    if (Integer.parseInt(jsonObj1.getString("statusCode")) == 1) {
                        if (jsonObj1.getJSONArray("subStages") != null) {
                            // A missing subStages array throws before this assignment, so
                            // dealStageResults keeps its previous value and the loop below is
                            // skipped.
                            dealStageResults = jsonObj1.getJSONArray("subStages");
                        }
                        for (int i = 0; i < dealStageResults.length(); i++) {
                            JSONObject obj = dealStageResults.getJSONObject(i);
                            dealStageNameArray.add(obj.getString("subStageName"));
                            dealStageKeyArray.add(obj.getString("subStageCode"));
                        }
                    } else {
                        String error_message = jsonObj1.getString("statusMessage");
                        Utils.showToast(context, error_message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonObj1 = new JSONObject(data);
                    reminderTimeNameArray = new ArrayList<>();
                    reminderTimeKeyArray = new ArrayList<>();
                    if (Integer.parseInt(jsonObj1.getString("statusCode")) == 1) {
                        if (jsonObj1.getJSONArray("reminderTimes") != null) {
                            reminderTimeResults = jsonObj1.getJSONArray("reminderTimes");
                            for (int i = 0; i < reminderTimeResults.length(); i++) {
                                JSONObject obj = reminderTimeResults.getJSONObject(i);
                                reminderTimeNameArray.add(obj.getString("reminderTime"));
                                reminderTimeKeyArray.add(obj.getString("reminderTimeCode"));
                            }
                        }
                    } else {
                        String error_message = jsonObj1.getString("statusMessage");
                        Utils.showToast(context, error_message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    if (Integer.parseInt(jsonObj.getString("statusCode")) == 1) {
                        personsNameArray = new ArrayList<>();
                        personsKeyArray = new ArrayList<>();
                        if (jsonObj.getJSONArray("followupPersons") != null) {
                            JSONArray jsonArray = jsonObj.getJSONArray("followupPersons");
                            // Self is always the first choice, paired with the literal key "Self".
                            // buildParams swaps that key for keyForSelf.
                            personsNameArray.add("Self");
                            personsKeyArray.add("Self");
                            // Reads the logged-in username from the same preferences file. The
                            // matching person is left out of the list, so the user appears only as
                            // Self.
                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MeldeRix", Context.MODE_PRIVATE);
                            String restored = sharedPreferences.getString("username", null);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                // The comparison ignores case. With no stored username (null),
                                // nothing matches, every person is listed and keyForSelf keeps its
                                // earlier value.
                                if (obj.getString("followUpPerson").equalsIgnoreCase(restored)) {
                                    keyForSelf = obj.getString("followUpPerson");
                                } else {
                                    personsNameArray.add(obj.getString("userDisplayName"));
                                    personsKeyArray.add(obj.getString("followUpPerson"));
                                }

                            }
                        }
                    } else {
                        String error_message = jsonObj.getString("statusMessage");
                        Utils.showToast(context, error_message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, params);
            apiSender.execute(Config.GetAllThree, "GET");
        } else {
            Utils.showNonetworkDialog(getActivity());
        }
    }

    /**
     * Fills the same lists from the response cached by loadAllThree, using the same four
     * independent parse blocks. It never sets followupTypeResults or reminderTimeResults, so the
     * show... choosers stay empty offline unless an online load ran earlier in this instance.
     */
    public void loadAllThreeOffline() {
        Utils.getDefaultParams();
        // sharedPreferences is set only in onCreateView; before that there is nothing to read.
        if (sharedPreferences == null) {
            return;
        }
        // Empty when nothing was cached. Parsing it then throws in each block, and every list
        // keeps its previous value.
        String row = sharedPreferences.getString("all_three_offline_cl", "");
        try {
            JSONObject jsonObj = new JSONObject(row);
            Log.e("RESPONSE ALL THREE", row);
            if (Integer.parseInt(jsonObj.getString("statusCode")) == 1) {
                followupTypeNameArray = new ArrayList<>();
                followupTypeKeyArray = new ArrayList<>();
                if (jsonObj.getJSONArray("followupTypes") != null) {
                    JSONArray jsonArray = jsonObj.getJSONArray("followupTypes");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        followupTypeNameArray.add(obj.getString("followupType"));
                        followupTypeKeyArray.add(obj.getString("followupTypeCode"));
                    }
                }
            } else {
                // A cached error response repeats its statusMessage on every offline load.
                String error_message = jsonObj.getString("statusMessage");
                Utils.showToast(SessionManager.context, error_message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObj1 = new JSONObject(row);
            dealStageNameArray = new ArrayList<>();
            dealStageKeyArray = new ArrayList<>();
            if (Integer.parseInt(jsonObj1.getString("statusCode")) == 1) {
                // A missing subStages array throws before subStages is used, so the loop runs only
                // over an array that is present.
                JSONArray subStages = null;
                if (jsonObj1.getJSONArray("subStages") != null) {
                    subStages = jsonObj1.getJSONArray("subStages");
                }
                for (int i = 0; i < subStages.length(); i++) {
                    JSONObject subStage = subStages.getJSONObject(i);
                    dealStageNameArray.add(subStage.getString("subStageName"));
                    dealStageKeyArray.add(subStage.getString("subStageCode"));
                }
            } else {
                String error_message = jsonObj1.getString("statusMessage");
                Utils.showToast(SessionManager.context, error_message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObj1 = new JSONObject(row);
            reminderTimeNameArray = new ArrayList<>();
            reminderTimeKeyArray = new ArrayList<>();
            if (Integer.parseInt(jsonObj1.getString("statusCode")) == 1) {
                if (jsonObj1.getJSONArray("reminderTimes") != null) {
                    JSONArray reminderTimesArray = jsonObj1.getJSONArray("reminderTimes");
                    for (int i = 0; i < reminderTimesArray.length(); i++) {
                        JSONObject time = reminderTimesArray.getJSONObject(i);
                        reminderTimeNameArray.add(time.getString("reminderTime"));
                        reminderTimeKeyArray.add(time.getString("reminderTimeCode"));
                    }
                }
            } else {
                String error_message = jsonObj1.getString("statusMessage");
                Utils.showToast(SessionManager.context, error_message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(row);
            if (Integer.parseInt(jsonObj.getString("statusCode")) == 1) {
                personsNameArray = new ArrayList<>();
                personsKeyArray = new ArrayList<>();
                if (jsonObj.getJSONArray("followupPersons") != null) {
                    JSONArray jsonArray = jsonObj.getJSONArray("followupPersons");
                    personsNameArray.add("Self");
                    personsKeyArray.add("Self");
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MeldeRix", Context.MODE_PRIVATE);
                    String restored = sharedPreferences.getString("username", null);
                    Log.e("restored", restored);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        if (obj.getString("followUpPerson").equalsIgnoreCase(restored)) {
                            keyForSelf = obj.getString("followUpPerson");
                        } else {
                            personsNameArray.add(obj.getString("userDisplayName"));
                            personsKeyArray.add(obj.getString("followUpPerson"));
                        }
                    }
                }
            } else {
                String error_message = jsonObj.getString("statusMessage");
                Utils.showToast(SessionManager.context, error_message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the prefill values before the view exists: customerName and customerNumber from the
     * lead lists, name and phone from the won and lost lists. A missing key gives null, which setText
     * later shows as an empty field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String name = bundle.getString("customerName", bundle.getString("name"));
            String phone = bundle.getString("customerNumber", bundle.getString("phone"));
            String email = bundle.getString("email");
            newName = name;
            newPhone = phone;
            newEmail = email;
        }
    }

    /**
     * Privilege IDs "2" and "3" hide the add-fields row; a null ID or any other value shows it.
     */
    private void setAddOrEditButtonVisibility() {
        String privilegeID = Utils.getPrivilegeID();
        if (privilegeID != null && (privilegeID.equals("2") || privilegeID.equals("3"))) {
            view.findViewById(R.id.ll_add_more_fields).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.ll_add_more_fields).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears whatever the host or earlier fragments put in the menu, then adds the create-lead
     * menu except on Won or Lost screens. A null or empty screenName counts as neither.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        //inflate create lead menu
        if (screenName == null || screenName.isEmpty() || (!screenName.equalsIgnoreCase("Won") && !screenName.equalsIgnoreCase("Lost"))) {
            inflater.inflate(R.menu.create_lead_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Search stores this fragment in Utils.backToFragment and then swaps SearchLead into the
     * content frame. Returning false after the swap reports the item as not consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentManager fm = getFragmentManager();
        if (item.getItemId() == R.id.action_search) {
            Utils.backToFragment = CreateLead.this;
            SearchLead searchLead = new SearchLead();
            fm.beginTransaction().replace(R.id.content_frame, searchLead).commit();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refetches the follow-up person list and opens the chooser once it arrives. Unlike
     * loadAllThree, this list has no Self entry and includes the logged-in user, and it replaces
     * what loadAllThree built. Without a connection, nothing happens.
     */
    public void loadFollowUpPersons() {
        if (Utils.isInternetConnected(SessionManager.context)) {
            List<NameValuePair> params = Utils.getDefaultParams();
            ApiSender apiSender = new ApiSender(getActivity(), (context, api, data) -> {
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    if (Integer.parseInt(jsonObj.getString("statusCode")) == 1) {
                        personsNameArray = new ArrayList<>();
                        personsKeyArray = new ArrayList<>();
                        if (jsonObj.getJSONArray("followupPersons") != null) {
                            JSONArray jsonArray = jsonObj.getJSONArray("followupPersons");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                personsNameArray.add(obj.getString("userDisplayName"));
                                personsKeyArray.add(obj.getString("followUpPerson"));
                            }
                        }
                        // The chooser opens only after a success response; an error code shows
                        // statusMessage instead.
                        buildFollowUpPersons();
                    } else {
                        String error_message = jsonObj.getString("statusMessage");
                        Utils.showToast(context, error_message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, params);
            apiSender.execute(Config.GetFollowUpPersons, "GET");
        }
    }

    /**
     * Looks up every form view and wires the chooser, picker and navigation listeners. Several
     * fields are looked up twice, and the later lookup is the one kept: phone2 ends as
     * R.id.phone_2, organization as R.id.org, referredBy as R.id.referred_by2, dealSize as
     * R.id.dealsize and website as R.id.website2.
     */
    public void initializeAll() {
        allFieldsLayout = view.findViewById(R.id.all_fields_ll);
        customFieldsLayout = view.findViewById(R.id.ll_custom_fields_layout);

        et_lead_interest = view.findViewById(R.id.et_lead_interest);
        et_probability_of_closure = view.findViewById(R.id.et_probability_of_closure);
        et_expected_closure_date = view.findViewById(R.id.et_expected_closure_date);
        custName = (EditText) view.findViewById(R.id.custname);
        customerGroup = view.findViewById(R.id.customer_group);
        phone = (EditText) view.findViewById(R.id.phone);
        phone2 = (EditText) view.findViewById(R.id.phone2);
        email = (EditText) view.findViewById(R.id.email);
        referredBy = (EditText) view.findViewById(R.id.referred_by);
        organization = (EditText) view.findViewById(R.id.organization);
        website = (EditText) view.findViewById(R.id.website);
        followupDate = view.findViewById(R.id.followup_date);
        followupPerson = view.findViewById(R.id.followup_person);
        // followupPerson (R.id.followup_person) starts as "Self", which satisfies validate and
        // makes buildParams send keyForSelf. It is a separate view from followUpPerson below.
        followupPerson.setText("Self");
        followupTime = view.findViewById(R.id.followup_time);
        dealSize = (EditText) view.findViewById(R.id.deal_amount);
        tags = (TagsEditText) view.findViewById(R.id.tags2);
        products = view.findViewById(R.id.tags_products);

        additionalLayout = view.findViewById(R.id.ghjk);
        imgPlus = view.findViewById(R.id.imgplus);
        imgMinus = view.findViewById(R.id.imgminus);
        adddealstage = view.findViewById(R.id.adddealstage);
        ll_import_contacts = (LinearLayout) view.findViewById(R.id.ll_import_contacts);
        ll_scan_card = (LinearLayout) view.findViewById(R.id.ll_scan_card);
        tvAddFields = view.findViewById(R.id.tv_add_fields);
        session = new SessionManager(getActivity());
        til_custFirstName = (TextInputLayout) view.findViewById(R.id.til_firstname);
        til_custLastName = (TextInputLayout) view.findViewById(R.id.til_lastname);
        til_custGroup = (TextInputLayout) view.findViewById(R.id.til_customer_group);
        til_phone1 = (TextInputLayout) view.findViewById(R.id.til_phone);
        til_phone2 = (TextInputLayout) view.findViewById(R.id.til_phone_2);
        til_email = (TextInputLayout) view.findViewById(R.id.til_email);
        til_organization = (TextInputLayout) view.findViewById(R.id.til_org);
        til_address = (TextInputLayout) view.findViewById(R.id.til_address2);
        til_referredBy = (TextInputLayout) view.findViewById(R.id.til_referred_by2);

        til_dealSize = (TextInputLayout) view.findViewById(R.id.til_dealsize);
        til_tags = (TextInputLayout) view.findViewById(R.id.til_tags2);
        til_followUpPerson = (TextInputLayout) view.findViewById(R.id.til_followupperson);
        til_dealDescription = (TextInputLayout) view.findViewById(R.id.til_deal_description2);
        til_website = (TextInputLayout) view.findViewById(R.id.til_website2);
        til_jobTitle = view.findViewById(R.id.til_jobtitle);
        til_products = view.findViewById(R.id.til_products);

        custFirstName = (EditText) view.findViewById(R.id.firstname);
        custLastName = (EditText) view.findViewById(R.id.lastname);
        phone2 = (EditText) view.findViewById(R.id.phone_2);
        email = (EditText) view.findViewById(R.id.email);
        organization = (EditText) view.findViewById(R.id.org);
        address = (EditText) view.findViewById(R.id.address2);
        addressRL = view.findViewById(R.id.rl_address);
        chooseFromMap = view.findViewById(R.id.choose_from_map);
        referredBy = (EditText) view.findViewById(R.id.referred_by2);

        dealSize = (EditText) view.findViewById(R.id.dealsize);
        phone1 = (EditText) view.findViewById(R.id.phone);
        // followUpPerson (R.id.followupperson) is the field whose tag createCustomerEnquiry reads.
        // Tapping it reloads the persons from the server before the chooser appears.
        followUpPerson = (EditText) view.findViewById(R.id.followupperson);
        followUpPerson.setOnClickListener(view -> {
            loadFollowUpPersons();
        });
        dealDescription = (EditText) view.findViewById(R.id.deal_description2);
        website = (EditText) view.findViewById(R.id.website2);
        jobTitle = view.findViewById(R.id.jobtitle);
        products = (TagsEditText) view.findViewById(R.id.tags_products);
        rl_dealStage = view.findViewById(R.id.rl_dealStage);
        til_dealStage = view.findViewById(R.id.til_dealStage);
        dealStage = view.findViewById(R.id.deal_stage);
        til_notes = view.findViewById(R.id.til_notes);
        notes = view.findViewById(R.id.notes);
        til_followupDate = (TextInputLayout) view.findViewById(R.id.til_followupDate);
        followupDate = view.findViewById(R.id.followup_date);
        til_followupTime = view.findViewById(R.id.til_followupTime);
        followupTime = view.findViewById(R.id.followup_time);
        til_followupActivity = view.findViewById(R.id.til_followupType);
        followupType = view.findViewById(R.id.type_of_followup);
        topTexttv = view.findViewById(R.id.top_text_tv);
        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.fab_setting_create_lead);
        floatingActionButton.setOnClickListener(this);
        // This starts the location chooser without a request code, so no address or coordinates
        // come back from this entry point; chooseFromMap below uses startActivityForResult.
        topTexttv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ChooseLeadLocationActivity.class);
                startActivity(intent);
            }
        });

        // Privilege 2 or 3 hides the add-deal-stage link.
        if ((SessionManager.getFromSession("privillageID").equalsIgnoreCase("3")) || (SessionManager.getFromSession("privillageID").equalsIgnoreCase("2"))) {
            adddealstage.setVisibility(View.GONE);
        }
        // Adding deal stages needs the network; offline, only a toast is shown.
        adddealstage.setOnClickListener(view -> {
            if (isNetworkAvailable()) {
                addDealStageCliked = true;
                startActivity(new Intent(getActivity(), AddDealStagesNew.class));
            } else {
                Toast.makeText(getActivity(), "This Feature is not Available Offline.", Toast.LENGTH_SHORT).show();
            }
        });

        // This second lookup returns the same view as the earlier dealStage lookup.
        dealStage = view.findViewById(R.id.deal_stage);
        reminderTime = (EditText) view.findViewById(R.id.reminder_time);
        // Choosers read their name lists at tap time, so they show whatever the latest online or
        // offline load put there.
        followupType.setOnClickListener(view -> {
            buildFollowUpTypes();
        });
        dealStage.setOnClickListener(view -> {
            buildDealStages();
        });
        customerGroup.setOnClickListener(view -> {
            buildCustGroups();
        });
        reminderTime.setOnClickListener(view -> {
            buildReminderTimes();
        });

        et_lead_interest.setOnClickListener(v -> buildLeadInterestDialog());

        // Handled in onClick, which opens a date picker whose earliest date is one day ahead.
        et_expected_closure_date.setOnClickListener(this);
        buttonSave = (Button) view.findViewById(R.id.button_save);
        // The lambda set on the next line replaces this listener, so taps on the follow-up time
        // run the lambda and never reach onClick.
        followupTime.setOnClickListener(this);
        followupTime.setOnClickListener(v -> {
            Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int min = cal.get(Calendar.MINUTE);
            // Converts the 24-hour pick to a 12-hour label with a two-digit hour and minute. For
            // example, 14:05 becomes "02:05 PM" and 12:30 stays "12:30 PM". 0:07 gives "12:07 AM",
            // because hour 0 is mapped to 12.
            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), (timePicker, hourOfDay, minute) -> {
                String am_pm = "AM";
                String hh = hourOfDay + "";
                if (hourOfDay >= 12) {
                    am_pm = "PM";
                    hourOfDay = hourOfDay == 12 ? 12 : hourOfDay - 12;
                    if (hourOfDay < 10) {
                        hh = "0" + hourOfDay;
                    } else {
                        hh = hourOfDay + "";
                    }
                } else {
                    hourOfDay = hourOfDay == 0 ? 12 : hourOfDay;
                    if (hourOfDay < 10) {
                        hh = "0" + hourOfDay;
                    } else {
                        hh = hourOfDay + "";
                    }
                }
                String mm = minute + "";
                if (minute < 10) {
                    mm = "0" + minute;
                }
                followupTime.setText(hh + ":" + mm + " " + am_pm);
            }, (hour + (min + 30) / 60) % 24, (min + 30) % 60, false);
            timePickerDialog.show();
        });
        followupDate.setOnClickListener(this);
        buttonSave.setOnClickListener(this);
        tvAddFields.setOnClickListener(this);
        buildAutoCompleteForAssignTo();
        buildAutoCompleteForProducts();
        // Prefill from the arguments read in onCreate; with no arguments the fields stay empty.
        custName.setText(newName);
        phone.setText(newPhone);
        email.setText(newEmail);
        Log.e("RGA Data...", newEmail + " new Email " + newName + " " + newPhone);
        // The chooser's result returns to onActivityResult under REQUEST_CODE_CHOOSE_LOCATION,
        // carrying the address and coordinates.
        chooseFromMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SessionManager.context, ChooseLeadLocationActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_LOCATION);
            }
        });
    }

    /**
     * A fixed three-level choice; the chosen word is written into the field and sent unchanged as
     * leadInterest.
     */
    private void buildLeadInterestDialog() {
        String[] filters = {"HOT", "WARM", "COLD"};
        Utils.buildSpinnerWithDialog(getActivity(), filters, "Select Lead Interest", et_lead_interest);
    }

    /**
     * Shows names only. getSelectedTypeOfFollowupKey later finds the key from the text left in the
     * field.
     */
    public void buildFollowUpTypes() {
        String[] titleArray = new String[followupTypeNameArray.size()];
        String[] types = followupTypeNameArray.toArray(titleArray);
        Utils.buildSpinnerWithDialog(getActivity(), types, "Select Followup Type", followupType);
    }

    /**
     * Same pattern for deal stages; getSelectedDealStageKey turns the shown name back into its
     * key.
     */
    public void buildDealStages() {
        String[] titleArray = new String[dealStageNameArray.size()];
        String[] statuses = dealStageNameArray.toArray(titleArray);
        Utils.buildSpinnerWithDialog(getActivity(), statuses, "Choose a Deal Stage", dealStage);
    }

    /**
     * Same pattern for customer groups, read from custGroupNameArray.
     */
    public void buildCustGroups() {
        String[] titleArray = new String[custGroupNameArray.size()];
        String[] statuses = custGroupNameArray.toArray(titleArray);
        Utils.buildSpinnerWithDialog(getActivity(), statuses, "Choose a Customer Group", customerGroup);
    }

    /**
     * Same pattern for reminder times; getSelectedRemindBeforeKey maps the text back to its key.
     */
    public void buildReminderTimes() {
        String[] titleArray = new String[reminderTimeNameArray.size()];
        String[] statuses = reminderTimeNameArray.toArray(titleArray);
        Utils.buildSpinnerWithDialog(getActivity(), statuses, "Select Reminder Time", reminderTime);
    }

    /**
     * Shows the current person names in followUpPerson. The list in use depends on whether
     * loadAllThree or loadFollowUpPersons filled it last.
     */
    public void buildFollowUpPersons() {
        String[] titleArray = new String[personsNameArray.size()];
        String[] persons = personsNameArray.toArray(titleArray);
        Utils.buildSpinnerWithDialog(getActivity(), persons, "Choose Person", followUpPerson);
    }

    //autocomplete for tags.
    private void buildAutoCompleteForAssignTo() {
        String[] columns = new String[]{"tag"};
        // Suggestions come from Config.GetTags, with "tag" as the displayed column. The empty
        // click listener adds no behaviour of its own.
        AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(getActivity(), "searchTerm", Config.GetTags, columns, "tags");
        tags.setAdapter(autoCompleteAdapter);
        tags.setOnItemClickListener((adapterView, view, i, l) -> {
        });
    }

    //autocomplete for products.
    private void buildAutoCompleteForProducts() {
        String[] columns = new String[]{"tag"};
        // Same setup as the tag field, but against Config.GetTagsForProducts.
        AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(getActivity(), "searchTerm", Config.GetTagsForProducts, columns, "products");
        products.setAdapter(autoCompleteAdapter);
        products.setOnItemClickListener((adapterView, view, i, l) -> {
        });
    }

    /**
     * Checks used by the offline save path. It stops at the first failure, so only one message
     * appears. Name and phone go through Utils.validate with their length bounds, the three
     * follow-up fields only need non-blank text, and deal size uses bounds 0 and 20.
     */
    public boolean validate() {
        if (!Utils.validate(custName, "Lead Name", false, Utils.minLength, Utils.maxLength))
            return false;
        if (!Utils.validate(phone, "Phone", false, Utils.phoneMinLength, Utils.phoneMaxLength))
            return false;
        if (followupDate.getText().toString().trim().length() == 0) {
            Utils.showToast(getActivity(), "Please choose the Followup Date");
            return false;
        }
        if (followupPerson.getText().toString().trim().length() == 0) {
            Utils.showToast(getActivity(), "Please choose the Followup Person");
            return false;
        }
        if (followupTime.getText().toString().trim().length() == 0) {
            Utils.showToast(getActivity(), "Please choose the Followup Time");
            return false;
        }
        if (!Utils.validate(dealSize, "Deal Size", false, 0, 20))
            return false;
        return true;
    }

    /**
     * Builds the JSON body used for offline storage and by CreateEditLead, starting from the
     * session's userInfo object. Without userInfo an empty object is returned; a JSONException
     * part-way returns whatever was added so far.
     */
    public JSONObject buildParams() {
        JSONObject jsonObject = new JSONObject();
        if (SessionManager.getFromSession("userInfo") != null) {
            try {
                jsonObject = new JSONObject(SessionManager.getFromSession("userInfo"));
                // userName is copied to username and then removed, so the body carries only the
                // lowercase key. accumulate turns an existing key into an array, so any field
                // already present in userInfo would be sent as an array.
                jsonObject.accumulate("username", jsonObject.getString("userName"));
                jsonObject.remove("userName");
                jsonObject.accumulate("custName", custName.getText().toString());
                jsonObject.accumulate("phone1", phone.getText().toString());
                jsonObject.accumulate("phone2", phone2.getText().toString());
                jsonObject.accumulate("email", email.getText().toString());
                jsonObject.accumulate("organization", organization.getText().toString());
                jsonObject.accumulate("website", website.getText().toString().trim());
                jsonObject.accumulate("address", address.getText().toString().trim());
                jsonObject.accumulate("latitude", lead_lat);
                jsonObject.accumulate("longitude", lead_long);
                jsonObject.accumulate("referredBy", referredBy.getText().toString());
                jsonObject.accumulate("dealDescription", dealDescription.getText().toString().trim());
                // A blank deal size, including spaces only, is sent as "0".
                if ((dealSize.getText().toString().trim().length()) == 0) {
                    jsonObject.accumulate("dealSize", "0");
                } else {
                    jsonObject.accumulate("dealSize", dealSize.getText().toString());
                }
                jsonObject.accumulate("nextFollowupDate", followupDate.getText().toString());
                jsonObject.accumulate("nextFollowupTime", followupTime.getText().toString());
                jsonObject.accumulate("tags", tags.getTagsByComma());
                jsonObject.accumulate("products", products.getTagsByComma());
                jsonObject.accumulate("deviceDate", Utils.getDeviceDate());
                jsonObject.accumulate("deviceTime", Utils.getDeviceTime());
                jsonObject.accumulate("timeZone", Utils.getDeviceTimezone());
                // Choice fields are sent as keys resolved from their displayed names; when no name
                // matches, an empty string is sent.
                jsonObject.accumulate("subStatus", getSelectedDealStageKey());
                jsonObject.accumulate("reminderBefore", getSelectedRemindBeforeKey());
                jsonObject.accumulate("typeOfFollowup", getSelectedTypeOfFollowupKey());
                // A person picked in followUpPerson is sent by its key. Otherwise the literal Self
                // maps to keyForSelf, which stays empty until loadAllThree finds the user; any
                // other name is looked up in the person lists.
                if (followUpPerson.getTag() != null) {
                    jsonObject.accumulate("followUpPerson", personsKeyArray.get((Integer) followUpPerson.getTag()));
                } else if (followupPerson.getText().toString().trim().equalsIgnoreCase("Self")) {
                    jsonObject.accumulate("followUpPerson", keyForSelf);
                } else {
                    jsonObject.accumulate("followUpPerson", getSelectedPersonKey());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Searches dealStageNameArray, comparing trimmed names without case, and returns the key at
     * the same index, or "" when nothing matches. For example, a field reading " won " matches a
     * list name "Won" at index 1 and returns dealStageKeyArray.get(1). With duplicate names, the
     * first match wins.
     */
    public String getSelectedDealStageKey() {
        String dealStageKey = "";
        for (int i = 0; i < dealStageNameArray.size(); i++) {
            System.out.println(dealStageNameArray.get(i).trim() + " == " + dealStage.getText().toString().trim() + " dealStage : " + (dealStageNameArray.get(i).toString().trim().equalsIgnoreCase(dealStage.getText().toString().trim())));
            if ((dealStageNameArray.get(i).trim()).equalsIgnoreCase(dealStage.getText().toString().trim())) {
                System.out.println("MATCHED : " + dealStageNameArray.get(i) + " == " + dealStage.getText().toString().trim());
                dealStageKey = dealStageKeyArray.get(i);
                break;
            }
        }
        return dealStageKey;
    }


    /**
     * Same lookup as getSelectedDealStageKey, over the customer-group lists against
     * customerGroup's text.
     */
    public String getSelectedCustGroupKey() {
        String custGroup = "";
        for (int i = 0; i < custGroupNameArray.size(); i++) {
            System.out.println(custGroupNameArray.get(i).trim() + " == " + customerGroup.getText().toString().trim() + " custGroup : " + (custGroupNameArray.get(i).toString().trim().equalsIgnoreCase(customerGroup.getText().toString().trim())));
            if ((custGroupNameArray.get(i).trim()).equalsIgnoreCase(customerGroup.getText().toString().trim())) {
                System.out.println("MATCHED : " + custGroupNameArray.get(i) + " == " + customerGroup.getText().toString().trim());
                custGroup = custGroupKeyArray.get(i);
                break;
            }
        }
        return custGroup;
    }

    /**
     * Same lookup over the person lists against followupPerson's text. When loadAllThree built the
     * list, "Self" sits at index 0 with key "Self".
     */
    public String getSelectedPersonKey() {
        String person = "";
        for (int i = 0; i < personsNameArray.size(); i++) {
            System.out.println(personsNameArray.get(i).trim() + " == " + followupPerson.getText().toString().trim() + " status : " + (personsNameArray.get(i).toString().trim().equalsIgnoreCase(followupPerson.getText().toString().trim())));
            if ((personsNameArray.get(i).trim()).equalsIgnoreCase(followupPerson.getText().toString().trim())) {
                System.out.println("MATCHED : " + personsNameArray.get(i) + " == " + followupPerson.getText().toString().trim());
                person = personsKeyArray.get(i);
                break;
            }
        }
        return person;
    }

    /**
     * Same lookup over the reminder-time lists against reminderTime's text.
     */
    public String getSelectedRemindBeforeKey() {
        String status = "";
        for (int i = 0; i < reminderTimeNameArray.size(); i++) {
            System.out.println(reminderTimeNameArray.get(i).trim() + " == " + reminderTime.getText().toString().trim() + " reminderTime : " + (reminderTimeNameArray.get(i).toString().trim().equalsIgnoreCase(reminderTime.getText().toString().trim())));
            if ((reminderTimeNameArray.get(i).trim()).equalsIgnoreCase(reminderTime.getText().toString().trim())) {
                System.out.println("MATCHED : " + reminderTimeNameArray.get(i) + " == " + reminderTime.getText().toString().trim());
                status = reminderTimeKeyArray.get(i);
                break;
            }
        }
        return status;
    }

    /**
     * Same lookup over the follow-up type lists against followupType's text.
     */
    public String getSelectedTypeOfFollowupKey() {
        String status = "";
        for (int i = 0; i < followupTypeNameArray.size(); i++) {
            System.out.println(followupTypeNameArray.get(i).trim() + " == " + followupType.getText().toString().trim() + " status : " + (followupTypeNameArray.get(i).toString().trim().equalsIgnoreCase(followupType.getText().toString().trim())));
            if ((followupTypeNameArray.get(i).trim()).equalsIgnoreCase(followupType.getText().toString().trim())) {
                System.out.println("MATCHED : " + followupTypeNameArray.get(i) + " == " + followupType.getText().toString().trim());
                status = followupTypeKeyArray.get(i);
                break;
            }
        }
        return status;
    }

    /**
     * Clears the form after CreateEditLead succeeds. setSelection(0) only moves the cursor to the
     * start of the emptied choice fields. Job title, notes, follow-up person and the interest,
     * probability and closure fields are left as they are.
     */
    public void resetFields() {
        custName.setText("");
        phone.setText("");
        phone2.setText("");
        email.setText("");
        organization.setText("");
        address.setText("");
        referredBy.setText("");
        dealDescription.setText("");
        dealStage.setText("");
        followupType.setText("");
        reminderTime.setText("");
        tags.setText("");
        website.setText("");
        location_edttxt.setText("");
        followupDate.setText("");
        followupTime.setText("");
        dealSize.setText("");
        followupType.setSelection(0);
        dealStage.setSelection(0);
        reminderTime.setSelection(0);
        products.setText("");
    }

    /**
     * Shared click handler for the views registered with this fragment; views with their own
     * lambda listeners never arrive here.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Both add-fields entries pass the current switches to AddMoreFieldsActivity as JSON.
            // Before the first selected-fields response, fields is null and the tap does nothing.
            case R.id.fab_setting_create_lead:
                Intent intent = new Intent(SessionManager.context, AddMoreFieldsActivity.class);
                if (fields != null) {
                    intent.putExtra("selectedFields", new Gson().toJson(fields));
                    SessionManager.context.startActivity(intent);
                }
                break;

            case R.id.contact_picker:
                pickContact();
                break;
            case R.id.reminder_time:

                showReminderTimes();

                break;
            // Only the lead name is required here; the stricter validate() is used by the offline
            // save dialog.
            case R.id.button_save:
                if (validateNew()) {
                    createCustomerEnquiry();
                }
                break;

            case R.id.tv_add_fields:
                intent = new Intent(SessionManager.context, AddMoreFieldsActivity.class);
                if (fields != null) {
                    intent.putExtra("selectedFields", new Gson().toJson(fields));
                    SessionManager.context.startActivity(intent);
                }
                break;
            case R.id.followup_time:
                followupTimeDialog.show();
                break;
            case R.id.followup_date:
                try {
                    DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), followupDateCallback,
                            currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
                            currentDate.get(Calendar.DAY_OF_MONTH));
                    // Setting minDate one second before now keeps today selectable while blocking
                    // earlier days.
                    mDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                    mDatePicker.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.type_of_followup:
                showFollowupTypes();
                break;
            case R.id.et_expected_closure_date:
                try {
                    DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), closureDateCallback,
                            currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
                            currentDate.get(Calendar.DAY_OF_MONTH));
                    // Adding 24*60*60*1000 = 86,400,000 ms to now makes tomorrow the earliest
                    // closure date.
                    mDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
                    mDatePicker.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A granted contacts permission opens ImportContactActivity, not the system picker that
     * pickContact opens; a denial shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_READ_CONTACTS) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getContext(), "Please enable permission to import contacts.", Toast.LENGTH_LONG).show();
            } else {
                startActivityForResult(new Intent(SessionManager.context, ImportContactActivity.class), REQUEST_CODE_IMPORT_CONTACTS);
            }
        }
    }

    /**
     * Sends the form through Retrofit as a flat query map: default params, typed values, country
     * codes, chooser keys and one entry per custom field. On success it clears the form and shows
     * the pipeline; a non-1 status or a failure toasts an error. The outer catch covers exceptions
     * while building the request, such as fields still being null.
     */
    private void createCustomerEnquiry() {
        try {
            setProgressDialog();
            if (Utils.isInternetConnected(getContext())) {
                if (!ConnectivityUtil.isConnectedFast(getContext())) {
                    String title = "Error";
                    String subject = "Weak Internet";
                    String body = "Sorry, Poor Internet connection!! Try to find a stronger signal";
                    Utils.showCookieBar(getActivity(), title, subject, body);
                }
                List<NameValuePair> params = Utils.getDefaultParams();
                HashMap<String, String> queryMap = new HashMap<>();
                for (NameValuePair pair : params) {
                    queryMap.put(pair.getName(), pair.getValue());
                }
                // The name and phone are sent as typed, without trimming; phone1 is the same view
                // as phone.
                queryMap.put("custName", custName.getText().toString());
                queryMap.put("countryCode1", ccp1.getSelectedCountryCodeWithPlus());
                queryMap.put("phone1", phone1.getText().toString());
                queryMap.put("countryCode2", ccp2.getSelectedCountryCodeWithPlus());
                queryMap.put("phone2", phone2.getText().toString());
                queryMap.put("email", email.getText().toString());
                queryMap.put("organization", organization.getText().toString());
                queryMap.put("address", address.getText().toString());
                queryMap.put("referredBy", referredBy.getText().toString());
                queryMap.put("dealSize", dealSize.getText().toString());
                // Coordinates are added only once a location has been chosen; otherwise the keys
                // are absent.
                if (!"".equals(lead_lat))
                    queryMap.put("latitude", lead_lat);
                if (!"".equals(lead_long))
                    queryMap.put("longitude", lead_long);
                queryMap.put("tags", getAllTags(tags));
                // The tag is read as an Integer index into personsKeyArray; with no tag, the key
                // sent is null.
                Object tag = followUpPerson.getTag();
                String keyForPerson;
                if (tag != null) {
                    keyForPerson = personsKeyArray.get((Integer) tag);
                } else {
                    keyForPerson = null;
                }
                queryMap.put("followUpPerson", keyForPerson);
                queryMap.put("dealDescription", dealDescription.getText().toString());
                queryMap.put("website", website.getText().toString());
                queryMap.put("jobTitle", jobTitle.getText().toString());
                queryMap.put("products", getAllTags(products));
                queryMap.put("leadInterest", et_lead_interest.getText().toString());
                queryMap.put("probabilityPercentage", et_probability_of_closure.getText().toString());
                queryMap.put("expectedClosureDate", et_expected_closure_date.getText().toString());
                if (fields.getPhone2().equals("YES")) {
                    queryMap.put("countryCode2", ccp2.getSelectedCountryCodeWithPlus());
                }
                queryMap.put("notes", notes.getText().toString());
                queryMap.put("nextFollowupDate", followupDate.getText().toString());
                queryMap.put("nextFollowupTime", followupTime.getText().toString());
                // Deal stage, follow-up type and reminder time are mapped back to keys.
                queryMap.put("subStatus", getSelectedDealStageKey());
                queryMap.put("typeOfFollowup", getSelectedTypeOfFollowupKey());
                queryMap.put("reminderBefore", getSelectedRemindBeforeKey());

                // custom field values are keyed by their field number
                for (int i = 0; i < customFieldsLayout.getChildCount(); i++) {
                    // Every child of customFieldsLayout is cast to TextInputLayout, so only the
                    // inputs added by doApiCallForCustomFields may live there. Before those load,
                    // the loop adds nothing.
                    TextInputLayout tv = (TextInputLayout) customFieldsLayout.getChildAt(i);
                    String text = tv.getEditText().getText().toString();
                    queryMap.put(tv.getEditText().getTag().toString(), text);
                }
                System.out.println("REQUEST PARAMS FOR CREATE --> " + queryMap.toString());
                Call<HashMap<String, Object>> call = ApiClient.getRetrofitClient(getContext())
                        .createCustomerEnquiry(queryMap);
                call.enqueue(new Callback<HashMap<String, Object>>() {
                    @Override
                    public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                        pDialog.dismiss();
                        try {
                            // statusCode comes back as a string inside the map. A missing body or
                            // key throws and is handled by the catch below.
                            if (((String)response.body().get("statusCode")).equals("1")) {
                                Toast.makeText(getActivity(), "Lead Created Successfully!!", Toast.LENGTH_SHORT).show();
                                clearFields();
                                // Replacing the content frame leaves this screen and shows the
                                // pipeline list.
                                PipeLineFragment pipeLineFragment = new PipeLineFragment();
                                getFragmentManager().beginTransaction().replace(R.id.content_frame, pipeLineFragment).commit();
                            } else {
                                Log.d("AddMoreFieldsActivity", "onResponse: status code != 1");
                                Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Log.d("AddMoreFieldsActivity", "createCustomerEnquiry onResponse: " + e.getMessage());
                            Toast.makeText(getContext(), getString(R.string.error) + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                        pDialog.dismiss();
                        Log.d("AddMoreFieldsActivity", "createCustomerEnquiry onFailure: " + t.getMessage());
                        Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                pDialog.dismiss();
                showSaveOfflineDialog();
            }
        } catch (Exception e) {
            if (pDialog != null) {
                pDialog.dismiss();
            }
            Toast.makeText(getContext(), "Oops..Something went wrong!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the committed tags plus any trailing text not yet turned into a tag, joined by
     * commas. The substring step expects the text to show the tags separated by single spaces.
     * With tags a,b and text "a b c", the spaced form "a b" has length 3, so "c" is appended and
     * "a,b,c" results. Without trailing text the result ends in a comma, and any exception returns
     * "".
     */
    private String getAllTags(TagsEditText thisTags) {
        try {
            if (thisTags == null) {
                return "";
            }
            Editable text = thisTags.getText();
            if (text == null) {
                return "";
            }
            String allText = text.toString();
            String s = thisTags.getTagsByComma();
            if (s == null) {
                return "";
            }
            String tagsWithSpace = s.replaceAll(",", " ");
            String lastTagsString = allText.substring(tagsWithSpace.length());
            return s.concat(",").concat(lastTagsString.trim());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Clears the form after a successful online save, including the follow-up person, job title,
     * notes and the interest, probability and closure fields, and the static coordinates. The
     * follow-up date, reminder time and location text are kept.
     */
    private void clearFields() {
        custName.setText("");
        phone1.setText("");
        phone2.setText("");
        email.setText("");
        organization.setText("");
        address.setText("");
        referredBy.setText("");
        dealSize.setText("");
        tags.setText("");
        followUpPerson.setText("");
        dealDescription.setText("");
        website.setText("");
        jobTitle.setText("");
        products.setText("");

        dealStage.setText("");
        notes.setText("");
        followupType.setText("");
        followupTime.setText("");
        followupType.setText("");
        et_lead_interest.setText("");
        et_probability_of_closure.setText("");
        et_expected_closure_date.setText("");
        lead_lat = "";
        lead_long = "";
    }

    /**
     * Rejects only an empty name; whitespace passes because the text is not trimmed.
     */
    private boolean validateNew() {
        if (custName.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), "Please enter lead name", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Offers a choice between dismissing and saving locally. The save button runs validate and
     * stores the lead when it passes; the dialog itself stays open after saving.
     */
    public void showSaveOfflineDialog() {
        final Dialog dialog = new Dialog(SessionManager.context);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable((android.graphics.Color.TRANSPARENT)));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_offline_dialog);
        final Button btn1 = (Button) dialog.findViewById(R.id.btnSerErrTrytoConnect);
        final Button btn2 = (Button) dialog.findViewById(R.id.workOffline);


        btn1.setOnClickListener(view -> {
            dialog.dismiss();
        });

        btn2.setOnClickListener(view -> {
            if (validate()) {
                saveDataInSqliteDatabase();
            }
        });
        dialog.show();


    }

    /**
     * Stores the buildParams JSON through DatabaseHandler, then opens the Offline screen whether
     * or not the insert threw.
     */
    public void saveDataInSqliteDatabase() {
        try {
            db.adddataClJsonObject(new CreateLeadJson(buildParams().toString()));
            lead_lat = "";
            lead_long = "";
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error in saving data offline...", Toast.LENGTH_SHORT).show();
        }
        getSQLitedataDummy();

    }

    public void getSQLitedataDummy() {
        startActivity(new Intent(getActivity(), Offline.class));
    }

    /**
     * Without READ_CONTACTS, this only requests the permission. The pick then needs a later tap,
     * because the grant path in onRequestPermissionsResult opens the import screen instead.
     */
    public void pickContact() {
        if (SessionManager.context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS},
                    PERMISSION_READ_CONTACTS);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                startActivityForResult(intent, RESULT_PICK_CONTACT);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "SMS failed, please try again later!", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Only RESULT_OK results are handled; a cancelled picker or chooser leaves the form unchanged.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (reqCode) {
                case RESULT_PICK_CONTACT:
                    pickNameAndNumber(data);
                    break;
                // Returning from the import screen clears the name and the phone field.
                case REQUEST_CODE_IMPORT_CONTACTS:
                    custName.setText("");
                    phone1.setText("");
                    break;
                case REQUEST_CODE_CHOOSE_LOCATION:
                    // The chooser's ADDRESS, LATITUDE and LONGITUDE extras fill the address field
                    // and the static coordinates; a missing extra gives null.
                    System.out.println("INSIDE ON RESULT..." + data.toString());
                    String addr = data.getStringExtra("ADDRESS");
                    lead_lat = data.getStringExtra("LATITUDE");
                    System.out.println("latitude is --> " + lead_lat);
                    lead_long = data.getStringExtra("LONGITUDE");
                    System.out.println("Longitude is --> " + lead_long);
                    address.setText(addr);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Builds the chooser directly from followupTypeResults, which only the online loadAllThree
     * sets. When it is null or empty, no dialog appears.
     */
    public void showFollowupTypes() {
        try {
            if (followupTypeResults != null && followupTypeResults.length() > 0) {
                String[] resultArray = new String[followupTypeResults.length()];
                for (int i = 0; i < followupTypeResults.length(); i++) {
                    JSONObject obj = followupTypeResults.getJSONObject(i);
                    resultArray[i] = obj.getString("followupType");
                }
                Utils.buildSpinnerWithDialog(getActivity(), resultArray, "Type of Followup", followupType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showFollowupTypes, built from reminderTimeResults and written into reminderTime.
     */
    public void showReminderTimes() {
        try {
            if (reminderTimeResults != null && reminderTimeResults.length() > 0) {
                String[] resultArray = new String[reminderTimeResults.length()];
                for (int i = 0; i < reminderTimeResults.length(); i++) {
                    JSONObject obj = reminderTimeResults.getJSONObject(i);
                    resultArray[i] = obj.getString("reminderTime");
                }
                Utils.buildSpinnerWithDialog(getActivity(), resultArray, "Remind Before", reminderTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the form from the picked contact with three content-resolver queries (email, phones
     * and organization), keyed by the contact id in the returned URI's last segment. Only the
     * first email and the first two phone numbers are used. The name comes from the first phone
     * row, so a contact without a phone gets no name. On an exception, whatever was set so far
     * stays, and the finally block closes every cursor that was opened.
     */
    private void pickNameAndNumber(Intent intent) {
        Cursor emailCur = null, phones = null, organizationCur = null;
        try {
            String contactId = intent.getData().getLastPathSegment();
            emailCur = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    Email.CONTACT_ID + "=?", new String[]{contactId}, null);
            String email = "";
            int columnIndex;
            if (Build.VERSION.SDK_INT >=
                    Build.VERSION_CODES.HONEYCOMB) {
                columnIndex = emailCur.getColumnIndex(Email.DATA);
            } else {
                columnIndex = emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);
            }
            if (emailCur.moveToFirst()) {
                email = emailCur.getString(columnIndex);
            }
            String name = "";
            phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
            int nameIndex = phones.getColumnIndex(Phone.DISPLAY_NAME);
            ArrayList<String> phoneNumbers = new ArrayList<>();
            // moveToNext from the initial position lands on the first row; moveToFirst below
            // rewinds before the numbers are collected.
            if (phones.moveToNext()) {
                name = phones.getString(nameIndex);
            }
            int phoneIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            if (phones.moveToFirst()) {
                while (!phones.isAfterLast()) {
                    String phoneNumber = phones.getString(phoneIndex);
                    phoneNumbers.add(phoneNumber);
                    phones.moveToNext();
                }
            }
            String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
            String organization = "";
            String jobTitle = "";
            String[] params = new String[]{contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
            organizationCur = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, params, null);
            if (organizationCur.moveToFirst()) {
                organization = organizationCur.getString(organizationCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
                jobTitle = organizationCur.getString(organizationCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                this.organization.setText(organization);
            }
            this.email.setText(email);
            // The first number goes to phone and the second, if any, to phone2; any further
            // numbers are dropped.
            if (phoneNumbers.size() >= 2) {
                phone.setText(phoneNumbers.get(0));
                phone2.setText(phoneNumbers.get(1));
            } else if (phoneNumbers.size() > 0) {
                phone.setText(phoneNumbers.get(0));
            }
            custName.setText(name);
        } catch (Exception e) {
            // contacts that cannot be read are skipped
        } finally {
            if (emailCur != null) {
                emailCur.close();
            }
            if (phones != null) {
                phones.close();
            }
            if (organizationCur != null) {
                organizationCur.close();
            }
        }
    }

    /**
     * True when any listed field has text, even whitespace. Job title, notes, products, website
     * and the lead-interest, probability and closure fields are not checked.
     */
    public boolean hasData() {
        if (custName.getText().toString().length() != 0 ||
                phone.getText().toString().length() != 0 ||
                email.getText().toString().length() != 0 ||
                dealDescription.getText().toString().length() != 0 ||
                dealStage.getText().toString().length() != 0 ||
                followupType.getText().toString().length() != 0 ||
                followupDate.getText().toString().length() != 0 ||
                followupTime.getText().toString().length() != 0 ||
                reminderTime.getText().toString().length() != 0 ||
                dealSize.getText().toString().length() != 0 ||
                tags.getText().toString().length() != 0 ||
                phone2.getText().toString().length() != 0 ||
                organization.getText().toString().length() != 0 ||
                address.getText().toString().length() != 0 ||
                referredBy.getText().toString().length() != 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Posts buildParams as a JSON body to Config.CreateCustomer with the Apache HTTP client off
     * the main thread, then reports the status. It keeps its own progress dialog, separate from
     * the fragment's pDialog.
     */
    public class CreateEditLead extends AsyncTask<Void, Void, Void> {
        String apiResponse;
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String postParameters = buildParams().toString();
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Config.CreateCustomer);
                System.out.println("API URL : " + httpPost.getURI());
                System.out.println("*****CREATE LEAD INPUT PARAMS***** : " + postParameters);
                // The body is encoded as UTF-8 and labelled application/json.
                StringEntity se = new StringEntity(postParameters, "UTF-8");
                httpPost.setEntity(se);
                httpPost.setHeader("Content-Type", "application/json");
                httpPost.setHeader("Accept-Encoding", "application/json");
                httpPost.setHeader("Accept-Language", "en-US");
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity httpEntity = response.getEntity();
                apiResponse = EntityUtils.toString(httpEntity);
                Log.w("API Response", apiResponse);
            } catch (Exception e) {
                Log.d("InputStream", e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            if (pDialog != null)
                pDialog.dismiss();
            try {
                JSONObject jsonObj = new JSONObject(apiResponse);
                // Status 1 clears the form through resetFields; any other code shows
                // statusMessage.
                if (Integer.parseInt(jsonObj.getString("statusCode")) == 1) {
                    resetFields();
                    Utils.showToast(getActivity(), "Successfully created lead/deal");
                } else {
                    String error_message = jsonObj.getString("statusMessage");
                    Utils.showToast(getActivity(), error_message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
