/*
 * Edits a lead held in the local database, or creates one, and either uploads it or stores it
 * offline. onCreate first loads four name/key list pairs from a cached JSON response in shared
 * preferences: followup types, deal stages, reminder times and followup persons. It then binds the
 * form and, unless the intent's "id" extra is "" or "new", fills the fields from the "jsonData"
 * extra by turning stored keys back into display names. On save, buildParams turns the chosen
 * names back into keys. With a network the CreateEditLead task posts the lead; without one, a
 * dialog offers to insert or update the local row.
 */
package co.melderix.ui.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.autoCompletor.AutoCompleteAdapter;
import co.melderix.database.CreateLeadJson;
import co.melderix.database.DatabaseHandler;
import co.melderix.utils.Config;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Tags.TagsEditText;
import co.melderix.utils.Utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the shared click handler for the status, date and save views; onClick picks the action
 * by view id.
 */
public class EditOfflineCreatelead extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    RelativeLayout additionalLayout;
    ImageView imgPlus, imgMinus;
    TextView adddealstage;
    Calendar currentDate;
    private EditText name, email, address, phone, phone2, organization, referredBy, notes, followupDate, followupTime, dealSize, status, followupPerson, followupType, dealStage, reminderTime;
    private Button save;
    private TagsEditText tags;
    private static final int RESULT_PICK_CONTACT = 666;
    private ImageButton pickContact;
    private TimePickerDialog followupTimeDialog;
    /**
     * Starts true; the save path runs the upload task only while this is true.
     */
    private Boolean isNewRecord = true;
    private String CustomerID = "";
    /**
     * Copied into the name, phone and email fields in initializeAll before any prefill from the
     * intent overwrites them.
     */
    String newEmail = "", newPhone = "", newName = "";

    /**
     * Read by the show* methods, which return without opening a dialog while the array is null or
     * empty.
     */
    private JSONArray followupTypeResults, dealStageResults, reminderTimeResults;
    /**
     * Parallel lists: index i of a name list and index i of the matching key list describe the
     * same entry, so both must always be filled together and in the same order.
     */
    ArrayList<String> followupTypeNameArray = new ArrayList<>(), dealStageNameArray = new ArrayList<>(), reminderTimeNameArray = new ArrayList<>(), personsNameArray = new ArrayList<>();
    ArrayList<String> followupTypeKeyArray = new ArrayList<>(), dealStageKeyArray = new ArrayList<>(), reminderTimeKeyArray = new ArrayList<>(), personsKeyArray = new ArrayList<>();

    /**
     * Hour (0–23) and minute of the followup, set by the time picker or parsed from the stored
     * record; setRemainder combines them with the day held in currentDate.
     */
    private int notifyHour, notifyMinute;
    SharedPreferences sharedPreferences;
    SessionManager session;
    AutoCompleteTextView location_edttxt;
    private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    SharedPreferences.Editor editor;
    DatabaseHandler db;
    View view;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Code of the followup person whose code matches the logged-in username; it is sent when
     * "Self" is chosen and stays "" if no entry matches.
     */
    String keyForSelf = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_offline_createlead);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sharedPreferences = SessionManager.context.getSharedPreferences("MeldeRix", MODE_PRIVATE);
        db = new DatabaseHandler(EditOfflineCreatelead.this);
        currentDate = Calendar.getInstance();
        location_edttxt = findViewById(R.id.location_edttxt);
        // Order matters: the lists must exist before initializeAll prefills the form, because the
        // prefill maps stored keys to names through these lists.
        loadAllThreeOffline();
        initializeAll();
    }


    /**
     * Reports true only when an active network exists and is connected; a null NetworkInfo means
     * there is no network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Re-parses the same cached string in four separate try blocks, so a missing array in one
     * section ends only that section and the other lists still load. If the cache is empty, every
     * parse throws, and the lists keep the empty values set by the field initializers. When
     * statusCode is not 1, each section shows the status message.
     */
    public void loadAllThreeOffline() {
        Utils.getDefaultParams();

        String allThreeResponse = sharedPreferences.getString("all_three_offline_cl", "");
        try {
            JSONObject jsonObject = new JSONObject(allThreeResponse);
            Log.e("RESPONSE ALL THREE", allThreeResponse);
            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                followupTypeNameArray = new ArrayList<>();
                followupTypeKeyArray = new ArrayList<>();

                JSONArray jsonArray;
                // getJSONArray throws a JSONException for a missing key instead of returning null,
                // so a missing array jumps to the catch below.
                if (jsonObject.getJSONArray("followupTypes") != null) {
                    jsonArray = jsonObject.getJSONArray("followupTypes");
                } else {
                    jsonArray = jsonObject.getJSONArray("followupTypes");
                }
                // Fills names and codes together at the same index so that the lookups further
                // down can translate in both directions.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    followupTypeNameArray.add(jObj.getString("followupType"));
                    followupTypeKeyArray.add(jObj.getString("followupTypeCode"));
                }
            } else {
                Utils.showToast(SessionManager.context, jsonObject.getString("statusMessage"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(allThreeResponse);
            JSONArray jsonArray;
            dealStageNameArray = new ArrayList<>();
            dealStageKeyArray = new ArrayList<>();
            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                if (jsonObject.getJSONArray("subStages") != null) {
                    jsonArray = jsonObject.getJSONArray("subStages");
                } else {
                    jsonArray = jsonObject.getJSONArray("subStages");
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    dealStageNameArray.add(jObj.getString("subStageName"));
                    dealStageKeyArray.add(jObj.getString("subStageCode"));
                }
            } else {
                Utils.showToast(SessionManager.context, jsonObject.getString("statusMessage"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(allThreeResponse);
            reminderTimeNameArray = new ArrayList<>();
            reminderTimeKeyArray = new ArrayList<>();
            if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                JSONArray jsonArray;
                if (jsonObject.getJSONArray("reminderTimes") != null) {
                    jsonArray = jsonObject.getJSONArray("reminderTimes");
                } else {
                    jsonArray = jsonObject.getJSONArray("reminderTimes");
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    reminderTimeNameArray.add(jObj.getString("reminderTime"));
                    reminderTimeKeyArray.add(jObj.getString("reminderTimeCode"));
                }
            } else {
                Utils.showToast(SessionManager.context, jsonObject.getString("statusMessage"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //FOLLOWUP PERSONS
        try {
            // Puts "Self" first, with the key "Self", and skips the entry for the logged-in user,
            // whose code goes to keyForSelf. Example: username "u1" with entries (u1, "User One")
            // and (u2, "User Two") gives names ["Self", "User Two"], keys ["Self", "u2"] and
            // keyForSelf "U1" if the stored code is "U1".
            JSONObject jObj = new JSONObject(allThreeResponse);
            if (Integer.parseInt(jObj.getString("statusCode")) == 1) {
                personsNameArray = new ArrayList<String>();
                personsKeyArray = new ArrayList<String>();


                JSONArray jsonArray;
                if (jObj.getJSONArray("followupPersons") != null) {
                    jsonArray = jObj.getJSONArray("followupPersons");
                    personsNameArray.add("Self");
                    personsKeyArray.add("Self");
                    // This local variable shadows the field but reads the same preferences file,
                    // through this activity's context.
                    SharedPreferences sharedPreferences = getSharedPreferences("MeldeRix", MODE_PRIVATE);
                    String username = sharedPreferences.getString("username", null);
                    Log.e("restored", username);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObObject = jsonArray.getJSONObject(i);
                        // equalsIgnoreCase returns false for a null username, so when no username
                        // is stored every person is listed and keyForSelf stays "".
                        if (jObObject.getString("followUpPerson").equalsIgnoreCase(username)){
                            keyForSelf = jObObject.getString("followUpPerson");
                        }else {
                            personsNameArray.add(jObObject.getString("userDisplayName"));
                            personsKeyArray.add(jObObject.getString("followUpPerson"));
                        }
                    }
                }
            } else {
                Utils.showToast(SessionManager.context, jObj.getString("statusMessage"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Offers the three fixed statuses in a dialog bound to the status field.
     */
    public void buildStatusSpinner() {
        String[] array = new String[]{"OPEN", "WON", "LOST"};
        Utils.buildSpinnerWithDialog(this, array, "Choose Status", status);
    }

    /**
     * Binds the views, sets the defaults ("Self" as the person and "OPEN" as the status), attaches
     * the pickers and, for an existing record, copies the saved values into the form.
     */
    public void initializeAll() {
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        phone2 = findViewById(R.id.phone2);
        email = findViewById(R.id.email);
        referredBy = findViewById(R.id.referred_by);
        organization = findViewById(R.id.organization);
        address = findViewById(R.id.address);
        notes = findViewById(R.id.notes);
        followupDate = findViewById(R.id.followup_date);
        followupPerson = findViewById(R.id.followup_person);
        followupPerson.setText("Self");
        followupTime = findViewById(R.id.followup_time);
        dealSize = findViewById(R.id.deal_amount);
        status = findViewById(R.id.status);
        tags = findViewById(R.id.tags);

        additionalLayout = findViewById(R.id.ghjk);
        imgPlus = findViewById(R.id.imgplus);
        imgMinus = findViewById(R.id.imgminus);
        adddealstage = findViewById(R.id.adddealstage);
        session = new SessionManager(EditOfflineCreatelead.this);
        // The link for adding deal stages is hidden when the session's privilege ID is "2" or "3".
        if (SessionManager.getFromSession("privillageID").equalsIgnoreCase("3") || SessionManager.getFromSession("privillageID").equalsIgnoreCase("2")) {
            adddealstage.setVisibility(View.GONE);
        }
        adddealstage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The deal-stage editor opens only with a network; offline it shows a toast
                // instead.
                if(isNetworkAvailable()) {
                    Intent intentt = new Intent(EditOfflineCreatelead.this, AddDealStagesNew.class);
                    startActivity(intentt);
                }else {
                    Toast.makeText(EditOfflineCreatelead.this, "Not Available Offline.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        followupType = findViewById(R.id.type_of_followup);
        dealStage = findViewById(R.id.deal_stage);
        reminderTime = findViewById(R.id.reminder_time);

        // Each of these four fields opens a selection dialog built from the lists loaded in
        // loadAllThreeOffline.
        followupPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buildFollowUpPersons();

            }
        });
        followupType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buildFollowUpTypes();
            }
        });
        dealStage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buildDealStages();
            }
        });
        reminderTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buildReminderTimes();
            }
        });


        status.setOnClickListener(this);
        status.setText("OPEN");
        save = findViewById(R.id.btn_save);
        // The anonymous listener set below replaces this one, so the anonymous listener is what
        // handles taps on the time field.
        followupTime.setOnClickListener(this);

        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.HOUR_OF_DAY);
        calendar.get(Calendar.MINUTE);

        followupTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker starts 30 minutes from now; Calendar carries the overflow, so 23:45
                // opens at 00:15.
                Calendar mcurrentTime = Calendar.getInstance();
                mcurrentTime.add(Calendar.MINUTE, 30);
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(EditOfflineCreatelead.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Stores the 24-hour values before selectedHour is changed for display,
                        // because setRemainder needs the 24-hour form.
                        notifyHour = selectedHour;
                        notifyMinute = selectedMinute;
                        // Shown as "hh:mm AM/PM"
                        String time;
                        String tempHour, tempMinute;

                        // Converts to a zero-padded 12-hour form. Hour 12 stays 12, hours 13–23
                        // lose 12, and hour 0 is shown as "00". For example, 14:05 becomes "02:05
                        // PM" and 0:30 becomes "00:30 AM".
                        if (selectedHour >= 12) {
                            if (selectedHour != 12) {
                                selectedHour = selectedHour - 12;
                            }
                            if (selectedHour < 10) {
                                tempHour = "0" + selectedHour;
                            } else {
                                tempHour = selectedHour + "";
                            }
                            time = tempHour;
                            time += ":";
                            if (selectedMinute < 10) {
                                tempMinute = "0" + selectedMinute;
                            } else {
                                tempMinute = selectedMinute + "";
                            }
                            time += tempMinute;
                            time += " PM";


                        } else {
                            if (selectedHour < 10) {
                                tempHour = "0" + selectedHour;
                            } else {
                                tempHour = selectedHour + "";
                            }
                            time = tempHour;
                            time += ":";
                            if (selectedMinute < 10) {
                                tempMinute = "0" + selectedMinute;
                            } else {
                                tempMinute = selectedMinute + "";
                            }
                            time += tempMinute;
                            time += " AM";
                        }
                        followupTime.setText(time);
                    }

                }, hour, minute, false);
                mTimePicker.show();
            }
        });


        followupDate.setOnClickListener(this);
        save.setOnClickListener(this);

        buildAutoCompleteForAssignTo();
        name.setText(newName);
        phone.setText(newPhone);
        email.setText(newEmail);

        // Prefills only when the "id" string extra is neither "" nor "new"; "new" marks a record
        // that has not yet been saved locally.
        if (!"".equalsIgnoreCase(getIntent().getStringExtra("id")) && !"new".equalsIgnoreCase(getIntent().getStringExtra("id"))) {
            String jsonFromMap = getIntent().getStringExtra("jsonData");
            try {
                JSONObject jsonObject = new JSONObject(jsonFromMap);
                name.setText(jsonObject.optString("custName"));
                phone.setText(jsonObject.optString("phone1"));
                email.setText(jsonObject.optString("email"));
                status.setText(jsonObject.optString("status"));
                notes.setText(jsonObject.optString("notes"));
                // Stored keys are shown as display names; a key missing from the loaded list shows
                // as "".
                dealStage.setText(getDataFromKeyDealStage(jsonObject.optString("subStatus")));
                followupType.setText(getDataFromKeyTypeOfFollowup(jsonObject.optString("typeOfFollowup")));
                Log.e("ASS",getDataFromKeySelectedPerson(jsonObject.optString("followUpPerson"))+"ASS");
                // The user's own code was left out of personsKeyArray, so it maps to "" and is
                // therefore shown as "Self"; an unknown code also shows as "Self".
                if ("".equalsIgnoreCase(getDataFromKeySelectedPerson(jsonObject.optString("followUpPerson")))) {
                    followupPerson.setText("Self");
                } else {
                    followupPerson.setText(getDataFromKeySelectedPerson(jsonObject.optString("followUpPerson")));
                }

                followupDate.setText(jsonObject.optString("nextFollowupDate"));
                followupTime.setText(jsonObject.optString("nextFollowupTime"));
                // The reminder is built from the stored day and time unless they are picked again.
                try {
                    // Parses the stored date and time with "yyyy-MM-dd hh:mm a". For example, a
                    // stored day plus "02:05 PM" sets currentDate to that day and gives notifyHour
                    // 14 and notifyMinute 5. If parsing fails, currentDate keeps the current
                    // moment.
                    currentDate.setTime(new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).parse(jsonObject.optString("nextFollowupDate") + " " + jsonObject.optString("nextFollowupTime")));
                    notifyHour = currentDate.get(Calendar.HOUR_OF_DAY);
                    notifyMinute = currentDate.get(Calendar.MINUTE);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                reminderTime.setText(getDataFromKeyRemindBefore(jsonObject.optString("reminderBefore")));
                dealSize.setText(jsonObject.optString("dealSize"));
                Log.e("TAGS", jsonObject.optString("tags") +"TAS");
                // optString returns "" rather than null for a missing key, so only a non-empty
                // string is split; "a,b" gives two tags.
                if(jsonObject.optString("tags")!=null && jsonObject.optString("tags").length()>0){
                    String[] myResArray = jsonObject.optString("tags").split(",");
                    tags.setTags(myResArray);
                }
                phone2.setText(jsonObject.optString("phone2"));
                organization.setText(jsonObject.optString("organization"));
                location_edttxt.setText(jsonObject.optString("address"));
                referredBy.setText(jsonObject.optString("referredBy"));

            } catch (JSONException e) {
            }

        }
    }

    /**
     * Copies the followup type names into an array for the selection dialog, which writes the
     * chosen name into followupType.
     */
    public void buildFollowUpTypes() {
        String[] followupTypesArray = new String[followupTypeNameArray.size()];

        followupTypeNameArray.toArray(followupTypesArray);

        Utils.buildSpinnerWithDialog(this, followupTypesArray, "Select Followup Type", followupType);
    }

    /**
     * Copies the deal stage names into an array for the selection dialog bound to dealStage.
     */
    public void buildDealStages() {
        String[] dealStageNamesArray = new String[dealStageNameArray.size()];

        dealStageNameArray.toArray(dealStageNamesArray);

        Utils.buildSpinnerWithDialog(this, dealStageNamesArray, "Choose a Deal Stage", dealStage);
    }

    /**
     * Copies the reminder time names into an array for the selection dialog bound to reminderTime.
     */
    public void buildReminderTimes() {
        String[] reminderTimesArray = new String[reminderTimeNameArray.size()];

        reminderTimeNameArray.toArray(reminderTimesArray);

        Utils.buildSpinnerWithDialog(this, reminderTimesArray, "Select Reminder Time", reminderTime);
    }

    /**
     * Copies the person names, with "Self" first, into an array for the selection dialog bound to
     * followupPerson.
     */
    public void buildFollowUpPersons() {
        String[] peopleArray = new String[personsNameArray.size()];

        personsNameArray.toArray(peopleArray);

        Utils.buildSpinnerWithDialog(this, peopleArray, "Choose Person", followupPerson);
    }

    /**
     * Connects the tag field to an AutoCompleteAdapter that uses Config.GetTags, the "searchTerm"
     * parameter, a "tag" field and the "tags" key.
     */
    private void buildAutoCompleteForAssignTo() {
        String[] stringArray = new String[]{"tag"};
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, "searchTerm", Config.GetTags, stringArray, "tags");
        tags.setAdapter(adapter);
        tags.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }


        });
    }

    /**
     * Runs the checks in order and stops at the first failure, which shows its own message. Name
     * and phone are checked for length, the followup date, person and time must be non-blank, and
     * deal size is limited to 0–20 characters. Type, stage and reminder are not required.
     */
    public boolean validate() {
        if (!Utils.validate(name, "Name", false, Utils.minLength, Utils.maxLength))
            return false;

        else if (!Utils.validate(phone, "Phone", false, Utils.phoneMinLength, Utils.phoneMaxLength))
            return false;

        else if (followupDate.getText().toString().trim().length() == 0) {
            Utils.showToast(EditOfflineCreatelead.this, "Please choose the Followup Date");
            return false;
        } else if (followupPerson.getText().toString().trim().length() == 0) {
            Utils.showToast(EditOfflineCreatelead.this, "Please choose the Followup Person");
            return false;
        } else if (followupTime.getText().toString().trim().length() == 0) {
            Utils.showToast(EditOfflineCreatelead.this, "Please choose the Followup Time");
            return false;
        } else if (!Utils.validate(dealSize, "Deal Size", false, 0, 20))
            return false;
        else
            return true;
    }

    /**
     * Starts from the session's "userInfo" JSON, renames its userName to username and adds the
     * form values. accumulate turns a value into an array if the key already exists, so these keys
     * must not already be in userInfo. If userInfo is null, an empty object is returned; a
     * JSONException leaves only the keys added before it.
     */
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();


        if (SessionManager.getFromSession("userInfo") != null) {
            try {
                params = new JSONObject(SessionManager.getFromSession("userInfo"));
                params.accumulate("username", params.getString("userName"));
                params.remove("userName");
                params.accumulate("custName", name.getText().toString());
                params.accumulate("phone1", phone.getText().toString());
                params.accumulate("phone2", phone2.getText().toString());
                params.accumulate("email", email.getText().toString());
                params.accumulate("organization", organization.getText().toString());
                params.accumulate("address", location_edttxt.getText().toString().trim());
                params.accumulate("referredBy", referredBy.getText().toString());
                params.accumulate("notes", notes.getText().toString().trim());
                // A blank deal size is sent as "0".
                if (dealSize.getText().toString().trim().length() == 0) {
                    params.accumulate("dealSize", "0");
                } else {
                    params.accumulate("dealSize", dealSize.getText().toString());
                }
                params.accumulate("nextFollowupDate", followupDate.getText().toString());
                params.accumulate("nextFollowupTime", followupTime.getText().toString());
                params.accumulate("status", status.getText().toString().trim());
                System.out.println("Tag values : " + tags.getText().toString());
                params.accumulate("tags", tags.getTagsByComma());
                params.accumulate("deviceDate", Utils.getDeviceDate());
                params.accumulate("deviceTime", Utils.getDeviceTime());
                params.accumulate("timeZone", Utils.getDeviceTimezone());
                // Selected display names are sent as their keys; a name with no match is sent as
                // "".
                params.accumulate("subStatus", getSelectedDealStageKey());
                params.accumulate("reminderBefore", getSelectedRemindBeforeKey());
                params.accumulate("typeOfFollowup", getSelectedTypeOfFollowupKey());
                // "Self" has no real key in the person list, so the code saved in keyForSelf is
                // sent in its place.
                if(followupPerson.getText().toString().trim().equalsIgnoreCase("Self")) {
                    params.accumulate("followUpPerson", keyForSelf);
                }else {
                    params.accumulate("followUpPerson", getSelectedPersonKey());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return params;
    }

    /**
     * Returns the name for a deal stage key (trimmed, case-insensitive, first match), or "" if
     * nothing matches.
     */
    private String getDataFromKeyDealStage(String key) {
        for (int i = 0; i < dealStageKeyArray.size(); i++) {
            if (dealStageKeyArray.get(i).trim().equalsIgnoreCase(key)) {
                return dealStageNameArray.get(i);
            }
        }
        return "";
    }

    /**
     * Returns the key of the first deal stage name that matches the field text (trimmed,
     * case-insensitive), or "" if none matches.
     */
    public String getSelectedDealStageKey() {
        for (int i = 0; i < dealStageNameArray.size(); i++) {
            System.out.println((dealStageNameArray.get(i)).trim() + " == " + dealStage.getText().toString().trim() + " dealStage : " + (dealStageNameArray.get(i)).toString().trim().equalsIgnoreCase((dealStage.getText().toString().trim())));
            if ((dealStageNameArray.get(i)).trim().equalsIgnoreCase((dealStage.getText().toString().trim()))) {
                System.out.println("MATCHED : " + dealStageNameArray.get(i) + " == " + dealStage.getText().toString().trim());
                return dealStageKeyArray.get(i);
            }
        }
        return "";
    }

    /**
     * Returns the display name for a person key, or "" if the key is not listed, which includes
     * the logged-in user's own code.
     */
    private String getDataFromKeySelectedPerson(String key) {
        for (int i = 0; i < personsKeyArray.size(); i++) {
            if (personsKeyArray.get(i).trim().equalsIgnoreCase(key)) {
                return personsNameArray.get(i);
            }
        }

        return "";
    }

    /**
     * Returns the key for the chosen person name; "Self" matches index 0 and returns the literal
     * "Self".
     */
    public String getSelectedPersonKey() {
        for (int i = 0; i < personsNameArray.size(); i++) {
            System.out.println((personsNameArray.get(i)).trim() + " == " + followupPerson.getText().toString().trim() + " status : " + (personsNameArray.get(i)).toString().trim().equalsIgnoreCase((followupPerson.getText().toString().trim())));
            if ((personsNameArray.get(i)).trim().equalsIgnoreCase((followupPerson.getText().toString().trim()))) {
                System.out.println("MATCHED : " + personsNameArray.get(i) + " == " + followupPerson.getText().toString().trim());
                return personsKeyArray.get(i);
            }
        }
        return "";
    }

    /**
     * Returns the reminder time name for a stored "reminderBefore" key, or "" if none matches.
     */
    private String getDataFromKeyRemindBefore(String key) {
        for (int i = 0; i < reminderTimeKeyArray.size(); i++) {
            if (reminderTimeKeyArray.get(i).trim().equalsIgnoreCase(key)) {
                return reminderTimeNameArray.get(i);
            }
        }
        return "";
    }

    /**
     * Returns the reminder key for the chosen reminder name, or "" if none matches.
     */
    public String getSelectedRemindBeforeKey() {
        for (int i = 0; i < reminderTimeNameArray.size(); i++) {
            System.out.println((reminderTimeNameArray.get(i)).trim() + " == " + reminderTime.getText().toString().trim() + " reminderTime : " + (reminderTimeNameArray.get(i)).toString().trim().equalsIgnoreCase((reminderTime.getText().toString().trim())));
            if ((reminderTimeNameArray.get(i)).trim().equalsIgnoreCase((reminderTime.getText().toString().trim()))) {
                System.out.println("MATCHED : " + reminderTimeNameArray.get(i) + " == " + reminderTime.getText().toString().trim());
                return reminderTimeKeyArray.get(i);
            }
        }
        return "";
    }

    /**
     * Returns the followup type name for a stored key, or "" if none matches.
     */
    private String getDataFromKeyTypeOfFollowup(String key) {
        for (int i = 0; i < followupTypeKeyArray.size(); i++) {
            if (followupTypeKeyArray.get(i).trim().equalsIgnoreCase(key)) {
                return followupTypeNameArray.get(i);
            }
        }
        return "";
    }

    /**
     * Returns the followup type key for the chosen name, or "" if none matches.
     */
    public String getSelectedTypeOfFollowupKey() {
        for (int i = 0; i < followupTypeNameArray.size(); i++) {
            System.out.println((followupTypeNameArray.get(i)).trim() + " == " + followupType.getText().toString().trim() + " status : " + (followupTypeNameArray.get(i)).toString().trim().equalsIgnoreCase((followupType.getText().toString().trim())));
            if ((followupTypeNameArray.get(i)).trim().equalsIgnoreCase((followupType.getText().toString().trim()))) {
                System.out.println("MATCHED : " + followupTypeNameArray.get(i) + " == " + followupType.getText().toString().trim());
                return followupTypeKeyArray.get(i);
            }
        }
        return "";
    }

    /**
     * Clears the text fields and sets the status back to OPEN; followupPerson, the tags and
     * location_edttxt keep their values.
     */
    public void resetFields() {
        name.setText("");
        phone.setText("");
        phone2.setText("");
        email.setText("");
        organization.setText("");
        address.setText("");
        referredBy.setText("");
        notes.setText("");
        followupDate.setText("");
        followupTime.setText("");
        status.setText("OPEN");
        dealSize.setText("");
        followupType.setText("");
        dealStage.setText("");
        reminderTime.setText("");


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_save:
                // Splits off text typed after the committed tags. For example, getTagsByComma
                // "a,b" gives matchedWords "a b" (length 3); with the field text "a b c",
                // lastSpaceString is " c", and the tags are reset from ["a,b", " c"].
                if (tags.getText().toString().length() > 0) {
                    String matchedWords = tags.getTagsByComma().replace(",", " ");
                    String lastSpaceString = tags.getText().toString().substring(matchedWords.length(), tags.getText().toString().length());
                    String[] myResArray = {tags.getTagsByComma(), lastSpaceString};
                    tags.setTags(myResArray);
                }

                // Uploads only when both connectivity checks pass; in every other case a valid
                // form leads to the offline save dialog.
                if (Utils.isInternetConnected(EditOfflineCreatelead.this)) {
                    if(isNetworkAvailable()) {
                        if (validate()) {
                            if (isNewRecord)
                                new CreateEditLead().execute();
                            Utils.hideKeyboard(EditOfflineCreatelead.this);
                        }
                    } else {
                        if (validate()) {
                            showSaveOfflineDialog();
                        }
                    }
                } else {

                    if (validate()) {
                        showSaveOfflineDialog();
                    }
                }
                break;

            case R.id.status:
                buildStatusSpinner();
                break;

            case R.id.followup_date:
                try {
                    // The picker opens on currentDate, so it shows the stored or last chosen day.
                    // The minimum date is one second before now, so today can still be picked.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(EditOfflineCreatelead.this, followupDateCallback, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                    datePickerDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.followup_time:
                followupTimeDialog.show();
                break;

            case R.id.type_of_followup:
                showFollowupTypes();
                break;
            case R.id.deal_stage:
                showDealStages();
                break;
            case R.id.reminder_time:
                showReminderTimes();
                break;
        }
    }

    DatePickerDialog.OnDateSetListener followupDateCallback = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // Changes only the day fields of currentDate, so the hour and minute set earlier stay
            // the same.
            currentDate.set(Calendar.YEAR, year);
            currentDate.set(Calendar.MONTH, monthOfYear);
            currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Uses the same yyyy-MM-dd form that the prefill parser expects.
            SimpleDateFormat stdDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            followupDate.setText(stdDateFormat.format(currentDate.getTime()));

        }
    };

    /**
     * The connect button only closes the dialog. Working offline validates again, then inserts a
     * new row when the "id" extra is "new" and otherwise updates the existing row.
     */
    public void showSaveOfflineDialog() {
        final Dialog dialog = new Dialog(SessionManager.context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_offline_dialog);

        Button serErrTrytoConnect = dialog.findViewById(R.id.btnSerErrTrytoConnect);
        Button workOffline = dialog.findViewById(R.id.workOffline);

        serErrTrytoConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


        workOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    dialog.dismiss();
                    if ("new".equalsIgnoreCase(getIntent().getStringExtra("id"))) {
                        saveDataInSqliteDatabase();
                    } else {
                        updateDataInSqliteDatabase();
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Stores the built params JSON as a new local row, then opens the Offline screen and finishes,
     * even after a failed insert.
     */
    public void saveDataInSqliteDatabase() {
        try {
            Log.e("Insert: ", "Inserting ..");
            db.adddataClJsonObject(new CreateLeadJson(buildParams().toString()));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(EditOfflineCreatelead.this, "Error in saving data offline...", Toast.LENGTH_SHORT).show();
        }
        getSQLitedataDummy();
    }

    public void getSQLitedataDummy() {
        startActivity(new Intent(this, Offline.class));
        finish();
    }


    /**
     * Sets the sync status to "Not Synced" when the "response" extra is null or "", and to that
     * response text otherwise. It stamps the current time in the default locale format and updates
     * the row whose id is the int extra "id" (default 0).
     */
    public void updateDataInSqliteDatabase() {
        try {
            String jsonResponse = getIntent().getStringExtra("response") == null ? "Not Synced" : getIntent().getStringExtra("response");
            String syncedStatus = "".equalsIgnoreCase(getIntent().getStringExtra("response")) ? "Not Synced" : jsonResponse;
            String currentDateTime = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
            db.updateDataOfCreateLead(getIntent().getIntExtra("id", 0), buildParams().toString(), syncedStatus, currentDateTime);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(EditOfflineCreatelead.this, "Error in saving data offline...", Toast.LENGTH_SHORT).show();
        }
        finish();
    }


    /**
     * Schedules the reminder for the day in currentDate at notifyHour:notifyMinute, using the
     * notes or a default text as the message, and only while the status is OPEN.
     */
    public void setRemainder() {
        Calendar reminderAt = Utils.buildTimeStampWithCalendar(currentDate, notifyHour, notifyMinute);
        String message = notes.getText().toString().length() > 0 ? notes.getText().toString() : "Reminder to contact.";

        String statusText = status.getText().toString().trim();
        if (statusText.equalsIgnoreCase("OPEN"))
            Utils.createNotification(EditOfflineCreatelead.this, reminderAt, "MeldeRix", message);
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Posts the lead as JSON to Config.CreateCustomer. The progress dialog is shown first, the
     * request runs in the background, and the reply is handled on the main thread.
     */
    public class CreateEditLead extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;
        String apiResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(EditOfflineCreatelead.this);
            pDialog.setMessage("Loading");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                String parameters = buildParams().toString();
                HttpClient client2 = new DefaultHttpClient();
                HttpPost post2 = new HttpPost(Config.CreateCustomer);
                System.out.println("API URL : " + post2.getURI());
                System.out.println("INPUT PARAMS : " + parameters);

                StringEntity strEnt = new StringEntity(parameters, "UTF-8");
                post2.setEntity(strEnt);
                post2.setHeader("Content-Type", "application/json");
                post2.setHeader("Accept-Encoding", "application/json");
                post2.setHeader("Accept-Language", "en-US");

                HttpResponse response2 = client2.execute(post2);
                HttpEntity httpEntity = response2.getEntity();
                apiResponse = EntityUtils.toString(httpEntity);
                Log.w("API Response", apiResponse);
            } catch (Exception e) {
                // On any failure the reply becomes "", which onPostExecute then fails to parse, so
                // no toast is shown.
                apiResponse = "";
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pDialog != null) {
                pDialog.dismiss();
            }

            try {
                JSONObject jsonObject = new JSONObject(apiResponse);
                // On statusCode 1 it schedules the reminder, clears the form and deletes the local
                // row; the activity closes only if that delete returns true. The server's message
                // is shown in both branches.
                if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                    setRemainder();
                    resetFields();
                    // The row id is read as an int extra and converted to text for the delete
                    // call.
                    String strID = String.valueOf(getIntent().getIntExtra("id", 0));
                    if (db.deleteRowOfCreateLead(strID)) {
                        finish();
                    }

                    Utils.showToast(EditOfflineCreatelead.this, jsonObject.getString("statusMessage"));
                } else {
                    Utils.showToast(EditOfflineCreatelead.this, jsonObject.getString("statusMessage"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the type names from followupTypeResults; when that array is null or empty it returns
     * without showing a dialog.
     */
    public void showFollowupTypes() {
        String[] followupTypeNames;

        try {
            if (followupTypeResults != null && followupTypeResults.length() > 0) {
                followupTypeNames = new String[followupTypeResults.length()];
                for (int i = 0; i < followupTypeResults.length(); i++) {
                    JSONObject result = followupTypeResults.getJSONObject(i);
                    followupTypeNames[i] = result.getString("followupType");
                }
            } else {
                return;
            }

            Utils.buildSpinnerWithDialog(EditOfflineCreatelead.this, followupTypeNames, "Type of Followup", followupType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the deal stage names from dealStageResults; when that array is null or empty no dialog
     * is shown.
     */
    public void showDealStages() {
        String[] subStages;

        try {
            if (dealStageResults != null && dealStageResults.length() > 0) {
                subStages = new String[dealStageResults.length()];
                for (int i = 0; i < dealStageResults.length(); i++) {
                    JSONObject result = dealStageResults.getJSONObject(i);
                    subStages[i] = result.getString("subStageName");
                }
            } else {
                return;
            }

            Utils.buildSpinnerWithDialog(EditOfflineCreatelead.this, subStages, "Choose a Deal Stage", dealStage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the reminder names from reminderTimeResults; when that array is null or empty no
     * dialog is shown.
     */
    public void showReminderTimes() {
        String[] reminderTimes;

        try {
            if (reminderTimeResults != null && reminderTimeResults.length() > 0) {
                reminderTimes = new String[reminderTimeResults.length()];
                for (int i = 0; i < reminderTimeResults.length(); i++) {
                    JSONObject result = reminderTimeResults.getJSONObject(i);
                    reminderTimes[i] = result.getString("reminderTime");
                }
            } else {
                return;
            }

            Utils.buildSpinnerWithDialog(EditOfflineCreatelead.this, reminderTimes, "Remind Before", reminderTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
