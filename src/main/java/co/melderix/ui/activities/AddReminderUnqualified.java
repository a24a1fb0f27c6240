/*
 * Schedules a follow-up reminder for the customer passed in through the customerInfo intent extra.
 * onCreate wires up the form, the date and time pickers and push-to-talk speech input for the
 * notes, parses the extra into userInfo and copies a few fields from it. onResume then fills four
 * pairs of parallel name and code lists, either from the GetAllThree endpoint or from a response
 * cached in shared preferences. The pickers show the names, and the getSelected...Key methods map
 * the chosen text back to codes when the form is sent online by updateFollowUpNotes or stored as
 * an offline row by saveDataInSqliteDatabase. The dataChanged flag, set by edits and pickers,
 * decides whether leaving the screen asks for confirmation.
 */
package co.melderix.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import co.melderix.R;
import co.melderix.database.DatabaseHandler;
import co.melderix.database.RescheduleOffline;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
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

public class AddReminderUnqualified extends AppCompatActivity {
    /**
     * Created near the end of onCreate; in this class only saveDataInSqliteDatabase writes through
     * it.
     */
    DatabaseHandler db;
    private EditText followupDate, followupTime, followupPerson, followupType, dealStage, reminderTime, dealAmount, notes,reason, status;
    private Button btnSubmit;
    private TimePickerDialog followupTimeDialog;
    /**
     * Parsed from the customerInfo extra by checkForCustomerInfo. It stays null when the extra is
     * absent or is not valid JSON, and both the online and the offline save read customerID and
     * other keys from it.
     */
    private JSONObject userInfo;

    /**
     * Hour (0 to 23) and minute (0 to 59) taken from a time picker before any 12-hour conversion.
     * They are 0 until a time is picked, and setRemainder combines them with currentDate.
     */
    private int notifyHour;
    private int notifyMinute;
    private Toolbar mToolbar;
    /**
     * Read in onCreate from the preferences file with the upper-case name and sent as the
     * screenName request parameter; it is null if that key was never stored.
     */
    private String screenName;
    TextView adddealstage,changeLang;
    /**
     * Created in onCreate and released in onDestroy, so it is only usable between those two calls.
     */
    private SpeechRecognizer speechRecognizer;
    SharedPreferences.Editor editor;
    ImageView speechToText;
    TextView speech_now_text;
    /**
     * Code of the follow-up person whose key equals the stored username, ignoring case, found
     * while the persons list loads. It stays empty if no entry matches, and it is what a
     * followupPerson text of Self is saved as offline.
     */
    String keyForSelf="";
    /**
     * Sent with the RECORD_AUDIO permission request and compared again in
     * onRequestPermissionsResult to recognise the answer.
     */
    public static final Integer RecordAudioRequestCode = 1;
    ArrayList<String> reasonList;
    /**
     * Assigned in onCreate. onResume and both loaders read it, which works because the lifecycle
     * always runs onCreate before the first onResume.
     */
    SharedPreferences sharedPreferences;
    SessionManager session;

