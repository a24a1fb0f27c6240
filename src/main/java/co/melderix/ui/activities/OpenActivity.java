/*
 * Edits one customer follow-up and submits it with status OPEN, either to the server or to a local
 * SQLite table for later sending; the customer comes as JSON in the launching intent's
 * "customerInfo" extra. onResume fills four pairs of parallel name/key lists (follow-up types,
 * deal stages, reminder times, persons) from the GetAllThree endpoint, or from a response stored
 * in shared preferences when there is no network. Picker fields show only display names. At submit
 * the get…Key methods turn each shown name back into its server key by matching its index. Submit
 * checks the network, then validates before sending or offering offline storage; back navigation
 * asks for confirmation when any field holds text.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.database.DatabaseHandler;
import co.melderix.database.RescheduleOffline;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state shared between onCreate, the asynchronous list loads and the submit handlers; the
 * list fields stay null until a load has run, and buildFollowUpPersons is the only picker method
 * that checks for that.
 */
public class OpenActivity extends AppCompatActivity {
    /**
     * Deal stage display names; the name at index i pairs with dealStageKeyArray.get(i), the code
     * sent to the server, and both lists are replaced together on each load.
     */
    ArrayList<String> dealStageNameArray;
    ArrayList<String> dealStageKeyArray;

    /**
     * Follow-up type names and their codes, built from the followupType and followupTypeCode
     * fields of each entry, paired by index.
     */
    ArrayList<String> followupTypeNameArray;
    ArrayList<String> followupTypeKeyArray;

    /**
     * Person names and keys paired by index; both loaders put "Self" at index 0 and leave out the
     * entry whose key matches the stored username.
     */
    ArrayList<String> personsNameArray;
    ArrayList<String> personsKeyArray;

    /**
     * Reminder time labels and their reminderTimeCode values, paired by index.
     */
    ArrayList<String> reminderTimeNameArray;
    ArrayList<String> reminderTimeKeyArray;

    private EditText dealAmount;
    private EditText notes;
    private EditText followupDate;
    private EditText followupTime;
    private Button btnSubmit;
    private EditText status;
    private EditText followupPerson;
    private EditText followupType;
    private EditText dealStage;
    private EditText reminderTime;
    private EditText reason;
    private TimePickerDialog followupTimeDialog;

    /**
     * Customer record parsed by checkForCustomerInfo; supplies customerID, visitID and the other
     * identifiers for both the server request and the offline row, and stays null when the extra
     * is absent.
     */
    private JSONObject userInfo;
    TextView adddealstage;
    private Toolbar mToolbar;
    /**
     * Server key of the signed-in user, taken from the persons list while it loads and sent in
     * place of the "Self" choice; stays empty until a loaded entry matches the stored username.
     */
    String keyForSelf = "";
    SessionManager session;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    DatabaseHandler db;
    /**
     * Holds the chosen follow-up date; created near the end of onCreate, before any click listener
     * can fire, and updated in place by followupDateCallback.
     */
    Calendar currentDate;
    /**
     * Written by the time-set handler of followupTimeDialog and passed with currentDate to
     * Utils.buildTimeStampWithCalendar in setRemainder.
     */
    private int notifyHour, notifyMinute;

    ArrayList<String> reasonList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        reasonList = new ArrayList<String>();

        setContentView(R.layout.activity_open);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The toolbar's up arrow goes through onBackPressed, so it gets the same unsaved-changes
        // confirmation as the back key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });;

        dealAmount = (EditText) findViewById(R.id.deal_amount);
        notes = (EditText) findViewById(R.id.notes);
        followupDate = (EditText) findViewById(R.id.followup_date);
        followupTime = (EditText) findViewById(R.id.followup_time);
        btnSubmit = (Button) findViewById(R.id.done);
        status = (EditText) findViewById(R.id.status);
        followupPerson = (EditText) findViewById(R.id.followup_person);
        followupType = (EditText) findViewById(R.id.type_of_followup);
        dealStage = (EditText) findViewById(R.id.deal_stage);
        reminderTime = (EditText) findViewById(R.id.reminder_time);
        // Both the online cache and the offline-cache check read the "MeldeRix" preferences
        // through this field.
        sharedPreferences = SessionManager.context.getSharedPreferences("MeldeRix", Context.MODE_PRIVATE);
        adddealstage = (TextView) findViewById(R.id.adddealstage);
        session = new SessionManager(OpenActivity.this);

