/*
 * Shows a form for entering one new lead (customer, deal and follow-up details), sends it to the
 * server as JSON, and then schedules a local reminder. onCreate calls initializeAll to bind the
 * views and listeners, pre-fills name, phone and email from intent extras, and then loads the pick
 * lists: from the server when a network is up, otherwise from a copy of the last server reply
 * cached in shared preferences. Each list is a pair of parallel name and key lists. The pickers
 * write display names into the fields, and at save time the getSelected*Key methods map those
 * names back to server codes by index. The activity keeps shared state between its steps:
 * currentDate and notifyHour/notifyMinute are set by the date and time pickers and read by
 * setRemainder after a successful save, and keyForSelf is set while the person list loads and read
 * by buildParams.
 */
package co.melderix.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Tags.TagsEditText;
import co.melderix.utils.Utils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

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

/**
 * Holds the views, the loaded pick lists and the picked date and time for one lead entry. The
 * click switch in onClick serves only the views that are given this activity as their listener;
 * views given their own anonymous listener never reach it.
 */
public class NewDealActivity extends AppCompatActivity implements View.OnClickListener {

    private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));

    private static final String TAG = NewDealActivity.class.getSimpleName();
    /**
     * Nothing in this class sets this to false, so every validated online save starts a
     * CreateEditLead task.
     */
    private Boolean                     isNewRecord          = true;
    private Button                      save, contactPick;
    private EditText                     name, phone, phone2, email, organization, dealDescription,
            followupType, dealStage, followupDate, followupTime, notes, dealSize, address,
            reminderTime, website, followupPerson, status, referredBy;
    TextView adddealstage;
    private ImageButton                 pickContact;
    /**
     * Request code passed to startActivityForResult in pickContact and matched again in
     * onActivityResult to route the picked contact to pickNameAndNumber.
     */
    private static final int            RESULT_PICK_CONTACT = 666;
    private Uri                         uriContact;
    private TagsEditText tags;
    /**
     * Raw 24-hour values (0 to 23, 0 to 59) from the time picker, kept apart from the 12-hour
     * display text so setRemainder can build the alarm time; both stay 0 until a time is picked.
     */
    private int                         notifyHour, notifyMinute;
    /**
     * Created in onCreate. It seeds the date picker, is updated in place when a date is chosen,
     * and supplies the day for the reminder, so it must exist before the date field is tapped.
     */
    Calendar currentDate;
    /**
     * Raw JSON arrays kept only by the online load path; the show* methods build their dialogs
     * from these rather than from the name lists.
     */
    private JSONArray                   followupTypeResults, dealStageResults, reminderTimeResults;

    private TimePickerDialog            followupTimeDialog;
    private String                      CustomerID = "";
    /**
     * Pre-fill values copied from the launching intent's extras. keyForSelf becomes the server key
     * of the logged-in user's own entry in the person list and stays "" if no entry matches the
     * stored username.
     */
    String newEmail="", newPhone="", newName = "",keyForSelf="";

    /**
     * Holds the cached server reply under the key "all_three_offline_cl"; the online loader writes
     * it and the offline loader reads it.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    private FusedLocationProviderClient mFusedLocationProviderClient;
    private boolean       mLocationPermissionGranted;
    private Object        mLastKnownLocation;
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 111;
    AutoCompleteTextView location_edttxt;
    /**
     * Each name list runs parallel to the key list of the same kind: index i of a name list is the
     * display text for index i of the key list. The pickers show names, and the getSelected*Key
     * methods turn the chosen name back into its key.
     */
    ArrayList<String> followupTypeNameArray, dealStageNameArray, reminderTimeNameArray,
            personsNameArray;
    ArrayList<String>               followupTypeKeyArray, dealStageKeyArray, reminderTimeKeyArray,
            personsKeyArray;

    ImageView imgPlus, imgMinus;
    private GoogleApiClient mGoogleApiClient;
    RelativeLayout additionalLayout;
    SessionManager session;

    /**
     * Local database used only by the offline save path, which stores the request JSON for a later
     * upload.
     */
    DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_deal);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // initializeAll must run first because it assigns every field view used below. Its own
        // pre-fill sees newName and the others still empty at this point, which is why the texts
        // are set again after the extras are read.
        initializeAll();

        Bundle b = getIntent().getExtras();
        String new_name="";
        String new_phone="";
        String new_email="";
        // When there are no extras the three pre-fill strings stay "". A key missing from the
        // bundle makes getString return null, and that null is what gets copied.
        if(b!=null){
            new_name = b.getString("name");
            new_phone = b.getString("phone");
            new_email = b.getString("email");

            newName = new_name;
            newPhone = new_phone;
            newEmail = new_email;

        }
        name.setText(newName);
        phone.setText(newPhone);
        email.setText(newEmail);


        contactPick = (Button) findViewById(R.id.contact_picker);
        contactPick.setTransformationMethod(null);
        contactPick.setOnClickListener(this);

        // Taken through SessionManager's static context, so that context must already be set. It
        // must also be assigned before loadAllThree or loadAllThreeOffline below, since both read
        // or write this object.
        sharedPreferences = SessionManager.context.getSharedPreferences("MeldeRix", Context.MODE_PRIVATE);
        location_edttxt = (AutoCompleteTextView)findViewById(R.id.location_edttxt);

        db = new DatabaseHandler(this);


        getSupportActionBar().setTitle("Create Lead");
        invalidateOptionsMenu();
        // Starts as the current moment, so the date picker first opens on today.
        currentDate = Calendar.getInstance(); // Creating a Calendar ref



        // Picks the list source. With a connection the lists come from the server and the cache is
        // refreshed. Without one the cached reply is parsed; if nothing was ever cached the empty
        // string fails to parse and every list stays null.
        if(isNetworkAvailable() == true){
            loadAllThree();
        }
        else {
            loadAllThreeOffline();
        }

    }

    /**
     * True only when there is an active network and it reports connected. A null active network,
     * as in airplane mode, gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void onResume() {
        super.onResume();
        isNetworkAvailable();
    }


    /**
     * Sends a GET to Config.GetAllThree through ApiSender and parses the reply in the callback as
     * four independent sections (follow-up types, deal stages, reminder times, persons). Each
     * section re-parses the reply inside its own try block, so a missing key in one section throws
     * into that section's catch while the other sections still load.
     */
    public void loadAllThree() {
        // Checked again through Utils, so if this reports no connection nothing is requested and
        // the lists keep their previous values.
        if (Utils.isInternetConnected(NewDealActivity.this)) {
            final List<NameValuePair> params = Utils.getDefaultParams();
            new ApiSender(NewDealActivity.this, new ApiCallback() {

                @Override
                public void responseCallback(Context context, Activity activity, String response) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        // cache the response for offline use
                        editor = sharedPreferences.edit();
                        // The reply is cached before its status is checked, so a reply that does
                        // not report success still replaces the previously cached copy.
                        editor.putString("all_three_offline_cl", response);
                        editor.commit();
                        Log.e("QQQQQQQQ",sharedPreferences.getString("all_three_offline_cl",""));
                        // A statusCode of 1 means success. Any other value shows the server's
                        // statusMessage, and because all four sections repeat this check, one
                        // failed reply can show the same message up to four times.
                        if (Integer.parseInt(jo.getString("statusCode")) == 1) {
                            followupTypeNameArray = new ArrayList<String>();
                            followupTypeKeyArray = new ArrayList<String>();

                            // org.json's getJSONArray throws JSONException instead of returning
                            // null for a missing key, so a missing "followupTypes" lands in the
                            // catch below rather than failing this test.
                            if (jo.getJSONArray("followupTypes") != null) {
                                // Keeps the raw array so showFollowupTypes can build its dialog
                                // from it.
                                followupTypeResults = jo.getJSONArray("followupTypes");
                                JSONArray results = jo.getJSONArray("followupTypes");
                                for (int i = 0; i < results.length(); i++) {
                                    JSONObject JO = results.getJSONObject(i);
                                    followupTypeNameArray.add(JO.getString("followupType"));
                                    followupTypeKeyArray.add(JO.getString("followupTypeCode"));
                                }
                            }

                        }
                        else {
                            Utils.showToast(context, jo.getString("statusMessage"));
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // deal stage data code

                    try {
                        JSONObject jo = new JSONObject(response);
                        // These two lists are recreated before the status check, unlike the
                        // follow-up type lists, so a failed reply leaves them empty rather than
                        // holding the previous load.
                        dealStageNameArray = new ArrayList<String>();
                        dealStageKeyArray = new ArrayList<String>();

                        if (Integer.parseInt(jo.getString("statusCode")) == 1) {

                            if (jo.getJSONArray("subStages") != null) {
                                dealStageResults = jo.getJSONArray("subStages");
                            }

                            // Walks the dealStageResults field, which the line above has just set
                            // when the key is present.
                            for (int i = 0; i < dealStageResults.length(); i++) {
                                JSONObject JO = dealStageResults.getJSONObject(i);
                                dealStageNameArray.add(JO.getString("subStageName"));
                                dealStageKeyArray.add(JO.getString("subStageCode"));
                            }

                        }
                        else {
                            Utils.showToast(context, jo.getString("statusMessage"));
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // reminder times
                    try {
                        JSONObject jo = new JSONObject(response);
                        reminderTimeNameArray = new ArrayList<String>();
                        reminderTimeKeyArray = new ArrayList<String>();

                        if (Integer.parseInt(jo.getString("statusCode")) == 1) {
                            if (jo.getJSONArray("reminderTimes") != null) {
                                reminderTimeResults = jo.getJSONArray("reminderTimes");
                                // Each reminder entry adds its display text and its code at the
                                // same index, which keeps the two lists aligned for
                                // getSelectedRemindBeforeKey.
                                for (int i = 0; i < reminderTimeResults.length(); i++) {
                                    JSONObject JO = reminderTimeResults.getJSONObject(i);
                                    reminderTimeNameArray.add(JO.getString("reminderTime"));
                                    reminderTimeKeyArray.add(JO.getString("reminderTimeCode"));
                                }
                            }
                        }
                        else {
                            Utils.showToast(context, jo.getString("statusMessage"));
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject jo = new JSONObject(response);

                        if (Integer.parseInt(jo.getString("statusCode")) == 1) {
                            personsNameArray = new ArrayList<String>();
                            personsKeyArray = new ArrayList<String>();

                            // "Self" is placed at index 0 of both lists, so the picker always
                            // offers it first. buildParams then sends keyForSelf rather than this
                            // literal key whenever "Self" is chosen.
                            if (jo.getJSONArray("followupPersons") != null) {
                                JSONArray followupPersons = jo.getJSONArray("followupPersons");
                                personsNameArray.add("Self");
                                personsKeyArray.add("Self");

                                SharedPreferences sharedPref = getSharedPreferences("MeldeRix", Context.MODE_PRIVATE);
                                // Username saved in the app preferences; it decides which server
                                // entry counts as the current user.
                                String loggedInUsername = sharedPref.getString("username", null);

                                Log.e("restored",loggedInUsername);
                                for (int i = 0; i < followupPersons.length(); i++) {
                                    JSONObject JO = followupPersons.getJSONObject(i);
                                    // The comparison ignores case. For example, a stored username
                                    // "user1" and an entry whose followUpPerson is "USER1" leave
                                    // that entry out of the list and store "USER1" as keyForSelf;
                                    // every other entry is added with its display name and key.
                                    if (!JO.getString("followUpPerson").equalsIgnoreCase(loggedInUsername)) {
                                        personsNameArray.add(JO.getString("userDisplayName"));
                                        personsKeyArray.add(JO.getString("followUpPerson"));
                                    }else {
                                        keyForSelf = JO.getString("followUpPerson");
                                    }
                                }
                            }
                        }
                        else {
                            Utils.showToast(context, jo.getString("statusMessage"));
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }, params).execute(Config.GetAllThree, "GET");
        }
    }

    /**
     * Same four-section parse as the online callback, but it reads the cached reply and sends its
     * toasts to SessionManager's context. It does not keep followupTypeResults or
     * reminderTimeResults, so showFollowupTypes and showReminderTimes find them null or stale
     * after an offline load.
     */
    public void loadAllThreeOffline() {
        Utils.getDefaultParams();

        // Returns "" when nothing has been cached. new JSONObject("") then throws in each section
        // before any list is created, so all the name and key lists stay null.
        String response = sharedPreferences.getString("all_three_offline_cl","");
        try {
            JSONObject jo = new JSONObject(response);
            Log.e("RESPONSE ALL THREE",response);
            if (Integer.parseInt(jo.getString("statusCode")) == 1) {
                followupTypeNameArray = new ArrayList<String>();
                followupTypeKeyArray = new ArrayList<String>();

                // As in the online path, a missing key throws here instead of giving null, and the
                // catch below skips this section.
                if (jo.getJSONArray("followupTypes") != null) {
                    jo.getJSONArray("followupTypes");
                    JSONArray results = jo.getJSONArray("followupTypes");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject JO = results.getJSONObject(i);
                        followupTypeNameArray.add(JO.getString("followupType"));
                        followupTypeKeyArray.add(JO.getString("followupTypeCode"));
                    }
                }

            }
            else {
                Utils.showToast(SessionManager.context, jo.getString("statusMessage"));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // deal stage data code

        try {
            JSONObject jo = new JSONObject(response);
            dealStageNameArray = new ArrayList<String>();
            dealStageKeyArray = new ArrayList<String>();

            if (Integer.parseInt(jo.getString("statusCode")) == 1) {

                // Stays null only if the test below were false. Because getJSONArray throws on a
                // missing key, the loop is reached only with a real array.
                JSONArray results = null;
                if (jo.getJSONArray("subStages") != null) {
                    results = jo.getJSONArray("subStages");
                }

                // Unlike the online path, which loops over the dealStageResults field, this loops
                // over a local array, so the field is left as it was.
                for (int i = 0; i < results.length(); i++) {
                    JSONObject JO = results.getJSONObject(i);
                    dealStageNameArray.add(JO.getString("subStageName"));
                    dealStageKeyArray.add(JO.getString("subStageCode"));
                }

            }
            else {
                Utils.showToast(SessionManager.context, jo.getString("statusMessage"));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }


        // reminder times
        try {
            JSONObject jo = new JSONObject(response);
            reminderTimeNameArray = new ArrayList<String>();
            reminderTimeKeyArray = new ArrayList<String>();

            if (Integer.parseInt(jo.getString("statusCode")) == 1) {
                // Fills the reminder lists from the cached copy. Their order matches the cached
                // reply, which may be older than the server's current list.
                if (jo.getJSONArray("reminderTimes") != null) {
                    JSONArray results = jo.getJSONArray("reminderTimes");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject JO = results.getJSONObject(i);
                        reminderTimeNameArray.add(JO.getString("reminderTime"));
                        reminderTimeKeyArray.add(JO.getString("reminderTimeCode"));
                    }
                }
            }
            else {
                Utils.showToast(SessionManager.context, jo.getString("statusMessage"));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // follow up person data
        try {
            JSONObject jo = new JSONObject(response);

            if (Integer.parseInt(jo.getString("statusCode")) == 1) {
                personsNameArray = new ArrayList<String>();
                personsKeyArray = new ArrayList<String>();

                // Same "Self"-first layout and username filtering as the online path, so
                // keyForSelf is also available offline when the cache holds the user's entry.
                if (jo.getJSONArray("followupPersons") != null) {
                    JSONArray followupPersons = jo.getJSONArray("followupPersons");
                    personsNameArray.add("Self");
                    personsKeyArray.add("Self");

                    SharedPreferences sharedPref = getSharedPreferences("MeldeRix", Context.MODE_PRIVATE);
                    String loggedInUsername = sharedPref.getString("username", null);

                    Log.e("restored",loggedInUsername);
                    for (int i = 0; i < followupPersons.length(); i++) {
                        JSONObject JO = followupPersons.getJSONObject(i);
                        if (!JO.getString("followUpPerson").equalsIgnoreCase(loggedInUsername)) {
                            personsNameArray.add(JO.getString("userDisplayName"));
                            personsKeyArray.add(JO.getString("followUpPerson"));
                        }else {
                            keyForSelf = JO.getString("followUpPerson");
                        }
                    }
                }
            }
            else {
                Utils.showToast(SessionManager.context, jo.getString("statusMessage"));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }




    /**
     * Offers three fixed statuses and writes the choice into the status field. Only "OPEN" later
     * leads setRemainder to create a notification.
     */
    public void buildStatusSpinner() {
        Utils.buildSpinnerWithDialog(this, new String[] { "OPEN", "WON", "LOST" }, "Choose Status", status);
    }

    /**
     * Binds every form view and attaches the picker, date, time, status and save listeners.
     * onCreate calls it before reading the intent extras and before the pick lists load, so the
     * listeners exist before the lists do.
     */
    public void initializeAll() {
        name = (EditText) findViewById(R.id.name);
        phone = (EditText) findViewById(R.id.phone);
        phone2 = (EditText) findViewById(R.id.phone2);
        email = (EditText) findViewById(R.id.email);
        referredBy = (EditText) findViewById(R.id.referred_by);
        organization = (EditText) findViewById(R.id.organization);
        address = (EditText) findViewById(R.id.address);
        dealDescription = (EditText) findViewById(R.id.deal_description);
        website = (EditText) findViewById(R.id.website);
        notes = (EditText) findViewById(R.id.notes);
        followupDate = (EditText) findViewById(R.id.followup_date);
        followupPerson = (EditText) findViewById(R.id.followup_person);
        // Defaults the follow-up person to the current user, so buildParams sends keyForSelf
        // unless another person is picked.
        followupPerson.setText("Self");

        followupTime = (EditText) findViewById(R.id.followup_time);
        dealSize = (EditText) findViewById(R.id.deal_amount);
        status = (EditText) findViewById(R.id.status);
        tags = (TagsEditText) findViewById(R.id.tags);

        additionalLayout = (RelativeLayout)findViewById(R.id.ghjk);
        imgPlus = (ImageView)findViewById(R.id.imgplus);
        imgMinus = (ImageView)findViewById(R.id.imgminus);

        adddealstage = (TextView)findViewById(R.id.adddealstage);

        session = new SessionManager(this);
        // Session privilege values "2" and "3" hide the link to the add-stage screen; any other
        // value leaves it visible.
        if (SessionManager.getFromSession("privillageID").equalsIgnoreCase("3") || SessionManager.getFromSession("privillageID").equalsIgnoreCase("2") ){
            adddealstage.setVisibility(View.GONE);
        }
        adddealstage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the add-stage screen needs a connection; offline the user only gets a
                // toast.
                if(isNetworkAvailable() == true){
                    Intent i = new Intent(getApplicationContext(), AddDealStagesNew.class);
                    startActivity(i);
                }else{
                    Toast.makeText(getApplicationContext(), "This Feature is not Available Offline.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        followupType = (EditText) findViewById(R.id.type_of_followup);
        dealStage = (EditText) findViewById(R.id.deal_stage);
        reminderTime = (EditText) findViewById(R.id.reminder_time);


        followupPerson.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buildFollowUpPersons();


            }

        });
        followupType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buildFollowUpTypes();
            }

        });
        dealStage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buildDealStages();
            }

        });
        reminderTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buildReminderTimes();
            }

        });



        status.setOnClickListener(this);

        status.setText("OPEN");

        save = (Button) findViewById(R.id.btn_save);

        // A view keeps only one click listener, so the anonymous listener set a few lines below
        // replaces this one, and the follow_up time case in onClick is not reached from this view.
        followupTime.setOnClickListener(this);

         final Calendar c = Calendar.getInstance();
         int   mHour = c.get(Calendar.HOUR_OF_DAY);
         int   mMinute = c.get(Calendar.MINUTE);
        followupTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads the clock again on each tap, so the picker's start time is computed fresh
                // each time it opens.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);

                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(NewDealActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker,int selectedHour, int selectedMinute) {

                        // Turns the 24-hour choice into 12-hour text with a two-digit hour. For
                        // example 15:07 gives "03:07 PM", 12:30 keeps hour 12 and gives "12:30
                        // PM", 9:05 gives "09:05 AM", and 0:45 takes the else branch and gives
                        // "00:45 AM".
                        int hour = 12;
                        String am_pm = "AM" ;
                        String hourText;

                        if(selectedHour >= 12) {
                            if (selectedHour != 12) {
                                hour = selectedHour - 12;
                            }
                            hourText = hour < 10 ? "0" + hour : "" + hour;
                            am_pm = "PM";
                        }else{
                            hourText = selectedHour < 10 ? "0" + selectedHour : "" + selectedHour;
                        }
                        String minuteText = selectedMinute < 10 ? "0" + selectedMinute : "" + selectedMinute;
                        followupTime.setText(hourText + ":" + minuteText + " " + am_pm);
                        // The unconverted values are kept so the reminder fires at the 24-hour
                        // time actually chosen.
                        notifyHour = selectedHour;
                        notifyMinute = selectedMinute;
                    }

                }, (hour + (minute + 30) / 60) % 24, (minute + 30) % 60, false);
                mTimePicker.show();

            }

        });
        followupDate.setOnClickListener(this);


        save.setOnClickListener(this);
        // Attaches tag suggestions before the pre-fill below, so the tags view is ready when the
        // form first shows.
        buildAutoCompleteForAssignTo();
        // When called from onCreate, these three values are still "" because the extras have not
        // been read yet, so this only clears the fields.
        name.setText(newName);
        phone.setText(newPhone);
        email.setText(newEmail);

        Log.e("Prefill Data...",newEmail + " new Email " + newName + " " + newPhone);

    }

    /**
     * Copies the follow-up type names into an array for the shared dialog helper, which writes the
     * chosen name into the followupType field. The name is turned back into a code only at save
     * time.
     */
    public void buildFollowUpTypes() {

        String[] items = new String[followupTypeNameArray.size()];
        items = followupTypeNameArray.toArray(items);
        Utils.buildSpinnerWithDialog(NewDealActivity.this, items, "Select Followup Type", followupType);

    }

    public void buildDealStages() {

        // The array order matches dealStageNameArray, so the index of the picked item lines up
        // with dealStageKeyArray.
        String[] items = new String[dealStageNameArray.size()];
        items = dealStageNameArray.toArray(items);
        Utils.buildSpinnerWithDialog(NewDealActivity.this, items, "Choose a Deal Stage", dealStage);

    }

    public void buildReminderTimes() {
        String[] items = new String[reminderTimeNameArray.size()];
        items = reminderTimeNameArray.toArray(items);
        Utils.buildSpinnerWithDialog(NewDealActivity.this, items, "Select Reminder Time", reminderTime);

    }

    /**
     * Returns without showing anything when the person list has not been loaded, for example
     * before the server reply arrives or when no cache exists.
     */
    public void buildFollowUpPersons() {
        if (personsNameArray == null) return;

        String[] items = new String[personsNameArray.size()];
        items = personsNameArray.toArray(items);
        Utils.buildSpinnerWithDialog(NewDealActivity.this, items, "Choose Person", followupPerson);

    }

    private void buildAutoCompleteForAssignTo() {
        // Suggestions come from Config.GetTags, queried with the "searchTerm" parameter and read
        // through the "tag" key and the "tags" field given to AutoCompleteAdapter.
        String[] key = { "tag" };
        AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(this, "searchTerm", Config.GetTags,
                key, "tags");
        tags.setAdapter(autoCompleteAdapter);
        tags.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Choosing a suggestion runs this empty handler, so whatever the tags view itself does
            // on selection is the only effect.
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            }
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, returning false. Name and
     * phone must fit the Utils length bounds, date, person and time must be non-blank, and the
     * deal size must fit 0 to 20 characters. Deal stage, follow-up type and reminder time are not
     * checked, so their keys can reach the server as "".
     */
    public boolean validate() {
        // Validate each and every values
        if (!Utils.validate(name, "Name", false, Utils.minLength, Utils.maxLength)) {
            return false;
        }
        else if (!Utils.validate(phone, "Phone", false, Utils.phoneMinLength, Utils.phoneMaxLength)) {
            return false;
        }
        else if (followupDate.getText().toString().trim().length() == 0) {
            Utils.showToast(this, "Please choose the Followup Date");
            return false;
        }
        else if (followupPerson.getText().toString().trim().length() == 0) {
            Utils.showToast(this, "Please choose the Followup Person");
            return false;
        }
        else if (followupTime.getText().toString().trim().length() == 0) {
            Utils.showToast(this, "Please choose the Followup Time");
            return false;
        }

        else if (!Utils.validate(dealSize, "Deal Size", false, 0, 20)) {
            return false;
        }


        return true;

    }

    /**
     * Starts from the user-info JSON stored in the session and adds the form values to it, so the
     * request carries the session fields plus the lead. With no stored user info it returns an
     * empty object. If a JSONException occurs partway, the object is returned with only the keys
     * added so far.
     */
    public JSONObject buildParams() {
        JSONObject jo = new JSONObject();

        if (SessionManager.getFromSession("userInfo") != null) {
            try {
                jo = new JSONObject(SessionManager.getFromSession("userInfo"));

                // userName must be read before it is removed. org.json's accumulate turns a key
                // that already exists into an array of both values, so each key added here must
                // not already be present in userInfo for the server to get a single value.
                jo.accumulate("username", jo.getString("userName"));
                jo.remove("userName");
                jo.accumulate("custName", name.getText().toString());
                jo.accumulate("phone1", phone.getText().toString());
                jo.accumulate("phone2", phone2.getText().toString());

                jo.accumulate("email", email.getText().toString());
                jo.accumulate("organization", organization.getText().toString());
                jo.accumulate("website", website.getText().toString().trim());
                // The address is taken from the autocomplete location field, not from the address
                // EditText.
                jo.accumulate("address", location_edttxt.getText().toString().trim());
                jo.accumulate("referredBy", referredBy.getText().toString());

                jo.accumulate("dealDescription", dealDescription.getText().toString().trim());

                jo.accumulate("notes", notes.getText().toString().trim());
                // An empty deal size is sent as "0" so the field is never blank; otherwise the
                // text goes through untrimmed.
                if (dealSize.getText().toString().trim().length() == 0)
                    jo.accumulate("dealSize", "0");
                else
                    jo.accumulate("dealSize", dealSize.getText().toString());

                jo.accumulate("nextFollowupDate", followupDate.getText().toString());
                jo.accumulate("nextFollowupTime", followupTime.getText().toString());
                jo.accumulate("status", status.getText().toString().trim());

                System.out.println("Tag values : " + tags.getText().toString());
                jo.accumulate("tags", tags.getTagsByComma());
                jo.accumulate("deviceDate", Utils.getDeviceDate());
                jo.accumulate("deviceTime", Utils.getDeviceTime());
                jo.accumulate("timeZone", Utils.getDeviceTimezone());

                // dynamic keys
                jo.accumulate("subStatus", getSelectedDealStageKey());
                jo.accumulate("reminderBefore", getSelectedRemindBeforeKey());
                jo.accumulate("typeOfFollowup", getSelectedTypeOfFollowupKey());

                // Because index 0 of the person list holds the literal key "Self", that choice is
                // replaced with keyForSelf, which is "" if the user's own entry was not found.
                if(followupPerson.getText().toString().trim().equalsIgnoreCase("Self"))
                    jo.accumulate("followUpPerson", keyForSelf);
                else
                    jo.accumulate("followUpPerson", getSelectedPersonKey());

            }
            catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return jo;
    }

    /**
     * Scans the stage names in order, comparing trimmed text without regard to case, and returns
     * the key at the first matching index. For example, with names ["New","Won"], keys ["S1","S2"]
     * and field text " won ", it returns "S2". With duplicate names the first one wins, and with
     * no match it returns "".
     */
    public String getSelectedDealStageKey() {
        String key = "";
        for (int i = 0; i < dealStageNameArray.size(); i++) {
            System.out.println(dealStageNameArray.get(i).trim() + " == " + dealStage.getText().toString().trim()
                    + " dealStage : " + dealStageNameArray.get(i).toString().trim().equalsIgnoreCase(dealStage.getText()
                    .toString().trim()));
            if (dealStageNameArray.get(i).trim().equalsIgnoreCase(dealStage.getText().toString().trim())) {
                System.out.println("MATCHED : " + dealStageNameArray.get(i) + " == "
                        + dealStage.getText().toString().trim());
                key = dealStageKeyArray.get(i);
                break;
            }
        }

        return key;
    }

    /**
     * Same first-match scan over the person lists. A field reading "Self" matches index 0 and
     * gives "Self", which buildParams never asks for because it handles "Self" itself.
     */
    public String getSelectedPersonKey() {
        String key = "";
        for (int i = 0; i < personsNameArray.size(); i++) {
            System.out.println(personsNameArray.get(i).trim() + " == " + followupPerson.getText().toString().trim()
                    + " status : " + personsNameArray.get(i).toString().trim().equalsIgnoreCase(followupPerson.getText()
                    .toString().trim()));
            if (personsNameArray.get(i).trim().equalsIgnoreCase(followupPerson.getText().toString().trim())) {
                System.out.println("MATCHED : " + personsNameArray.get(i) + " == "
                        + followupPerson.getText().toString().trim());
                key = personsKeyArray.get(i);
                break;
            }
        }
        return key;
    }

    /**
     * Maps the reminder text to its code by the same trimmed, case-insensitive first-match scan,
     * returning "" when nothing matches.
     */
    public String getSelectedRemindBeforeKey() {
        String key = "";
        for (int i = 0; i < reminderTimeNameArray.size(); i++) {
            System.out.println(reminderTimeNameArray.get(i).trim() + " == " + reminderTime.getText().toString().trim()
                    + " reminderTime : "
                    + reminderTimeNameArray.get(i).toString().trim().equalsIgnoreCase(reminderTime.getText().toString()
                    .trim()));
            if (reminderTimeNameArray.get(i).trim().equalsIgnoreCase(reminderTime.getText().toString().trim())) {
                System.out.println("MATCHED : " + reminderTimeNameArray.get(i) + " == "
                        + reminderTime.getText().toString().trim());
                key = reminderTimeKeyArray.get(i);
                break;
            }
        }
        return key;
    }

    /**
     * Maps the follow-up type text to its code by the same scan. The lists must be non-null here,
     * which depends on a successful load.
     */
    public String getSelectedTypeOfFollowupKey() {
        String key = "";
        for (int i = 0; i < followupTypeNameArray.size(); i++) {
            System.out.println(followupTypeNameArray.get(i).trim() + " == " + followupType.getText().toString().trim()
                    + " status : " + followupTypeNameArray.get(i).toString().trim().equalsIgnoreCase(followupType
                    .getText().toString().trim()));
            if (followupTypeNameArray.get(i).trim().equalsIgnoreCase(followupType.getText().toString().trim())) {
                System.out.println("MATCHED : " + followupTypeNameArray.get(i) + " == "
                        + followupType.getText().toString().trim());
                key = followupTypeKeyArray.get(i);
                break;
            }
        }
        return key;
    }

    /**
     * Clears the form for the next entry after a successful save. The status returns to "OPEN",
     * and the follow-up person is left as it was. On these EditTexts setSelection(0) only moves
     * the cursor to the start.
     */
    public void resetFields() {
        name.setText("");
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
        notes.setText("");
        followupDate.setText("");
        followupTime.setText("");
        status.setText("OPEN");
        dealSize.setText("");
        followupType.setSelection(0);
        dealStage.setSelection(0);
        reminderTime.setSelection(0);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_save:

                // Splits the tag text into tokenised tags and trailing typed text. The commas in
                // getTagsByComma become spaces to estimate the length of the tokenised part, and
                // the rest of the text is taken as not yet added. For example, tags "a,b" become
                // "a b" (length 3), so text "a b c" leaves " c", and setTags receives "a,b" and "
                // c".
                if (tags.getText().toString().length() > 0) {
                    String tagstr = tags.getTagsByComma().replace(",", " ");
                    String tagsnotadded = tags.getText().toString().substring(tagstr.length(), tags.getText().toString()
                            .length());
                    tags.setTags(new String[] { tags.getTagsByComma(), tagsnotadded });
                }
                // With a connection a valid form is posted in the background. Without one a valid
                // form only opens the no-network dialog; nothing is stored by this path.
                if (Utils.isInternetConnected(this)) {
                    if (validate()) {
                        if (isNewRecord)
                            new CreateEditLead().execute();

                        Utils.hideKeyboard(this);

                    }
                }
                else {
                    if (validate())
                        Utils.showNonetworkDialog(this);
                }

                break;
            case R.id.contact_picker:
                pickContact();
                break;

            case R.id.deal_stage:
                showDealStages();
                break;
            case R.id.followup_date:
                try {
                    DatePickerDialog datePicker = new DatePickerDialog(this, followupDateCallback,
                            currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
                            currentDate.get(Calendar.DAY_OF_MONTH));
                    // Setting the minimum one second in the past keeps today selectable while
                    // earlier days are blocked.
                    datePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                    datePicker.show();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.followup_time:
                followupTimeDialog.show();
                break;
            case R.id.reminder_time:
                showReminderTimes();
                break;


            case R.id.status:
                buildStatusSpinner();
                break;
            case R.id.type_of_followup:
                showFollowupTypes();
                break;


            default:
                break;
        }
    }

    /**
     * Posts the lead in the background behind a progress dialog the user cannot cancel.
     * apiResponse carries the raw reply from doInBackground to onPostExecute.
     */
    public class CreateEditLead extends AsyncTask<Void, Void, Void> {

        ProgressDialog pDialog;
        String         apiResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(NewDealActivity.this);
            pDialog.setMessage("Loading");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                // The request body is the full buildParams object serialised to JSON and sent as
                // UTF-8.
                String RequestInput = buildParams().toString();
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(Config.CreateCustomer);
                System.out.println("API URL : " + post.getURI());
                System.out.println("INPUT PARAMS : " + RequestInput);
                StringEntity input = new StringEntity(RequestInput, "UTF-8");
                post.setEntity(input);
                post.setHeader("Content-Type", "application/json");
                post.setHeader("Accept-Encoding", "application/json");
                post.setHeader("Accept-Language", "en-US");
                // Any failure leaves apiResponse null. onPostExecute then shows a failure
                // toast.
                HttpResponse response = client.execute(post);
                apiResponse = EntityUtils.toString(response.getEntity());
                Log.w("API Response", apiResponse);

            }
            catch (Exception ioe) {
                Log.d("InputStream", String.valueOf(ioe.getLocalizedMessage()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pDialog != null) {
                pDialog.dismiss();
            }
            // A null response covers every failure in doInBackground, since its catch leaves
            // apiResponse unset.
            if (apiResponse == null) {
                Utils.showToast(getApplicationContext(), "Failed to create lead/deal");
                return;
            }
            try {
                JSONObject jo = new JSONObject(apiResponse);
                // Only a statusCode of 1 schedules the reminder and clears the form. Any other
                // code leaves the entries in place and shows the server's message; a reply that is
                // not JSON only prints a stack trace.
                if (Integer.parseInt(jo.getString("statusCode")) == 1) {
                    // The reminder is built from the chosen date and follow-up time. No
                    // notification is made unless status is OPEN.
                    setRemainder();

                    // Runs after setRemainder because the reminder reads the notes and status
                    // fields that this clears.
                    resetFields();
                    Utils.showToast(getApplicationContext(), "successfully created lead/deal");
                }
                else {
                    Utils.showToast(getApplicationContext(), jo.getString("statusMessage"));
                }

            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }




    /**
     * Writes the chosen day into the shared currentDate so the next opening of the picker and
     * setRemainder both use it. The picker's zero-based month matches Calendar's, so it is set
     * directly, and the text is formatted as yyyy-MM-dd in the US locale so the digits do not
     * depend on the device language.
     */
    DatePickerDialog.OnDateSetListener followupDateCallback = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            currentDate.set(Calendar.YEAR, year);
            currentDate.set(Calendar.MONTH, monthOfYear);
            currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            followupDate.setText(sdf.format(currentDate.getTime()));

        }
    };



    /**
     * Offers a retry or an offline save. Retry only dismisses the dialog. Offline save validates
     * the form, stores it and opens the offline screen, while this dialog stays open. The dialog
     * is created on SessionManager's static context.
     */
    public void showSaveOfflineDialog() {

        final Dialog serverConnErrDialog = new Dialog(SessionManager.context);
        serverConnErrDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        serverConnErrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        serverConnErrDialog.setContentView(R.layout.save_offline_dialog);

        Button tryringConnBtn = (Button) serverConnErrDialog.findViewById(R.id.btnSerErrTrytoConnect);
        Button saveOfflineBtn = (Button) serverConnErrDialog.findViewById(R.id.workOffline);


        tryringConnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                serverConnErrDialog.dismiss();

            }
        });

        saveOfflineBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (validate()) {

                    saveDataInSqliteDatabase();
                }
            }
        });

        serverConnErrDialog.show();
    }

    /**
     * Stores the same JSON that an online save would post, wrapped in CreateLeadJson. The offline
     * screen opens even after a failure, following the error toast.
     */
    public void saveDataInSqliteDatabase(){
        try {
            Log.e("Insert: ", "Inserting ..");
            db.adddataClJsonObject(new CreateLeadJson(buildParams().toString()));
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(NewDealActivity.this,"Error in saving data offline...",Toast.LENGTH_SHORT).show();
        }
        openOfflineScreen();
    }

    public void openOfflineScreen(){
        Intent intent = new Intent(NewDealActivity.this,Offline.class);
        startActivity(intent);
    }

    public void setRemainder() {

        // The alarm time is the day held in currentDate combined with the picked hour and minute;
        // both stay at their defaults if never picked.
        Calendar cal = Utils.buildTimeStampWithCalendar(currentDate, notifyHour, notifyMinute);
        String notificationText = "Reminder to contact.";

        // The notes text, when present, replaces the default reminder text.
        if (notes.getText().toString().length() > 0 ) {
            notificationText = notes.getText().toString();
        }


        // Deals saved as WON or LOST get no notification.
        if (status.getText().toString().trim().equalsIgnoreCase("OPEN"))
            Utils.createNotification(NewDealActivity.this, cal, "MeldeRix", notificationText);


    }

    /**
     * Launches the system contact picker only after the Utils permission check passes. The result
     * comes back through onActivityResult with RESULT_PICK_CONTACT.
     */
    public void pickContact() {
        if (Utils.checkPermissionEnabled(NewDealActivity.this, Manifest.permission.READ_CONTACTS, "CONTACTS")) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                startActivityForResult(intent, RESULT_PICK_CONTACT);
            }
            catch (Exception ex) {
                Toast.makeText(NewDealActivity.this, "SMS failed, please try again later!", Toast.LENGTH_LONG).show();
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, including the user backing out of the picker, shows the
        // failure toast.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_PICK_CONTACT:
                    pickNameAndNumber(data);
                    break;
            }
        }
        else {
            Utils.showToast(this, "Failed to pick the contacts");
        }
    }

    /**
     * Builds the dialog from the raw follow-up type array and does nothing when that array is null
     * or empty.
     */
    public void showFollowupTypes() {
        try {
            if (followupTypeResults != null && followupTypeResults.length() > 0) {
                String[] items = new String[followupTypeResults.length()];
                for (int i = 0; i < followupTypeResults.length(); i++) {
                    items[i] = followupTypeResults.getJSONObject(i).getString("followupType");
                }
                Utils.buildSpinnerWithDialog(NewDealActivity.this, items, "Type of Followup", followupType);

            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the dialog from the raw deal stage array and does nothing when it is null or empty.
     */
    public void showDealStages() {
        try {
            if (dealStageResults != null && dealStageResults.length() > 0) {
                String[] items = new String[dealStageResults.length()];
                for (int i = 0; i < dealStageResults.length(); i++) {
                    items[i] = dealStageResults.getJSONObject(i).getString("subStageName");
                }
                Utils.buildSpinnerWithDialog(NewDealActivity.this, items, "Choose a Deal Stage", dealStage);

            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the dialog from the raw reminder array and does nothing when it is null or empty.
     */
    public void showReminderTimes() {
        try {
            if (reminderTimeResults != null && reminderTimeResults.length() > 0) {
                String[] items = new String[reminderTimeResults.length()];
                for (int i = 0; i < reminderTimeResults.length(); i++) {
                    items[i] = reminderTimeResults.getJSONObject(i).getString("reminderTime");
                }
                Utils.buildSpinnerWithDialog(NewDealActivity.this, items, "Remind Before", reminderTime);

            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the last path segment of the picked contact URI as its contact id, reads that contact's
     * first email, phone rows and first organization, and only then writes them into the form. An
     * exception anywhere is swallowed, and because the form is written only at the end, a failure
     * before that leaves the form unchanged. The finally block closes every cursor that was
     * opened.
     */
    private void pickNameAndNumber(Intent data) {

        Cursor cursor = null;
        Cursor cursorNum = null;
        Cursor c = null;
        String name = "";
        String email = "";

        try {
            Uri result = data.getData();

            // All three queries below filter on this id.
            String id = result.getLastPathSegment();
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[] { id }, null);
            int ecol = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ecol = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
            }
            else {
                ecol = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);
            }

            // Only the first email row is used; a contact with no email sets the email field to
            // "".
            if (cursor.moveToFirst()) {
                email = cursor.getString(ecol);
            }

            cursorNum = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { id }, null);

            int col = cursorNum.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int colName = cursorNum.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

            ArrayList<String> allNumbers = new ArrayList<String>();

            // A fresh cursor sits before its first row, so this moveToNext lands on the first
            // phone row, and the contact's name is read from there. A contact with no phone rows
            // leaves the name "" and so clears the name field.
            if (cursorNum.moveToNext())
                name = cursorNum.getString(colName);

            col = cursorNum.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            // Rewinds to the first row after the name read above so every number is collected in
            // cursor order.
            if (cursorNum.moveToFirst()) {
                while (!cursorNum.isAfterLast()) {
                    allNumbers.add(cursorNum.getString(col));
                    cursorNum.moveToNext();
                }
            }

            // Selects the organization data row for the same contact by matching both the contact
            // id and the organization MIME type.
            String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";

            String[] orgWhereParams = new String[] { id,
                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };

            c = getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI, null, orgWhere, orgWhereParams, null);

            if (c.moveToFirst()) {
                String orgName = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
                String title = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                organization.setText(orgName);
            }

            this.email.setText(email);
            // The first two numbers go to phone and phone2. For example, numbers [A, B, C] fill
            // phone with A and phone2 with B and drop C; a single number fills phone only and
            // leaves phone2 as it was.
            if (allNumbers.size() >= 2) {
                phone.setText(allNumbers.get(0));
                phone2.setText(allNumbers.get(1));

            }
            else if (allNumbers.size() > 0) {
                phone.setText(allNumbers.get(0));

            }
            this.name.setText(name);

        }
        catch (Exception e) {

        }
        finally {

            if (cursor != null)
                cursor.close();
            if (cursorNum != null)
                cursorNum.close();
            if (c != null)
                c.close();

        }
    }

    /**
     * True when any listed field has text. Status, website, follow-up person and the location
     * field are not checked, so their defaults "OPEN" and "Self" do not make an untouched form
     * count as having data.
     */
    public boolean hasData() {
        boolean result = name.getText().toString().length() != 0 || phone.getText().toString().length() != 0
                || email.getText().toString().length() != 0 || notes.getText().toString().length() != 0
                || dealDescription.getText().toString().length() != 0
                || dealStage.getText().toString().length() != 0 || followupType.getText().toString().length() != 0
                || followupDate.getText().toString().length() != 0 || followupTime.getText().toString().length() != 0
                || reminderTime.getText().toString().length() != 0 || dealSize.getText().toString().length() != 0
                || tags.getText().toString().length() != 0 || phone2.getText().toString().length() != 0
                || organization.getText().toString().length() != 0 || address.getText().toString().length() != 0
                || referredBy.getText().toString().length() != 0;
        return result;
    }

    private void getAutoSuggestPlaceName()
    {
    }
}