    /**
     * Confirmation step before copying: only Ok runs loadData, and Cancel just closes the dialog.
     */
    public void showCopyAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Config.AppName);
        builder.setMessage("Are you sure you want to copy data from Previous followup?");
        builder.setPositiveButton("Ok", (dialog, which) -> {
            loadData();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {

        });
        builder.show();
    }

    /**
     * Offers the same copy choice as showCopyAlert but with the copy_data layout: the first button
     * loads the data and then dismisses, the second only dismisses. The dialog is built on
     * SessionManager.context, not on this activity.
     */
    public void copydataDialog() {
        Dialog dialog = new Dialog(SessionManager.context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.copy_data);
        Button btnserverErrorTryToConnect = (Button) dialog.findViewById(R.id.btnSerErrTrytoConnect);
        // Buttons Click Listeners
        Button btnCancel = (Button) dialog.findViewById(R.id.workOffline);
        btnCancel.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));

        btnserverErrorTryToConnect.setOnClickListener(v -> {
            loadData();
            dialog.dismiss();
        });

        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }
    /**
     * True only when there is an active network that reports itself connected; with no active
     * network getActiveNetworkInfo returns null and the result is false rather than an exception.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * The first button only closes the dialog. The second saves offline once validate passes; it
     * does not dismiss the dialog in either case, so after a failed validation the user can fix
     * the date or time and press it again.
     */
    public void showSaveOfflineDialog() {
        Dialog dialog = new Dialog(SessionManager.context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_offline_dialog);
        Button btnserverErrorTryToConnect = (Button) dialog.findViewById(R.id.btnSerErrTrytoConnect);
        // Buttons Click Listeners
        Button btnWorkOffline = (Button) dialog.findViewById(R.id.workOffline);

        btnserverErrorTryToConnect.setOnClickListener(v -> {

            dialog.dismiss();
        });

        btnWorkOffline.setOnClickListener(v -> {
            if (validate()) {
                saveDataInSqliteDatabase();
            }
        });
        dialog.show();
    }

    /**
     * Builds one RescheduleOffline row from userInfo and the form, then opens the Offline screen.
     * Any exception, such as userInfo lacking a key or being null, is caught and reported with a
     * toast; the Offline screen opens only after addData has returned.
     */
    public void saveDataInSqliteDatabase() {
        try {
            Log.e("Insert1: ", userInfo.get("customerID").toString()+"Jane1");
            Log.e("Insert2: ", userInfo.get("customerName").toString()+"Jane2");
            Log.e("Insert3: ", userInfo.get("customerPhone1").toString()+"Jane3");
            Log.e("Insert4: ", userInfo.get("customerEmail").toString()+"Jane4");
            String followUpPerson = "";
            // Self is stored as keyForSelf, the user's own code, because the persons lists pair
            // Self with the literal key Self. Any other name goes through the name-to-code lookup,
            // which yields an empty string when the text matches no loaded name.
            if (followupPerson.getText().toString().trim().equalsIgnoreCase("Self")) {
                followUpPerson = keyForSelf;
            } else {
                followUpPerson = getSelectedPersonKey();
            }
            Log.e("Insert: ", "Inserting ..");
            // The status is always OPEN. The date and time go in as the displayed text, for
            // example yyyy-MM-dd and 01:05 PM, and any selection whose text matches no loaded name
            // is stored as an empty code.
            db.addData(new RescheduleOffline(userInfo.get("customerID").toString(),
                    userInfo.get("customerName").toString(),
                    userInfo.get("customerPhone1").toString(),
                    userInfo.get("customerEmail").toString(),
                    "OPEN",
                    notes.getText().toString().trim(),
                    getSelectedDealStageKey(),
                    getSelectedTypeOfFollowupKey(),
                    followUpPerson,
                    followupDate.getText().toString(),
                    followupTime.getText().toString(),
                    getSelectedRemindBeforeKey(),
                    dealAmount.getText().toString(),
                    userInfo.get("followupID").toString(),
                    userInfo.get("visitID").toString()
            ));
            Intent intent = new Intent(AddReminderUnqualified.this, Offline.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error in saving data offline...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches follow-up types, deal sub-stages, reminder times and persons in a single GET, but
     * only when Utils reports a connection; otherwise it shows the no-network dialog. The lists
     * are refilled inside the callback, so until the response arrives the pickers show whatever
     * the lists held before.
     */
    public void loadAllThree() {
        /* Check for available internet connection */
        if (Utils.isInternetConnected(this)) {

            /* If internet connection is weak then show a warning */
            if (!ConnectivityUtil.isConnectedFast(this))
                Utils.showCookieBar(this, "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
            List<NameValuePair> params = Utils.getDefaultParams(); //default params
            new ApiSender(this, (context, activity, response) -> {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    Log.e("RESPONSE ALL THREE", response);
                    // The raw response is cached under all_three_offline before the status code is
                    // checked, so an error response is cached as well.
                    editor = sharedPreferences.edit();
                    editor.putString("all_three_offline", response);
                    editor.commit();
                    // Only statusCode 1 rebuilds the follow-up type lists; any other code keeps
                    // the previous lists and shows the server's statusMessage.
                    if (Integer.parseInt(responseObject.getString("statusCode")) == 1) {

                        followupTypeNameArray = new ArrayList<String>();
                        followupTypeKeyArray = new ArrayList<String>();
                        // getJSONArray throws JSONException when the key is absent, and that ends
                        // only this block because each section has its own try.
                        if (responseObject.getJSONArray("followupTypes") != null) {
                            JSONArray followupTypesArray = responseObject.getJSONArray("followupTypes");
                            followupTypesArray = responseObject.getJSONArray("followupTypes");

                            // Name and code are appended in the same iteration, so a complete
                            // entry puts its name and its code at the same index. The lookup
                            // methods rely on that pairing.
                            for (int i = 0; i < followupTypesArray.length(); i++) {
                                JSONObject entry = followupTypesArray.getJSONObject(i);

                                String value = entry.getString("followupType");
                                followupTypeNameArray.add(value);
                                value = entry.getString("followupTypeCode");
                                followupTypeKeyArray.add(value);
                            }
                        }
                    } else {
                        Utils.showToast(context, responseObject.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each section parses the response again inside its own try, so a malformed
                // section does not stop the remaining sections from loading.
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // Unlike the type lists, the deal stage lists are reset before the status
                    // check, so a status other than 1 leaves them empty.
                    dealStageNameArray = new ArrayList<String>();
                    dealStageKeyArray = new ArrayList<String>();
                    if (Integer.parseInt(responseObject.getString("statusCode")) == 1) {


                        JSONArray dealStageArray = null;
                        if (responseObject.getJSONArray("subStages") != null) {
                            dealStageArray = responseObject.getJSONArray("subStages");
                        }

                        // For each sub-stage, subStageName feeds the picker and subStageCode is
                        // what getSelectedDealStageKey returns.
                        for (int i = 0; i < dealStageArray.length(); i++) {
                            JSONObject entry = dealStageArray.getJSONObject(i);
                            String value = entry.getString("subStageName");
                            dealStageNameArray.add(value);
                            value = entry.getString("subStageCode");
                            dealStageKeyArray.add(value);
                        }
                    } else {
                        Utils.showToast(context, responseObject.getString("statusMessage"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // These lists are also reset before the status check, so an error status
                    // empties the reminder picker.
                    reminderTimeNameArray = new ArrayList<String>();
                    reminderTimeKeyArray = new ArrayList<String>();
                    if (Integer.parseInt(responseObject.getString("statusCode")) == 1) {
                        if (responseObject.getJSONArray("reminderTimes") != null) {
                            JSONArray remindTimesArray = responseObject.getJSONArray("reminderTimes");
                            for (int i = 0; i < remindTimesArray.length(); i++) {
                                JSONObject entry = remindTimesArray.getJSONObject(i);
                                String value = entry.getString("reminderTime");
                                reminderTimeNameArray.add(value);
                                value = entry.getString("reminderTimeCode");
                                reminderTimeKeyArray.add(value);
                            }
                        }
                    } else {
                        Utils.showToast(context, responseObject.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject responseObject = new JSONObject(response);
                    /* Check for statusCode */
                    if (Integer.parseInt(responseObject.getString("statusCode")) == 1) {

                        // The persons lists are reset only when the status is 1 and an array is
                        // present; other outcomes keep the previous names and keys.
                        personsNameArray = new ArrayList<String>();
                        personsKeyArray = new ArrayList<String>();
                        if (responseObject.getJSONArray("followupPersons") != null) {
                            JSONArray personsArray = responseObject.getJSONArray("followupPersons");

                            // Self is always placed first with the literal key Self. The logged-in
                            // user's own entry is then left out of the lists, and only its code is
                            // kept in keyForSelf.
                            personsNameArray.add("Self");
                            personsKeyArray.add("Self");

                            SharedPreferences sharedPreferences = getSharedPreferences("MeldeRix", MODE_PRIVATE);
                            // This local sharedPreferences hides the field of the same name inside
                            // this block, and it opens the preferences file by name on this
                            // activity.
                            String restore = sharedPreferences.getString("username", null);
                            Log.e("restored", restore);
                            /* Loop through json array */
                            for (int i = 0; i < personsArray.length(); i++) {
                                JSONObject entry = personsArray.getJSONObject(i);

                                // The comparison ignores case; for example, a username user1
                                // matches a followUpPerson of USER1, and that entry sets
                                // keyForSelf instead of being listed.
                                if (entry.getString("followUpPerson").
                                        equalsIgnoreCase(restore)) {
                                    keyForSelf = entry.getString("followUpPerson");
                                } else {
                                    String value = entry.getString("userDisplayName");
                                    personsNameArray.add(value);
                                    value = entry.getString("followUpPerson");
                                    personsKeyArray.add(value);
                                }
                            }

                        }
                    } else {
                        Utils.showToast(context, responseObject.getString("statusMessage"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }, params).execute(Config.GetAllThree, "GET");
        } else {
            Utils.showNonetworkDialog(this);
        }
    }

    /**
     * Parses the same four sections as the online callback, but from the string stored under
     * all_three_offline_cl, and shows toasts on SessionManager.context because there is no
     * callback context. If that string is not valid JSON, the parse at the top of each block
     * throws before any list is reset, so every list keeps its previous contents.
     */
    public void loadAllThreeOffline() {
        List<NameValuePair> params = Utils.getDefaultParams(); //default params
        String response = sharedPreferences.getString("all_three_offline_cl", "");

        try {
            JSONObject responseObject = new JSONObject(response);
            Log.e("RESPONSE ALL THREE", response);
            if (Integer.parseInt(responseObject.getString("statusCode")) == 1) {

                followupTypeNameArray = new ArrayList<String>();
                followupTypeKeyArray = new ArrayList<String>();
                if (responseObject.getJSONArray("followupTypes") != null) {
                    JSONArray followupTypesArray = responseObject.getJSONArray("followupTypes");
                    followupTypesArray = responseObject.getJSONArray("followupTypes");

                    for (int i = 0; i < followupTypesArray.length(); i++) {
                        JSONObject entry = followupTypesArray.getJSONObject(i);

                        String value = entry.getString("followupType");
                        followupTypeNameArray.add(value);
                        value = entry.getString("followupTypeCode");
                        followupTypeKeyArray.add(value);
                    }
                }
            } else {
                Utils.showToast(SessionManager.context, responseObject.getString("statusMessage"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject responseObject = new JSONObject(response);
            dealStageNameArray = new ArrayList<String>();
            dealStageKeyArray = new ArrayList<String>();
            if (Integer.parseInt(responseObject.getString("statusCode")) == 1) {


                JSONArray dealStageArray = null;
                if (responseObject.getJSONArray("subStages") != null) {
                    dealStageArray = responseObject.getJSONArray("subStages");
                }

                for (int i = 0; i < dealStageArray.length(); i++) {
                    JSONObject entry = dealStageArray.getJSONObject(i);
                    String value = entry.getString("subStageName");
                    dealStageNameArray.add(value);
                    value = entry.getString("subStageCode");
                    dealStageKeyArray.add(value);
                }
            } else {
                Utils.showToast(SessionManager.context, responseObject.getString("statusMessage"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject responseObject = new JSONObject(response);
            reminderTimeNameArray = new ArrayList<String>();
            reminderTimeKeyArray = new ArrayList<String>();
            if (Integer.parseInt(responseObject.getString("statusCode")) == 1) {
                if (responseObject.getJSONArray("reminderTimes") != null) {
                    JSONArray remindTimesArray = responseObject.getJSONArray("reminderTimes");
                    for (int i = 0; i < remindTimesArray.length(); i++) {
                        JSONObject entry = remindTimesArray.getJSONObject(i);
                        String value = entry.getString("reminderTime");
                        reminderTimeNameArray.add(value);
                        value = entry.getString("reminderTimeCode");
                        reminderTimeKeyArray.add(value);
                    }
                }
            } else {
                Utils.showToast(SessionManager.context, responseObject.getString("statusMessage"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject responseObject = new JSONObject(response);
            /* Check for statusCode */
            if (Integer.parseInt(responseObject.getString("statusCode")) == 1) {

                personsNameArray = new ArrayList<String>();
                personsKeyArray = new ArrayList<String>();
                if (responseObject.getJSONArray("followupPersons") != null) {
                    JSONArray personsArray = responseObject.getJSONArray("followupPersons");

                    personsNameArray.add("Self");
                    personsKeyArray.add("Self");

                    // The username is read from the same lower-case-named preferences file as in
                    // the online path, so both paths pick the same user.
                    String restore = getSharedPreferences("MeldeRix", MODE_PRIVATE).getString("username", null);
                    Log.e("restored", restore);
                    /* Loop through json array */
                    for (int i = 0; i < personsArray.length(); i++) {
                        JSONObject entry = personsArray.getJSONObject(i);

                        if (entry.getString("followUpPerson").
                                equalsIgnoreCase(restore)) {
                            keyForSelf = entry.getString("followUpPerson");
                        } else {
                            String value = entry.getString("userDisplayName");
                            personsNameArray.add(value);
                            value = entry.getString("followUpPerson");
                            personsKeyArray.add(value);
                        }
                    }

                }
            } else {
                Utils.showToast(SessionManager.context, responseObject.getString("statusMessage"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after onCreate and again each time the screen comes back to the foreground, for example
     * on return from AddDealStagesNew, so the lists are reloaded every time. With no network and
     * nothing cached, the screen closes; finish does not stop the rest of this method, so the
     * toast is still shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isNetworkAvailable()) {
            loadAllThree();
        } else {
            String response = sharedPreferences.getString("all_three_offline_cl", "");
            if ("".equalsIgnoreCase(response)) {
                finish();
                Toast.makeText(this, "Please check Network Connection.", Toast.LENGTH_SHORT).show();
            } else {
                loadAllThreeOffline();
            }
        }
    }

    /**
     * Opens the person picker for the followupPerson field. Until one of the loaders has run, the
     * list holds no names.
     */
    public void buildFollowUpPersons() {
        // The array is sized to the list so toArray fills it in place. personsNameArray is empty
        // until loadAllThree or loadAllThreeOffline has filled it.
        String[] names = new String[personsNameArray.size()];
        names = personsNameArray.toArray(names);
        Utils.buildSpinnerWithDialog(this, names, "Choose Person", followupPerson);
    }

    public void buildFollowUpTypes() {
        // The exception is swallowed, so a failure while building the picker just does
        // nothing.
        try {
            String[] names = new String[followupTypeNameArray.size()];
            names = followupTypeNameArray.toArray(names);
            Utils.buildSpinnerWithDialog(this, names, "Select Followup Type", followupType);
            // dataChanged is set when the picker opens, not when a choice is made, so just opening
            // it makes leaving the screen ask for confirmation.
            dataChanged = true;
        } catch (Exception e) {

        }
    }

    /**
     * dealStage is set to GONE in onCreate, so this picker cannot be opened by tapping the field
     * while it stays hidden.
     */
    public void buildDealStages() {
        String[] names = new String[dealStageNameArray.size()];
        names = dealStageNameArray.toArray(names);
        Utils.buildSpinnerWithDialog(this, names, "Choose a Deal Stage", dealStage);
    }

    public void buildReminderTimes() {
        String[] names = new String[reminderTimeNameArray.size()];
        names = reminderTimeNameArray.toArray(names);
        Utils.buildSpinnerWithDialog(this, names, "Select Reminder Time", reminderTime);
        // As with the type picker, opening the dialog alone marks the form as changed.
        dataChanged = true;
    }

    /**
     * Four pairs of parallel lists: each name list feeds a picker, and the key list at the same
     * index holds the code that is sent or stored. They start empty and are replaced as a whole by
     * the loaders.
     */
    ArrayList<String> dealStageNameArray = new ArrayList<String>(), dealStageKeyArray = new ArrayList<String>();
    ArrayList<String> reminderTimeNameArray = new ArrayList<String>(), reminderTimeKeyArray = new ArrayList<String>();
    ArrayList<String> personsNameArray = new ArrayList<String>(), personsKeyArray = new ArrayList<String>();
    ArrayList<String> followupTypeNameArray = new ArrayList<String>(), followupTypeKeyArray = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reasonList = new ArrayList<>();

        setContentView(R.layout.activity_open_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The toolbar's up arrow goes through onBackPressed, so it asks about unsaved changes the
        // same way the system back key does.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        dealAmount = (EditText) findViewById(R.id.deal_amount);
        notes = (EditText) findViewById(R.id.notes);

        changeLang = findViewById(R.id.change_language_tv);

        // Every change to the notes text marks the form as changed. That includes text set by
        // loadData and speech results inserted into the field, not just typing.
        notes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                dataChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        notes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    // Allow the touch request for parent scroll on touch of child view
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false lets the EditText handle the touch normally, so cursor placement
                // and the field's own scrolling keep working.
                return false;
            }
        });
        followupDate = (EditText) findViewById(R.id.followup_date);
        followupTime = (EditText) findViewById(R.id.followup_time);

        status = (EditText) findViewById(R.id.status);
        followupPerson = (EditText) findViewById(R.id.followup_person);
        followupType = (EditText) findViewById(R.id.type_of_followup);
        dealStage = (EditText) findViewById(R.id.deal_stage);
        reminderTime = (EditText) findViewById(R.id.reminder_time);

        speechToText = (ImageView) findViewById(R.id.speech_to_text_1);
        speech_now_text = (TextView) findViewById(R.id.speak_now_text);
        // The lists' cache and the username live in this lower-case-named file, opened through
        // SessionManager.context rather than through this activity.
        sharedPreferences = SessionManager.context.getSharedPreferences("MeldeRix", Context.MODE_PRIVATE);
        adddealstage = (TextView) findViewById(R.id.adddealstage);
        session = new SessionManager(this);
        // These keys come from the "MELDERIX" preferences file. sharedPreferences above uses
        // "MeldeRix", which is a separate file because the names differ in case.
        SharedPreferences sh = getSharedPreferences("MELDERIX", MODE_PRIVATE);

        screenName = sh.getString("screenName", null);

        // The deal stage field is hidden from the start, so its picker and loadData's copy into it
        // are not visible to the user.
        dealStage.setVisibility(View.GONE);

        // On Android 6.0 and later this only requests the microphone permission when it is not yet
        // granted. Listening itself is started and stopped by the touch listener set further down.
        speechToText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(SessionManager.context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AddReminderUnqualified.this, new String[]{Manifest.permission.RECORD_AUDIO}, RecordAudioRequestCode);
                    }
                }
            }
        });

        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        // The recognition language comes from the upper-case-named preferences file and defaults
        // to en-US when no language has been stored.
        String speechLanguage = getSharedPreferences("MELDERIX", MODE_PRIVATE).getString("speechToTextLanguage", "en-US");
        final Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, speechLanguage);
        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle bundle) {

            }

            @Override
            public void onBeginningOfSpeech() {
                speech_now_text.setText("Listening..Speak Now..");
                speechToText.setImageResource(R.drawable.voice);
            }

            @Override
            public void onRmsChanged(float v) {

            }

            @Override
            public void onBufferReceived(byte[] bytes) {

            }

            @Override
            public void onEndOfSpeech() {
                speech_now_text.setText("Tap on Microphone to speak");
                speechToText.setImageResource(R.drawable.microphone);
                // A space is appended at the end of the notes whenever speech ends.
                notes.append(" ");
            }

            @Override
            public void onError(int i) {
                speechToText.setImageResource(R.drawable.microphone);
                speech_now_text.setText("Sorry, Couldn't recongnize that..Tap on Microphone to speak");
            }

            @Override
            public void onResults(Bundle bundle) {
                speechToText.setImageResource(R.drawable.microphone);
                speech_now_text.setText("Tap on Microphone to speak");
                ArrayList<String> data = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // getSelectionStart returns -1 when the field has no cursor. In that case the
                // first recognition result is appended at the end; otherwise it is inserted at the
                // cursor.
                int cursorPos = notes.getSelectionStart();
                if (cursorPos >= 0) {
                    notes.getText().insert(notes.getSelectionStart(), data.get(0));
                } else {
                    notes.append(data.get(0));
                }
            }

            @Override
            public void onPartialResults(Bundle bundle) {
                // A partial result is handled like a failure: the microphone icon is reset and the
                // retry message is shown.
                speechToText.setImageResource(R.drawable.microphone);
                speech_now_text.setText("Sorry, Couldn't recognize that..Tap on Microphone to speak");
            }

            @Override
            public void onEvent(int i, Bundle bundle) {

            }
        });
        // Push-to-talk: pressing down starts recognition and lifting up stops it. Returning false
        // lets the same touch also reach the click listener above, which handles the permission
        // request.
        speechToText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == motionEvent.ACTION_UP) {
                    speechRecognizer.stopListening();
                    speech_now_text.setText("Tap on Microphone to speak");
                    speechToText.setImageResource(R.drawable.microphone);
                }
                if (motionEvent.getAction() == motionEvent.ACTION_DOWN) {
                    speechToText.setImageResource(R.drawable.voice);
                    speech_now_text.setText("Listening..Speak Now..");
                    speechRecognizer.startListening(speechRecognizerIntent);
                }
                return false;
            }
        });


        // Users whose privillageID session value is 2 or 3 do not see the link for adding deal
        // stages.
        if (SessionManager.getFromSession("privillageID").equalsIgnoreCase("3")||SessionManager.getFromSession("privillageID").equalsIgnoreCase("2")) {
            adddealstage.setVisibility(View.GONE);
        }
        // userInfo is set here, before any button can trigger a save that reads it.
        checkForCustomerInfo();
        dealStage.setTag(-1);
        reminderTime.setTag(-1);
        followupType.setTag(-1);

        btnSubmit = (Button) findViewById(R.id.btn_submit);


        // The picker opens 30 minutes ahead of now. Calendar.add rolls the hour and day over, so
        // at 23:45 it opens at 00:15.
        followupTime.setOnClickListener(v -> {
            Calendar mcurrentTime = Calendar.getInstance();
            mcurrentTime.add(Calendar.MINUTE, 30);

            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);

            int minute = mcurrentTime.get(Calendar.MINUTE);
            TimePickerDialog mTimePicker;

            mTimePicker = new TimePickerDialog(AddReminderUnqualified.this, (timePicker, selectedHour, selectedMinute) -> {
                // The picked time is kept for setRemainder, which sets the reminder's alarm.
                notifyHour = selectedHour;
                notifyMinute = selectedMinute;
                String am_pm = "AM";

                // Converts to a 12-hour clock: 0 becomes 12 AM, 12 stays 12 PM, and 13 becomes 1
                // PM.
                if (selectedHour >= 12) {
                    selectedHour = selectedHour == 12 ? 12 : selectedHour - 12;
                    am_pm = "PM";
                } else if (selectedHour == 0) {
                    selectedHour = 12;
                }

                // Both parts are zero-padded to two digits, so hour 9 and minute 5 display as
                // 09:05 AM.
                String hourString = selectedHour < 10 ? "0" + selectedHour : "" + selectedHour;
                String minuteString = selectedMinute < 10 ? "0" + selectedMinute : "" + selectedMinute;
                followupTime.setText(hourString + ":" + minuteString + " " + am_pm);
                dataChanged = true;
            }, hour, minute, false);

            mTimePicker.show();
        });
        followupDate.setOnClickListener(v -> {
            // The picker opens on currentDate, which the date callback updates, so reopening it
            // shows the last date chosen.
            DatePickerDialog dialog = new DatePickerDialog(AddReminderUnqualified.this, followupDateCallback, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The minimum is one second before now, so today stays selectable and every
                // earlier day is disabled.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            }
            dialog.show();
        });
        // Self is the default person; loadDataAuto, called at the end of onCreate, can replace it.
        followupPerson.setText("Self");
        followupPerson.setOnClickListener(v -> buildFollowUpPersons());
        followupType.setOnClickListener(v -> buildFollowUpTypes());
        dealStage.setOnClickListener(v -> buildDealStages());
        reminderTime.setOnClickListener(v -> buildReminderTimes());
        db = new DatabaseHandler(this);

        // Both branches validate first. Online, a valid form is sent; offline, a valid form only
        // shows the no-network dialog, and the offline save is reached through
        // showSaveOfflineDialog.
        btnSubmit.setOnClickListener(v -> {
            if (isNetworkAvailable()) {
                if (validate()) {
                    updateFollowUpNotes();

                }
            } else {
                if (validate()) {
                    Utils.showNonetworkDialog(AddReminderUnqualified.this);

                }

            }

        });

        adddealstage.setOnClickListener(v -> {
            Intent intent = new Intent(AddReminderUnqualified.this, AddDealStagesNew.class);
            startActivity(intent);
        });
        // These fields feed the starting time of followupTimeDialog, which opens at the current
        // time without the 30-minute offset.
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // This dialog stores notifyHour and notifyMinute, which setRemainder passes to
        // buildTimeStampWithCalendar. followupTime's own click listener uses a separate picker
        // that sets them too.
        followupTimeDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                notifyHour = hourOfDay;
                notifyMinute = minuteOfHour;
                String am_pm = "AM";

                // Hour 14 and minute 30 give 02:30 PM, and hour 0 with minute 5 gives 12:05 AM.
                // The AM or PM text carries its own leading space, so none is added between the
                // minute and the suffix.
                if (hourOfDay >= 12 && minuteOfHour > 0) {
                    am_pm = " PM";
                } else {
                    am_pm = " AM";
                }
                if (hourOfDay > 12) {
                    hourOfDay = hourOfDay - 12;
                }
                if (hourOfDay == 0) {
                    hourOfDay = 12;
                }
                String hour;
                if (hourOfDay < 10) {
                    hour = "0" + hourOfDay;
                } else {
                    hour = "" + hourOfDay;
                }
                String minute;
                if (minuteOfHour < 10) {
                    minute = "0" + minuteOfHour;
                } else {
                    minute = "" + minuteOfHour;
                }

                followupTime.setText(hour + ":" + minute + am_pm);
                dataChanged = true;
            }
        }, hour, minute, false);
        followupTimeDialog.setTitle("Select Time");
        // currentDate is assigned after the listeners that read it are installed; they only run on
        // later clicks. Until a date is picked it holds the moment onCreate ran.
        currentDate = Calendar.getInstance();

        // copyPrevious asks for confirmation first, while copyData below copies right away.
        findViewById(R.id.copyPrevious).setOnClickListener(v -> {
            showCopyAlert();
        });
        findViewById(R.id.copyData).setOnClickListener(v -> {
            loadData();
        });

        // Called last, so any followupPerson value from the extra replaces the Self default set
        // earlier.
        loadDataAuto();
    }

    Calendar currentDate;
    /**
     * monthOfYear is zero-based, and the formatter prints it one-based with two digits, so 0
     * becomes 01. Changing currentDate here also sets the date that setRemainder uses.
     */
    DatePickerDialog.OnDateSetListener followupDateCallback = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            currentDate.set(Calendar.YEAR, year);
            currentDate.set(Calendar.MONTH, monthOfYear);
            currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String dob = formatDate.format(currentDate.getTime());
            followupDate.setText(dob);
            dataChanged = true;
        }
    };

    /**
     * Copies the deal size, notes, person, deal stage and follow-up type from the customerInfo
     * extra. A value that is empty or the text null, in any case, leaves its field unchanged. Only
     * a copied type sets dataChanged directly; a copied note sets it through the notes watcher.
     */
    public void loadData() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("customerInfo")) {
            String customerInfo = bundle.getString("customerInfo");
            if (customerInfo != null) {
                System.out.println("Customer INfo : " + customerInfo);
                try {
                    JSONObject customerInfoObject = new JSONObject(customerInfo);
                    // A missing key throws JSONException and stops every copy after this line.
                    dealAmount.setText("" + customerInfoObject.getString("dealSize"));
                    if (!("").equalsIgnoreCase(customerInfoObject.getString("notes")) && !("null").equalsIgnoreCase(customerInfoObject.getString("notes"))) {
                        notes.setText("" + customerInfoObject.getString("notes"));
                    }
                    if (!("").equalsIgnoreCase(customerInfoObject.getString("followupPerson")) && !("null").equalsIgnoreCase(customerInfoObject.getString("followupPerson"))) {
                        followupPerson.setText("" + customerInfoObject.getString("followupPerson"));
                    }
                    if (!("").equalsIgnoreCase(customerInfoObject.getString("dealStage")) && !("null").equalsIgnoreCase(customerInfoObject.getString("dealStage"))) {
                        dealStage.setText("" + customerInfoObject.getString("dealStage"));
                    }
                    // JSON keys are case-sensitive, so this one must match followUptype exactly.
                    if (!("").equalsIgnoreCase(customerInfoObject.getString("followUptype")) && !("null").equalsIgnoreCase(customerInfoObject.getString("followUptype"))) {
                        followupType.setText("" + customerInfoObject.getString("followUptype"));
                        dataChanged = true;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * This is run once from onCreate. It fills dealAmount from "dealSize", and fills
     * followupPerson only when that value is neither empty nor "null".
     */
    public void loadDataAuto() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("customerInfo")) {
            String customerInfo = bundle.getString("customerInfo");
            if (customerInfo != null) {
                System.out.println("Customer INfo : " + customerInfo);
                try {
                    JSONObject customerInfoObject = new JSONObject(customerInfo);
                    // If dealSize is missing, getString throws and the person copy below is
                    // skipped as well.
                    dealAmount.setText("" + customerInfoObject.getString("dealSize"));
                    if (!("").equalsIgnoreCase(customerInfoObject.getString("followupPerson")) && !("null").equalsIgnoreCase(customerInfoObject.getString("followupPerson"))) {
                        followupPerson.setText("" + customerInfoObject.getString("followupPerson"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Parses the customerInfo extra into userInfo. With no extra, userInfo keeps its previous
     * value; with invalid JSON the exception is only printed, and userInfo stays as it was.
     */
    public void checkForCustomerInfo() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("customerInfo")) {
                System.out.println("Allow to edit the customer data");
                String customerInfo = bundle.getString("customerInfo");
                System.out.println("Customer INfo : " + customerInfo);
                userInfo = new JSONObject(customerInfo);
            } else {
                System.out.println("For new customer data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Sets the reminder's alarm at the picked date and time, with the notes as its text. */
    public void setRemainder() {
        // The day comes from currentDate and the time from notifyHour and notifyMinute, both of
        // which are set whenever a time picker fills followupTime.
        Calendar timestamp = Utils.buildTimeStampWithCalendar(currentDate, notifyHour, notifyMinute);
        String notesText = "";
        // The notification text is the full notes, or empty when the notes field is empty.
        if (notes.getText().toString().length() > 0) {
            notesText = notes.getText().toString();
        }
        status.getText().toString().trim().equalsIgnoreCase("OPEN");
        Utils.createNotification(AddReminderUnqualified.this, timestamp, "MeldeRix", notesText);
    }

    /**
     * Only the date and time are required; whitespace-only text counts as empty. Every other field
     * is optional, and any of them whose name is not found is sent as an empty code.
     */
    public boolean validate() {
        if (followupDate.getText().toString().trim().length() == 0) {
            Utils.showToast(this, "Please choose the Followup Date");
            return false;
        } else if (followupTime.getText().toString().trim().length() == 0) {
            Utils.showToast(this, "Please choose the Followup Time");
            return false;
        }
        return true;
    }

    /**
     * Sends the customer id, the notes, the displayed date and time, the selected type and
     * reminder codes and screenName as a GET. A key missing from userInfo throws JSONException
     * before anything is sent and ends in the outer error toast.
     */
    public void updateFollowUpNotes() {
        try {
            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("customerID", userInfo.get("customerID").toString()));
            params.add(new BasicNameValuePair("notes", notes.getText().toString().trim()));
            params.add(new BasicNameValuePair("followUpDate", followupDate.getText().toString()));
            params.add(new BasicNameValuePair("followUpTime", followupTime.getText().toString()));
            params.add(new BasicNameValuePair("typeOfFollowup", getSelectedTypeOfFollowupKey()));
            params.add(new BasicNameValuePair("reminderBefore", getSelectedRemindBeforeKey()));
            params.add(new BasicNameValuePair("screenName", screenName));
            if (Utils.isInternetConnected(this)) {
                if (!ConnectivityUtil.isConnectedFast(this))
                    Utils.showCookieBar(this, "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
                new ApiSender(this, new ApiCallback() {
                    @Override
                    public void responseCallback(Context context, Activity activity, String response) {
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            // Only statusCode 1 counts as success; any other code keeps the screen
                            // open and shows the server's statusMessage.
                            if (Integer.parseInt(responseObject.getString("statusCode")) == 1) {
                                // The notification is created before finish, while the form's
                                // values are still available to setRemainder.
                                setRemainder();
                                //Notify the user
                                Utils.showToast(context, "Successfully updated");
                                //Kill the activity and return to calling activity
                                finish();
                                // finish only schedules the close, so clearing dataChanged
                                // afterwards still takes effect, and a back press during the close
                                // does not ask for confirmation.
                                dataChanged = false;
                            } else {
                                /* Toast alert if condition fails */
                                Utils.showToast(context, responseObject.getString("statusMessage"));
                            }
                        } catch (JSONException e) {
                            /* Toast alert if condition fails */
                            Utils.showToast(context, getString(R.string.error));
                            e.printStackTrace();
                        }
                    }
                }, params).execute(Config.AddReminderUnqualified, "GET");

            } else {
                Utils.showNonetworkDialog(AddReminderUnqualified.this);
            }

        } catch (JSONException e) {
            /* Toast alert if condition fails */
            Utils.showToast(SessionManager.context, getString(R.string.error));
            e.printStackTrace();
        }
    }

    /**
     * Linear scan comparing trimmed names without regard to case, returning the code at the
     * matching index. For example, with names Self and Ann, keys Self and k1, and the text ann, it
     * returns k1; when nothing matches it returns an empty string.
     */
    public String getSelectedPersonKey() {
        for (int i = 0; i < personsNameArray.size(); i++) {
            System.out.println(personsNameArray.get(i).trim() + " == " + followupPerson.getText().toString().trim() + " status : " + personsNameArray.get(i).toString().trim().equalsIgnoreCase
                    (followupPerson.getText().toString().trim()));
            if (personsNameArray.get(i).trim().equalsIgnoreCase(
                    followupPerson.getText().toString().trim())) {
                System.out.println("MATCHED : " + personsNameArray.get(i) + " == " + followupPerson.getText().toString().trim());
                Log.e("JaneRoe2", personsKeyArray.get(i));
                return personsKeyArray.get(i);

            }
        }
        Log.e("JaneRoe2", "");
        return "";
    }

    /**
     * Same lookup as getSelectedPersonKey, over the follow-up types: the first name equal to the
     * field text, ignoring case and surrounding spaces, gives its code, or an empty string if none
     * matches.
     */
    public String getSelectedTypeOfFollowupKey() {
        for (int i = 0; i < followupTypeNameArray.size(); i++) {
            System.out.println(followupTypeNameArray.get(i).trim() + " == " + followupType.getText().toString().trim() + " status : " + followupTypeNameArray.get(i).toString().trim().equalsIgnoreCase
                    (followupType.getText().toString().trim()));
            if (followupTypeNameArray.get(i).trim().equalsIgnoreCase(
                    followupType.getText().toString().trim())) {
                System.out.println("MATCHED : " + followupTypeNameArray.get(i) + " == " + followupType.getText().toString().trim());
                Log.e("JaneRoe1", followupTypeKeyArray.get(i));
                return followupTypeKeyArray.get(i);
            }
        }
        return "";
    }

    /**
     * Same lookup over the deal sub-stages; the dealStage field text is matched against the loaded
     * subStageName values.
     */
    public String getSelectedDealStageKey() {
        for (int i = 0; i < dealStageNameArray.size(); i++) {
            System.out.println(dealStageNameArray.get(i).trim() + " == " + dealStage.getText().toString().trim() + " dealStage : " + dealStageNameArray.get(i).toString().trim().equalsIgnoreCase
                    (dealStage.getText().toString().trim()));
            if (dealStageNameArray.get(i).trim().equalsIgnoreCase(
                    dealStage.getText().toString().trim())) {
                System.out.println("MATCHED : " + dealStageNameArray.get(i) + " == " + dealStage.getText().toString().trim());
                Log.e("JaneRoe4", dealStageKeyArray.get(i));
                return dealStageKeyArray.get(i);
            }
        }
        return "";
    }

    /**
     * Same lookup over the reminder times; the result is sent as reminderBefore and stored in the
     * offline row.
     */
    public String getSelectedRemindBeforeKey() {
        for (int i = 0; i < reminderTimeNameArray.size(); i++) {
            System.out.println(reminderTimeNameArray.get(i).trim() + " == " + reminderTime.getText().toString().trim() + " reminderTime : " + reminderTimeNameArray.get(i).toString().trim().equalsIgnoreCase
                    (reminderTime.getText().toString().trim()));
            if (reminderTimeNameArray.get(i).trim().equalsIgnoreCase(
                    reminderTime.getText().toString().trim())) {
                System.out.println("MATCHED : " + reminderTimeNameArray.get(i) + " == " + reminderTime.getText().toString().trim());
                Log.e("JaneRoe3", reminderTimeKeyArray.get(i));
                return reminderTimeKeyArray.get(i);
            }
        }
        return "";
    }

    /**
     * Set by note edits, by the pickers and by copying a follow-up type; it is cleared only after
     * a successful online save.
     */
    private boolean dataChanged = false;

    /**
     * With unsaved changes, the user must confirm before leaving; otherwise the screen closes at
     * once.
     */
    @Override
    public void onBackPressed() {
        if (dataChanged) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AddReminderUnqualified.this);
            // The dialog is not cancelable, so touching outside or pressing back cannot dismiss
            // it; Yes leaves the screen and No keeps it.
            builder.setMessage("Are you sure you want to leave this screen without saving changes?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onSuperBackPressed();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            android.app.AlertDialog alert = builder.create();
            alert.show();
        } else {
            onSuperBackPressed();
        }
    }

    /**
     * Calls the default back handling directly, skipping the unsaved-changes check; the Yes button
     * uses it to actually leave.
     */
    public void onSuperBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The recognizer is released before the activity itself is torn down.
        speechRecognizer.destroy();
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the microphone request is handled, and a grant only shows a toast; the user presses
        // the microphone again to start listening.
        if (requestCode == RecordAudioRequestCode && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Takes a View so it can act as a click handler, and shows where the speech recognition
     * language can be changed.
     */
    public void showInfoPopupOpenNew(View v) {
        Utils.displayInfoDialog("You can change language in . \n Settings -> Other Settings -> Speech Recognition Language", "Change Language", this);
    }
}