        findViewById(R.id.crossNotes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notes.setText("");
            }
        });

        // Users whose session privilege ID is "2" or "3" do not see the link that opens
        // AddDealStagesNew.
        if (SessionManager.getFromSession("privillageID").equalsIgnoreCase("3") || SessionManager.getFromSession("privillageID").equalsIgnoreCase("2")){

            adddealstage.setVisibility(View.GONE);
        }

        // Must run before loadDataAuto and before any submit, because it fills userInfo, which
        // both submit paths read.
        checkForCustomerInfo();
        dealStage.setTag(-1);
        reminderTime.setTag(-1);
        followupType.setTag(-1);
        // Reassigns the button field to R.id.btn_submit, so the submit listener registered below
        // is bound to that view and not to R.id.done found earlier.
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        // This quick picker opens 30 minutes after the current time. It writes
        // the time as a 12-hour string and does not touch notifyHour or notifyMinute.
        followupTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                mcurrentTime.add(Calendar.MINUTE, 30);
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(OpenActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    String AM = "";
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Converts 24-hour to 12-hour text with both parts zero-padded: 13:05
                        // becomes "01:05 PM", 12:30 stays "12:30 PM" and 9:07 becomes "09:07 AM".
                        if (selectedHour >= 12) {
                            if (selectedHour != 12) {
                                selectedHour = selectedHour - 12;
                            }
                            AM = "PM";
                        } else {
                            AM = "AM";
                        }
                        if (selectedHour < 10) {
                            followupTime.setText("0" + selectedHour + ":" +(selectedMinute < 10 ? ("0" + selectedMinute) : ("" + selectedMinute)) + " " + AM);
                        } else {
                            followupTime.setText("" + selectedHour + ":" +(selectedMinute < 10 ? ("0" + selectedMinute) : ("" + selectedMinute)) + " " + AM);
                        }
                    }
                }, hour, minute, false);
                mTimePicker.show();
            }
        });
        followupDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(OpenActivity.this, followupDateCallback,
                        currentDate.get(Calendar.YEAR),
                        currentDate.get(Calendar.MONTH),
                        currentDate.get(Calendar.DAY_OF_MONTH));
                // The earliest selectable date is the current moment minus one second, so today
                // stays selectable while earlier days are blocked.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis()-1000);
                }
                datePickerDialog.show();
            }
        });
        // Default person; at submit the text "Self" is replaced by keyForSelf and is not looked up
        // in personsNameArray.
        followupPerson.setText("Self");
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

        db = new DatabaseHandler(OpenActivity.this);

        // Online, the form is validated and sent. Offline, if there is no stored
        // "all_three_offline_cl" response the screen closes with a toast; otherwise, after
        // validation, the user is offered local storage.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    if (validate()) {
                        updateFollowUpNotes();
                    }
                } else {
                    if("".equalsIgnoreCase(sharedPreferences.getString("all_three_offline_cl",""))) {
                        finish();
                        Toast.makeText(OpenActivity.this, "Please check Network Connection.", Toast.LENGTH_SHORT).show();
                    }else {
                        if (validate()) {
                            showSaveOfflineDialog();
                        }
                    }
                }
            }
        });
        adddealstage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(OpenActivity.this, AddDealStagesNew.class);
                startActivity(i);
            }
        });
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        followupTimeDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                notifyHour = selectedHour;
                notifyMinute = selectedMinute;

                String AM = "";
                if (selectedHour >= 12 && selectedMinute > 0) {
                    AM = " PM";
                } else {
                    AM = " AM";
                }
                if(selectedHour>12)
                    selectedHour = selectedHour - 12;
                if(selectedHour==0)
                    selectedHour = 12;
                String currentTime = "";
                if (selectedHour < 10)
                    currentTime = "0" + selectedHour;
                else
                    currentTime = "" + selectedHour;
                currentTime = currentTime + ":";
                if (selectedMinute < 10)
                    currentTime = currentTime + "0" + selectedMinute;
                else
                    currentTime = currentTime + "" + selectedMinute;
                followupTime.setText(currentTime + AM);
            }
        }, hour, minute, false);
        followupTimeDialog.setTitle("Select Time");

        currentDate = Calendar.getInstance();

        findViewById(R.id.copyPrevious).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCopyAlert();
            }
        });

        // The copyData view fills the form at once, while copyPrevious first asks through
        // showCopyAlert.
        findViewById(R.id.copyData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        // At start only deal amount and follow-up person are prefilled; loadData copies more
        // fields on request.
        loadDataAuto();

    }

    /**
     * Asks before loadData overwrites notes, person, deal stage and type with the previous
     * follow-up's values; Cancel leaves the form unchanged.
     */
    public void showCopyAlert(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Config.AppName);
        builder.setMessage("Are you sure you want to copy data from Previous followup?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                loadData();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public void copydataDialog() {
        final Dialog serverConnErrDialog = new Dialog(SessionManager.context);
        serverConnErrDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        serverConnErrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        serverConnErrDialog.setContentView(R.layout.copy_data);
        // Initialize UI for tryToConnectButton and WorkOffline
        Button tryConnectButton = (Button) serverConnErrDialog.findViewById(R.id.btnSerErrTrytoConnect);
        Button workOfflineButton = (Button) serverConnErrDialog.findViewById(R.id.workOffline);
        workOfflineButton.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
        // Set Click Listener
        tryConnectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData();
                serverConnErrDialog.dismiss();
            }
        });
        workOfflineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                serverConnErrDialog.dismiss();
            }
        });
        //Show Dialog
        serverConnErrDialog.show();
    }
    /**
     * Returns false when there is no active network (null info) as well as when the active one is
     * not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.isConnected();
    }
    /**
     * Offline choice dialog built on SessionManager.context: the connect button only closes it and
     * leaves the form as it is, while the offline button validates again and stores the row before
     * closing.
     */
    public void showSaveOfflineDialog() {
        final Dialog serverConnErrDialog = new Dialog(SessionManager.context);
        serverConnErrDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        serverConnErrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        serverConnErrDialog.setContentView(R.layout.save_offline_dialog);
        // Initialize UI for tryToConnectButton and WorkOffline
        Button tryConnectButton = (Button) serverConnErrDialog.findViewById(R.id.btnSerErrTrytoConnect);
        Button workOfflineButton = (Button) serverConnErrDialog.findViewById(R.id.workOffline);
        // Set Click Listener
        tryConnectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                serverConnErrDialog.dismiss();
            }
        });
        workOfflineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (validate()) {
                    saveDataInSqliteDatabase();
                    serverConnErrDialog.dismiss();
                }
            }
        });
        //Show Dialog
        serverConnErrDialog.show();
    }
    /**
     * Builds one RescheduleOffline row with status "OPEN" from userInfo and the form, turning each
     * picker name into its key with the same lookups the online path uses. Any exception, such as
     * a missing userInfo key or a null userInfo, is caught before the Offline screen opens, so the
     * user stays on the form and sees an error toast.
     */
    public void saveDataInSqliteDatabase()
    {try {
        Log.e("Insert1: ","" +userInfo.get("customerID").toString() +"Nolan1");
        Log.e("Insert2: ","" +userInfo.get("customerName").toString() +"Nolan2");
        Log.e("Insert3: ","" +userInfo.get("customerPhone1").toString() +"Nolan3");
        Log.e("Insert4: ","" +userInfo.get("customerEmail").toString() +"Nolan4");
        String selectedPerson;
        // "Self" maps to keyForSelf; any other name goes through getSelectedPersonKey, which gives
        // "" when the name is not in the loaded list.
        if(followupPerson.getText().toString().trim().equalsIgnoreCase("Self")){
            selectedPerson = keyForSelf;
        }else {
            selectedPerson = getSelectedPersonKey();
        }
            Log.e("Insert: ", "Inserting ..");
            db.addData(new RescheduleOffline("" + userInfo.get("customerID").toString(), "" + userInfo.get("customerName").toString(), "" + userInfo.get("customerPhone1").toString(),
                    "" + userInfo.get("customerEmail").toString(), "OPEN", notes.getText().toString().trim(), "" + getSelectedDealStageKey(), "" + getSelectedTypeOfFollowupKey(), "" + selectedPerson,
                    "" + followupDate.getText().toString(), "" + followupTime.getText().toString(), "" + getSelectedRemindBeforeKey(), "" + dealAmount.getText().toString(), "" + userInfo.get("followupID").toString(), "" + userInfo.get("visitID").toString()));
            // After a successful insert this opens the Offline screen and finishes this
            // activity.
            startActivity(new Intent(OpenActivity.this, Offline.class));
            finish();

    }catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(OpenActivity.this, "Error in saving data offline...", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Fetches all four lookup lists in one GET to Config.GetAllThree, and only when Utils reports
     * a connection. The response is parsed in four separate try blocks, so a JSON error in one
     * section, such as a missing array, leaves the lists of the other sections filled.
     */
    public void loadAllThree() {
        if (Utils.isInternetConnected(this)) {
            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
            ApiSender asyncTask = new ApiSender(this, new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.e("RESPONSE ALL THREE", response);
                        // Stores the raw response under "all_three_offline" before statusCode is
                        // checked, so a response with a failing status is stored too.
                        editor = sharedPreferences.edit();
                        editor.putString("all_three_offline", response);
                        editor.commit();
                        // statusCode 1 means success; any other value shows the server's
                        // statusMessage as a toast.
                        if (Integer.parseInt(jsonObject.getString("statusCode".trim())) == 1) {
                            followupTypeNameArray = new ArrayList<String>();
                            followupTypeKeyArray = new ArrayList<>();
                            if (jsonObject.getJSONArray("followupTypes") != null) {
                                JSONArray array = jsonObject.getJSONArray("followupTypes");
                                array = jsonObject.getJSONArray("followupTypes");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject2 = array.getJSONObject(i);
                                    followupTypeNameArray.add(jsonObject2.getString("followupType"));
                                    followupTypeKeyArray.add(jsonObject2.getString("followupTypeCode"));
                                }
                            }
                        } else {
                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        // Deal stage and reminder lists are reset before the status check, so a
                        // failing status leaves them empty; type and person lists are reset only
                        // on success, so on failure they keep earlier contents or stay null.
                        dealStageNameArray = new ArrayList<String>();
                        dealStageKeyArray = new ArrayList<>();
                        if (Integer.parseInt(jsonObject.getString("statusCode".trim())) == 1) {
                            JSONArray array = null;
                            if (jsonObject.getJSONArray("subStages") != null)
                                array = jsonObject.getJSONArray("subStages");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject2 = array.getJSONObject(i);
                                dealStageNameArray.add(jsonObject2.getString("subStageName"));
                                dealStageKeyArray.add(jsonObject2.getString("subStageCode"));
                            }
                        } else {
                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        reminderTimeNameArray = new ArrayList<String>();
                        reminderTimeKeyArray = new ArrayList<>();
                        if (Integer.parseInt(jsonObject.getString("statusCode".trim())) == 1) {
                            JSONArray array = null;
                            if (jsonObject.getJSONArray("reminderTimes") != null) {
                                array = jsonObject.getJSONArray("reminderTimes");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject2 = array.getJSONObject(i);
                                    reminderTimeNameArray.add(jsonObject2.getString("reminderTime"));
                                    reminderTimeKeyArray.add(jsonObject2.getString("reminderTimeCode"));
                                }
                            }
                        } else {
                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        if (Integer.parseInt(jsonObject.getString("statusCode".trim())) == 1) {
                            personsNameArray = new ArrayList<String>();
                            personsKeyArray = new ArrayList<>();
                            if (jsonObject.getJSONArray("followupPersons") != null) {
                                JSONArray array = jsonObject.getJSONArray("followupPersons");
                                // "Self" goes first in both lists so that followupPerson's default
                                // text matches a list entry.
                                personsNameArray.add("Self");
                                personsKeyArray.add("Self");
                                SharedPreferences pres = getSharedPreferences("MeldeRix", Context.MODE_PRIVATE);
                                String restored = pres.getString("username", null);
                                Log.e("restored",restored);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject2 = array.getJSONObject(i);
                                    // The stored username is compared case-insensitively; the
                                    // matching entry is not listed as a separate person and its
                                    // key becomes keyForSelf. Example: username "u1" with entries
                                    // keyed "U1" and "u2" gives names ["Self", display name of u2]
                                    // and keyForSelf "U1".
                                    if (jsonObject2.getString("followUpPerson").equalsIgnoreCase(restored)){
                                        keyForSelf = jsonObject2.getString("followUpPerson");
                                    }else {
                                        personsNameArray.add(jsonObject2.getString("userDisplayName"));
                                        personsKeyArray.add(jsonObject2.getString("followUpPerson"));
                                    }
                                }
                            }
                        } else {
                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, nameValuePairs);
            asyncTask.execute(Config.GetAllThree, "GET");
        }
    }
    /**
     * Rebuilds the same four lists from the response stored under "all_three_offline_cl", with the
     * same per-section try blocks and "Self" handling as loadAllThree but no network call; toasts
     * go through SessionManager.context. onResume calls it only when that stored string is
     * non-empty.
     */
    public void loadAllThreeOffline() {
            Utils.getDefaultParams();
            String response = sharedPreferences.getString("all_three_offline_cl","");
            try {
                JSONObject jsonObject = new JSONObject(response);
                Log.e("RESPONSE ALL THREE", response);
                if (Integer.parseInt(jsonObject.getString("statusCode".trim())) == 1) {
                    followupTypeNameArray = new ArrayList<String>();
                    followupTypeKeyArray = new ArrayList<>();
                    if (jsonObject.getJSONArray("followupTypes") != null) {
                        JSONArray array = jsonObject.getJSONArray("followupTypes");
                        array = jsonObject.getJSONArray("followupTypes");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject2 = array.getJSONObject(i);
                            followupTypeNameArray.add(jsonObject2.getString("followupType"));
                            followupTypeKeyArray.add(jsonObject2.getString("followupTypeCode"));
                        }
                    }
                } else {
                    Utils.showToast(SessionManager.context, jsonObject.getString("statusMessage"));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            try {

                JSONObject jsonObject = new JSONObject(response);
                dealStageNameArray = new ArrayList<String>();
                dealStageKeyArray = new ArrayList<>();
                if (Integer.parseInt(jsonObject.getString("statusCode".trim())) == 1) {
                    JSONArray array = null;
                    if (jsonObject.getJSONArray("subStages") != null)
                        array = jsonObject.getJSONArray("subStages");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject2 = array.getJSONObject(i);
                        dealStageNameArray.add(jsonObject2.getString("subStageName"));
                        dealStageKeyArray.add(jsonObject2.getString("subStageCode"));
                    }
                } else {
                    Utils.showToast(SessionManager.context, jsonObject.getString("statusMessage"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {

                JSONObject jsonObject = new JSONObject(response);
                reminderTimeNameArray = new ArrayList<String>();
                reminderTimeKeyArray = new ArrayList<>();
                if (Integer.parseInt(jsonObject.getString("statusCode".trim())) == 1) {
                    JSONArray array = null;
                    if (jsonObject.getJSONArray("reminderTimes") != null) {
                        array = jsonObject.getJSONArray("reminderTimes");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject2 = array.getJSONObject(i);
                            reminderTimeNameArray.add(jsonObject2.getString("reminderTime"));
                            reminderTimeKeyArray.add(jsonObject2.getString("reminderTimeCode"));
                        }
                    }
                } else {
                    Utils.showToast(SessionManager.context, jsonObject.getString("statusMessage"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {

                JSONObject jsonObject = new JSONObject(response);
                if (Integer.parseInt(jsonObject.getString("statusCode".trim())) == 1) {
                    personsNameArray = new ArrayList<String>();
                    personsKeyArray = new ArrayList<>();
                    if (jsonObject.getJSONArray("followupPersons") != null) {
                        JSONArray array = jsonObject.getJSONArray("followupPersons");
                        personsNameArray.add("Self");
                        personsKeyArray.add("Self");
                        SharedPreferences pres = getSharedPreferences("MeldeRix", Context.MODE_PRIVATE);
                        String restored = pres.getString("username", null);
                        Log.e("restored",restored);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject2 = array.getJSONObject(i);
                            if (jsonObject2.getString("followUpPerson").equalsIgnoreCase(restored)){
                                keyForSelf = jsonObject2.getString("followUpPerson");
                            }else {
                                personsNameArray.add(jsonObject2.getString("userDisplayName"));
                                personsKeyArray.add(jsonObject2.getString("followUpPerson"));
                            }
                        }
                    }
                } else {
                    Utils.showToast(SessionManager.context, jsonObject.getString("statusMessage"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


    }
    /**
     * Runs each time the screen returns to the foreground, so the lists reload after a deal stage
     * is added in AddDealStagesNew; offline with no stored response, the activity finishes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isNetworkAvailable()) {
            loadAllThree();
    }else {
        if("".equalsIgnoreCase(sharedPreferences.getString("all_three_offline_cl",""))) {
            finish();
            Toast.makeText(OpenActivity.this, "Please check Network Connection.", Toast.LENGTH_SHORT).show();
        }else {
            loadAllThreeOffline();
        }
}
    }

    /**
     * DatePicker months are zero-based like Calendar.MONTH, so m is stored unchanged; the date is
     * shown as yyyy-MM-dd with US-locale digits.
     */
    DatePickerDialog.OnDateSetListener followupDateCallback = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int y, int m, int d) {
            currentDate.set(Calendar.YEAR, y);
            currentDate.set(Calendar.MONTH, m);
            currentDate.set(Calendar.DAY_OF_MONTH, d);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            followupDate.setText(sdf.format(currentDate.getTime()));
        }
    };

    /**
     * Does nothing until the persons list has loaded; Utils.buildSpinnerWithDialog shows the names
     * and the choice lands in followupPerson.
     */
    public void buildFollowUpPersons() {
        if (personsNameArray == null) return;
        String[] personNames = new String[personsNameArray.size()];
        personNames = personsNameArray.toArray(personNames);

        Utils.buildSpinnerWithDialog(this, personNames, "Choose Person", followupPerson);
    }

    /**
     * Shows the loaded follow-up type names; the chosen name is written into followupType and
     * turned back into a code only at submit, by getSelectedTypeOfFollowupKey.
     */
    public void buildFollowUpTypes() {
        String[] followupTypeNames = new String[followupTypeNameArray.size()];
        followupTypeNames = followupTypeNameArray.toArray(followupTypeNames);

        Utils.buildSpinnerWithDialog(this, followupTypeNames, "Select Followup Type", followupType);
    }

    /**
     * Same picker flow for deal stages; the name is resolved to a subStageCode at submit by
     * getSelectedDealStageKey.
     */
    public void buildDealStages() {
        String[] dealStageNames = new String[dealStageNameArray.size()];
        dealStageNames = dealStageNameArray.toArray(dealStageNames);

        Utils.buildSpinnerWithDialog(this, dealStageNames, "Choose a Deal Stage", dealStage);
    }

    /**
     * Same picker flow for reminder times; the label is resolved to a reminderTimeCode at submit
     * by getSelectedRemindBeforeKey.
     */
    public void buildReminderTimes() {
        String[] reminderTimes = new String[reminderTimeNameArray.size()];
        reminderTimes = reminderTimeNameArray.toArray(reminderTimes);

        Utils.buildSpinnerWithDialog(this, reminderTimes, "Select Reminder Time", reminderTime);
    }

    /**
     * Copies fields from the "customerInfo" extra into the form, skipping notes, person, deal
     * stage and type when their value is "" or the text "null". It parses its own local
     * JSONObject, leaving the userInfo field untouched. Keys are read in order, so a missing key
     * throws there, and the fields set before it stay filled.
     */
    public void loadData() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("customerInfo")) {
                String customerInfo = extras.getString("customerInfo");
                if (customerInfo != null) {
                    System.out.println("Customer INfo : " + customerInfo);
                    try {
                        JSONObject userInfo = new JSONObject(customerInfo);

                            // dealSize is copied without the empty or "null" filter that the
                            // fields below use.
                            dealAmount.setText(""+userInfo.getString("dealSize"));
                        if(!"".equalsIgnoreCase(userInfo.getString("notes"))
                                && !"null".equalsIgnoreCase(userInfo.getString("notes")))
                            notes.setText(""+userInfo.getString("notes"));
                        if(!"".equalsIgnoreCase(userInfo.getString("followupPerson"))
                                && !"null".equalsIgnoreCase(userInfo.getString("followupPerson")))
                            followupPerson.setText(""+userInfo.getString("followupPerson"));
                        if(!"".equalsIgnoreCase(userInfo.getString("dealStage"))
                                && !"null".equalsIgnoreCase(userInfo.getString("dealStage")))
                            dealStage.setText(""+userInfo.getString("dealStage"));
                        if(!"".equalsIgnoreCase(userInfo.getString("followUptype"))
                                && !"null".equalsIgnoreCase(userInfo.getString("followUptype")))
                            followupType.setText(""+userInfo.getString("followUptype"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

    }
    /**
     * Startup prefill of deal size and follow-up person only; a blank or "null" stored person
     * keeps the "Self" default set in onCreate.
     */
    public void loadDataAuto() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("customerInfo")) {
                String customerInfo = extras.getString("customerInfo");
                if (customerInfo != null) {
                    System.out.println("Customer INfo : " + customerInfo);
                    try {
                        JSONObject userInfo = new JSONObject(customerInfo);

                        dealAmount.setText(""+userInfo.getString("dealSize"));
                        if(!"".equalsIgnoreCase(userInfo.getString("followupPerson"))
                                && !"null".equalsIgnoreCase(userInfo.getString("followupPerson")))
                            followupPerson.setText(""+userInfo.getString("followupPerson"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

    }

    /**
     * Parses the extra into userInfo once per onCreate; a malformed string is logged and, like a
     * missing extra, leaves userInfo null.
     */
    public void checkForCustomerInfo() {

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("customerInfo")) {
                    System.out.println("Allow to edit the customer data");
                    String customerInfo = extras.getString("customerInfo");
                    System.out.println("Customer INfo : " + customerInfo);

                    userInfo = new JSONObject(customerInfo);
                } else {
                    System.out.println("For new customer data");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void setRemainder() {
        Utils.buildTimeStampWithCalendar(currentDate, notifyHour, notifyMinute);

        String remainderText = "";

        if (notes.getText().toString().length() > 0) {
            remainderText = notes.getText().toString();
        }
        if (status.getText().toString().trim().equalsIgnoreCase("OPEN")) {
        }
    }

    /**
     * The status field decides which fields are required. A status other than OPEN, including an
     * empty one, requires notes to pass Utils.validate; OPEN requires a follow-up date and time. A
     * final check rejects an empty status, so with empty status and bad notes the notes message is
     * the one shown.
     */
    public boolean validate() {
        if (!status.getText().toString().trim().equalsIgnoreCase("OPEN")) {
            if (!Utils.validate(notes, "Notes", false, 4, Utils.maxLength)) {
                return false;
            }
        }
        else  {
                if (followupDate.getText().toString().trim().length() == 0) {
                    Utils.showToast(this, "Please choose the Followup Date");
                    return false;
                }
                if (followupTime.getText().toString().trim().length() == 0) {
                    Utils.showToast(this, "Please choose the Followup Time");
                    return false;
                }

        }
        if (status.getText().toString().trim().length() == 0) {
            Utils.showToast(this, "Please choose the status");
            return false;
        }
        return true;
    }

    /**
     * Sends the form as a GET to Config.UpdateFollowUp: the default parameters, customer and visit
     * IDs, notes, fixed status OPEN, date, time, the resolved keys and the amount. On statusCode 1
     * it calls setRemainder, shows a toast and finishes; otherwise the server message is shown and
     * the form stays open. A JSONException from userInfo while the parameters are built ends the
     * method before anything is sent.
     */
    public void updateFollowUpNotes() {
        try {

            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
            nameValuePairs.add(new BasicNameValuePair("customerID", "" + userInfo.get("customerID").toString()));
            nameValuePairs.add(new BasicNameValuePair("visitID", "" + userInfo.get("visitID").toString()));
            nameValuePairs.add(new BasicNameValuePair("notes", "" + notes.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("Status", "" + "OPEN"));
            nameValuePairs.add(new BasicNameValuePair("followUpDate", "" + followupDate.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("followUpTime", "" + followupTime.getText().toString()));


            if(followupPerson.getText().toString().trim().equalsIgnoreCase("Self")){
                nameValuePairs.add(new BasicNameValuePair("followUpPerson", "" + keyForSelf));
            }else {
                nameValuePairs.add(new BasicNameValuePair("followUpPerson", "" + getSelectedPersonKey()));
            }
            nameValuePairs.add(new BasicNameValuePair("typeOfFollowup", "" + getSelectedTypeOfFollowupKey()));
            nameValuePairs.add(new BasicNameValuePair("subStatusOfDeal", "" + getSelectedDealStageKey()));
            nameValuePairs.add(new BasicNameValuePair("reminderBefore", "" + getSelectedRemindBeforeKey()));
            // An empty deal amount is sent as "0"; other text is sent untrimmed.
            if(dealAmount.getText().toString().trim().length()==0)
                nameValuePairs.add(new BasicNameValuePair("dealAmount", "" + "0"));
            else
                nameValuePairs.add(new BasicNameValuePair("dealAmount", "" + dealAmount.getText().toString()));

            // Without a connection at this point nothing is sent and no message is shown.
            if (Utils.isInternetConnected(this)) {
                ApiSender asyncTask = new ApiSender(this, new ApiCallback() {
                    @Override
                    public void responseCallback(Context context, Activity activity, String response) {
                        // A response that is not JSON or has no statusCode falls into the catch
                        // and shows a retry message.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (Integer.parseInt(jsonObject.getString("statusCode".trim())) == 1) {
                                setRemainder();

                                Utils.showToast(context, "Successfully updated");
                                finish();
                            } else {
                                Utils.showToast(context, jsonObject.getString("statusMessage"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.showToast(context, "Unable to update followup. Please try again.");
                        }
                    }
                }, nameValuePairs);
                asyncTask.execute(Config.UpdateFollowUp, "GET");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search comparing trimmed names case-insensitively with the field text; returns the
     * key at the first matching index, or "" when none matches. Example: names ["Self", "Team A"]
     * with keys ["Self", "k7"] and text " team a " returns "k7".
     */
    public String getSelectedPersonKey() {
        String key = "";
        for (int i = 0; i < personsNameArray.size(); i++) {
            System.out.println("" + personsNameArray.get(i).trim() + " == " + followupPerson.getText().toString().trim() + " status : " + personsNameArray.get(i).toString().trim().equalsIgnoreCase(followupPerson.getText().toString().trim()));
            if (personsNameArray.get(i).trim().equalsIgnoreCase(followupPerson.getText().toString().trim())) {
                System.out.println("MATCHED : " + personsNameArray.get(i) + " == " + followupPerson.getText().toString().trim());
                key = personsKeyArray.get(i);
                break;
            }
        }
        Log.e("NolanVance2", key);
        return key;
    }

    /**
     * Same first-match search over the follow-up type lists; returns "" when the field is empty or
     * its name was not loaded.
     */
    public String getSelectedTypeOfFollowupKey() {
        String key = "";
        for (int i = 0; i < followupTypeNameArray.size(); i++) {
            System.out.println("" + followupTypeNameArray.get(i).trim() + " == " + followupType.getText().toString().trim() + " status : " + followupTypeNameArray.get(i).toString().trim().equalsIgnoreCase(followupType.getText().toString().trim()));
            if (followupTypeNameArray.get(i).trim().equalsIgnoreCase(followupType.getText().toString().trim())) {
                System.out.println("MATCHED : " + followupTypeNameArray.get(i) + " == " + followupType.getText().toString().trim());
                key = followupTypeKeyArray.get(i);
                Log.e("NolanVance1", key);
                break;
            }
        }
        return key;
    }

    /**
     * Same first-match search over the deal stage lists, giving the subStageCode for the shown
     * name, or "".
     */
    public String getSelectedDealStageKey() {
        String key = "";
        for (int i = 0; i < dealStageNameArray.size(); i++) {
            System.out.println("" + dealStageNameArray.get(i).trim() + " == " + dealStage.getText().toString().trim() + " dealStage : " + dealStageNameArray.get(i).toString().trim().equalsIgnoreCase(dealStage.getText().toString().trim()));
            if (dealStageNameArray.get(i).trim().equalsIgnoreCase(dealStage.getText().toString().trim())) {
                System.out.println("MATCHED : " + dealStageNameArray.get(i) + " == " + dealStage.getText().toString().trim());
                key = dealStageKeyArray.get(i);
                Log.e("NolanVance4", key);
                break;
            }
        }
        return key;
    }

    /**
     * Same first-match search over the reminder time lists, giving the reminderTimeCode for the
     * shown label, or "".
     */
    public String getSelectedRemindBeforeKey() {
        String key = "";
        for (int i = 0; i < reminderTimeNameArray.size(); i++) {
            System.out.println("" + reminderTimeNameArray.get(i).trim() + " == " + reminderTime.getText().toString().trim() + " reminderTime : " + reminderTimeNameArray.get(i).toString().trim().equalsIgnoreCase(reminderTime.getText().toString().trim()));
            if (reminderTimeNameArray.get(i).trim().equalsIgnoreCase(reminderTime.getText().toString().trim())) {
                System.out.println("MATCHED : " + reminderTimeNameArray.get(i) + " == " + reminderTime.getText().toString().trim());
                key = reminderTimeKeyArray.get(i);
                Log.e("NolanVance3", key);
                break;
            }
        }
        return key;
    }

    /**
     * Leaves at once only when all nine text fields are empty; otherwise it asks before
     * discarding. onCreate sets followupPerson to "Self", so the question appears unless that text
     * has been cleared.
     */
    @Override
    public void onBackPressed() {
        if (status.getText().toString().length() == 0 && notes.getText().toString().length() == 0 && dealStage.getText().toString().length() == 0 && followupType.getText().toString().length() == 0 && followupPerson.getText().toString().length() == 0 && followupDate.getText().toString().length() == 0 && followupTime.getText().toString().length() == 0 && reminderTime.getText().toString().length() == 0 && dealAmount.getText().toString().length() == 0) {
            onSuperBackPressed();
        } else {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to leave this screen without saving changes?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            onSuperBackPressed();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            final android.app.AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Lets the dialog's Yes listener reach the superclass back handling without going through the
     * override above again.
     */
    public void onSuperBackPressed() {
        super.onBackPressed();
    }


}
