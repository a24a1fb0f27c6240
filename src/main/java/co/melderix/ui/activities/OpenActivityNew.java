/*
 * Edits a customer's open followup. The screen collects notes (typed or dictated through
 * SpeechRecognizer), a followup date and time, a followup person, type, deal stage, reminder lead
 * time and deal amount. onResume fills four parallel name/key list pairs from one server response,
 * or from a cached copy in SharedPreferences when offline; the picker fields show names, and the
 * getSelected...Key methods map the chosen names back to keys by index. Submitting validates the
 * date and time, then either sends the form to the server and schedules a local notification, or
 * stores it in the local SQLite database. The customer record is parsed once from the customerInfo
 * intent extra into userInfo, and dataChanged tracks unsaved edits for the back-press
 * confirmation.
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import co.melderix.R;
import co.melderix.database.DatabaseHandler;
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

public class OpenActivityNew extends AppCompatActivity {


    /**
     * Holds the date picked in the followup date dialog. It is created late in onCreate and then
     * changed by followupDateCallback, so it both seeds the next date dialog and supplies the day
     * for setRemainder's notification time.
     */
    Calendar currentDate;

    // Toolbar
    private Toolbar mToolbar;

    // Notes EditText
    private EditText notes;

    // Status EditText
    private EditText status;

    // followup date EditText
    private EditText followupDate;

    // followup time EditText
    private EditText followupTime;

    // followup Person
    private EditText followupPerson;

    // Type of followup
    private EditText followupType;

    /**
     * Shows the chosen reminder lead time by name; getSelectedRemindBeforeKey turns that name back
     * into the code sent to the server.
     */
    private EditText reminderTime;

    // Deal Stage EditText
    private EditText dealStage;

    private EditText reason;
    /**
     * Read from the "MELDERIX" preferences in onCreate and sent unchanged with each update; it
     * stays null when that key was never stored.
     */
    private String screenName;

    //speech to text
    private SpeechRecognizer speechRecognizer;
    /**
     * Pressing and holding this icon records speech. Its image switches between the voice and
     * microphone drawables to show whether recognition is running.
     */
    ImageView speechToText;
    TextView speech_now_text;
    TextView changeLang;

    //request code
    public static final Integer RecordAudioRequestCode = 1;

    /**
     * The "MeldeRix" preferences file, opened through SessionManager.context, holds the cached
     * list response and the logged-in username. Preference file names are case-sensitive, so this
     * is a separate file from the "MELDERIX" one that holds screenName and the speech language.
     */
    SharedPreferences sharedPreferences;
    /**
     * Used only to cache the list response in loadAllThree.
     */
    SharedPreferences.Editor editor;

    // ArrayLists
    ArrayList<String> personsNameArray;
    /**
     * Person display names and keys are parallel lists: the key at index i belongs to the name at
     * index i. Whenever these lists are built, index 0 holds "Self" in both.
     */
    ArrayList<String> personsKeyArray;

    /**
     * Deal stage names and codes, paired by index like the other list pairs and filled from the
     * subStages array.
     */
    ArrayList<String> dealStageNameArray;
    ArrayList<String> dealStageKeyArray;

    /**
     * Followup type names and codes, paired by index and filled from the followupTypes array.
     */
    ArrayList<String> followupTypeNameArray;
    ArrayList<String> followupTypeKeyArray;


    // ArrayLists
    ArrayList<String> reminderTimeNameArray;
    /**
     * Reminder time names and codes, paired by index and filled from the reminderTimes array.
     */
    ArrayList<String> reminderTimeKeyArray;
    ArrayList<String> reasonList;
    /**
     * These hold the chosen followup time in 24-hour form (hour 0 to 23) next to the formatted
     * 12-hour text. setRemainder can then build the notification time without parsing the field.
     * Both stay 0 until a time is picked.
     */
    private int notifyHour;
    private int notifyMinute;

    private EditText dealAmount;

    /**
     * Customer record parsed from the customerInfo extra by checkForCustomerInfo. It is null when
     * that extra is absent. The online update and the offline save both read customerID,
     * followupID, visitID and similar fields from it.
     */
    private JSONObject userInfo;

    TextView adddealstage;

    private Button btnSubmit;

    /**
     * Server key of the logged-in user, found in the followupPersons array by matching the stored
     * username. The offline save uses it when the person field reads Self. It stays "" until an
     * entry matches.
     */
    String keyForSelf = "";

    /**
     * Set by text edits in notes and by several pickers, and cleared after a successful update.
     * onBackPressed asks for confirmation while it is true.
     */
    private boolean dataChanged = false;

    /**
     * Opened in onCreate and used only by saveDataInSqliteDatabase.
     */
    DatabaseHandler db;

    SessionManager session;

    // followup timePicker Dialog
    private TimePickerDialog followupTimeDialog;


    /**
     * Binds the views, reads the intent extras and preferences, and attaches every listener. The
     * picker lists are loaded later in onResume, so the pickers only have entries once that
     * response or the cache has been parsed.
     */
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
        // The toolbar's up arrow goes through onBackPressed, so it gets the same unsaved-changes
        // prompt as the device back button.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        dealAmount = (EditText) findViewById(R.id.deal_amount);

        notes = (EditText) findViewById(R.id.notes);
        changeLang = (TextView) findViewById(R.id.change_language_tv);

        // Any text change in notes marks the form as changed, including changes made in code by
        // loadData or by dictation.
        notes.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                dataChanged = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        notes.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    // Allow parent to scroll
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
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
       sharedPreferences = co.melderix.utils.SessionManager.context.getSharedPreferences("MeldeRix", MODE_PRIVATE);
        adddealstage = (TextView) findViewById(R.id.adddealstage);
        session = new SessionManager(OpenActivityNew.this);

        // Get data from SharedPreferences
        SharedPreferences prefs = getSharedPreferences("MELDERIX", MODE_PRIVATE);
        screenName = prefs.getString("screenName", null);


        // get data via the key
        Bundle extras = getIntent().getExtras();
        // The activity expects to be started with extras, since the bundle is read here without a
        // check; calledFrom is only printed.
        String calledFrom = extras.getString("calledFrom");

        System.out.println("****CALLED FROM --> " + calledFrom);

        // A tap only checks and requests RECORD_AUDIO, on Android 6.0 and later where runtime
        // permissions exist. Recording itself is driven by the touch listener below, and because
        // that listener returns false, a tap still reaches this handler.
        speechToText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(co.melderix.utils.SessionManager.context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(OpenActivityNew.this, new String[]{Manifest.permission.RECORD_AUDIO}, RecordAudioRequestCode);
                    }
                }
            }
        });
        // One recognizer serves the whole activity and is released in onDestroy.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        //getting language
        String lang = getSharedPreferences("MELDERIX",MODE_PRIVATE).getString("speechToTextLanguage","en-US");
        final Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The free-form model is meant for dictation of arbitrary text, which suits notes better
        // than a short-command model.
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,lang);

        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle bundle) {

            }

            // Switches the icon and prompt to the listening state once the recognizer detects
            // speech.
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

            // Appends a space to the end of notes when the user stops speaking. Because notes
            // changes, the text watcher also sets dataChanged.
            @Override
            public void onEndOfSpeech() {
                speech_now_text.setText("Tap on Microphone to speak");
                speechToText.setImageResource(R.drawable.microphone);
                notes.append(" ");
            }

            // Every recognition error resets the icon and shows the retry prompt; the error code
            // is not inspected.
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
                if (notes.getSelectionStart() >= 0) {
                    notes.getText().insert(notes.getSelectionStart(), data.get(0));
                } else {
                    notes.append(data.get(0));
                }
            }



            // Partial text is not used here; this handler resets the icon and shows the same retry
            // text as onError.
            @Override
            public void onPartialResults(Bundle bundle) {
                speechToText.setImageResource(R.drawable.microphone);
                speech_now_text.setText("Sorry, Couldn't recognize that..Tap on Microphone to speak");
            }

            @Override
            public void onEvent(int i, Bundle bundle) {

            }
        });
        // ACTION_DOWN starts listening with the intent built above and ACTION_UP stops it, so
        // speech is captured only while the finger stays down. Returning false leaves the event
        // unconsumed, so the click listener above still runs after the touch.
        speechToText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    speechRecognizer.stopListening();
                    speech_now_text.setText("Tap on Microphone to speak");
                    speechToText.setImageResource(R.drawable.microphone);
                }if(event.getAction() == MotionEvent.ACTION_DOWN){
                    speechToText.setImageResource(R.drawable.voice);
                    speech_now_text.setText("Listening..Speak Now..");
                    speechRecognizer.startListening(speechRecognizerIntent);
                }
                return false;
            }
        });

        // Users whose privillageID is "2" or "3" cannot reach the add-deal-stage screen; any other
        // value leaves the link visible.
        if(SessionManager.getFromSession("privillageID").equalsIgnoreCase("3") || SessionManager.getFromSession("privillageID").equalsIgnoreCase("2") ){
            adddealstage.setVisibility(View.GONE);
        }


// Must run before any submit or offline save, because those read customerID, followupID and
// visitID from userInfo; if the intent has no customerInfo extra, userInfo stays null and those
// calls show an error toast instead.
checkForCustomerInfo();
        // The picker fields start with tag -1; the key lookups below work from the field text, not
        // from these tags.
        dealStage.setTag(-1);
        reminderTime.setTag(-1);
        followupType.setTag(-1);

        btnSubmit = (Button) findViewById(R.id.btn_submit);


        // Click Event of the followup time EditText
        followupTime.setOnClickListener(view -> {
            // The dialog opens 30 minutes from now. At 14:50 it starts on 15:20, and near midnight
            // the hour wraps, so 23:45 opens on 00:15.
            Calendar mcurrentTime = Calendar.getInstance();
            mcurrentTime.add(Calendar.MINUTE, 30);
            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);

            TimePickerDialog mTimePicker;
            mTimePicker = new TimePickerDialog(OpenActivityNew.this, (timePicker, selectedHour, selectedMinute) -> {
                // The picked time is kept for setRemainder, which sets the reminder's alarm.
                notifyHour = selectedHour;
                notifyMinute = selectedMinute;
                // Converts the 24-hour pick to 12-hour text: 15:07 becomes "03:07 PM" and 12:30
                // stays "12:30 PM". Hours before noon keep their value, so 0:05 shows as "00:05
                // AM". Hours and minutes below ten are zero-padded.
                String am_pm = "AM";
                if (selectedHour >= 12) {
                    am_pm = "PM";
                    if (selectedHour == 12) {
                    } else {
                        selectedHour -= 12;
                    }
                }
                String sHour,
                        sMinute;

                if (selectedHour < 10)
                    sHour = "0" + selectedHour;
                else
                    sHour = "" + selectedHour;
                if (selectedMinute < 10)
                    sMinute = "0" + selectedMinute;
                else
                    sMinute = "" + selectedMinute;
                followupTime.setText(sHour + ":" + sMinute + " " + am_pm);
                dataChanged = true;
            }, hour, minute, false);
            mTimePicker.show();
        });

        // Click Event of the Followup Date
        followupDate.setOnClickListener(v -> {
            // The dialog opens on currentDate. That is today until a date is picked, and the
            // picked date afterwards, because followupDateCallback writes into it.
            DatePickerDialog dpDialog = new DatePickerDialog(OpenActivityNew.this, followupDateCallback, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Sets the earliest selectable date one second before now, so today stays pickable
                // while earlier days are disabled. setMinDate needs API 11 (Honeycomb).
                dpDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            }
            dpDialog.show();
        });

        // The default "Self" maps to the key "Self" in getSelectedPersonKey, while the offline
        // save replaces it with keyForSelf.
        followupPerson.setText("Self");

        // Each picker field is handed to Utils.buildSpinnerWithDialog with its current name list.
        // Keys are looked up from the field text only at submit time.
        followupPerson.setOnClickListener(v -> buildFollowUpPersons());

        followupType.setOnClickListener(v -> buildFollowUpTypes());

        dealStage.setOnClickListener(view -> buildDealStages());

        reminderTime.setOnClickListener(view -> buildReminderTimes());

        db = new DatabaseHandler(OpenActivityNew.this);

        // validate() runs in both branches so the save-offline dialog only appears once the date
        // and time are filled in.
        btnSubmit.setOnClickListener(v -> {
            // isNetworkAvailable picks the branch. Online, the form goes to the server; offline,
            // the user is offered a local save.
            if (isNetworkAvailable()) {
                if (validate()) {
                    updateFollowUpNotes();
                }
            } else {
                if (validate()) {
                    showSaveOfflineDialog();
                }

            }
        });


        // When the add-deal-stage screen closes, onResume runs again and reloads the lists, so a
        // newly added stage can appear in the picker.
        adddealstage.setOnClickListener(view -> {
            Intent f = new Intent(OpenActivityNew.this, AddDealStagesNew.class);
            startActivity(f);
        });

        // This second picker opens on the time of onCreate, with no offset.
        Calendar remindMcurrentTime = Calendar.getInstance();
        int remind_hour = remindMcurrentTime.get(Calendar.HOUR_OF_DAY);
        int remind_minute = remindMcurrentTime.get(Calendar.MINUTE);
        // notify time picker dialog
        this.followupTimeDialog = new TimePickerDialog(OpenActivityNew.this, (view, hourOfDay, minute) -> {
            notifyHour = hourOfDay;
            notifyMinute = minute;
            // Converts to 12-hour text with midnight shown as 12: 0:05 becomes "12:05 AM", 12:40
            // stays "12:40 PM" and 18:03 becomes "06:03 PM".
            String format = " AM";
            if (hourOfDay >= 12) {
                format = " PM";
            }
            if (hourOfDay > 12) {
                hourOfDay -= 12;
            }
            if (hourOfDay == 0) {
                hourOfDay = 12;
            }
            String sHour = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
            String sMinute = minute < 10 ? "0" + minute : "" + minute;
            followupTime.setText(sHour + ":" + sMinute + format);
            dataChanged = true;
        }, remind_hour, remind_minute, false);
        followupTimeDialog.setTitle("Select Time");

        // current date used by the followup date picker
        currentDate = Calendar.getInstance();
        // Both copy controls end in loadData: copyPrevious asks for confirmation first, while
        // copyData copies at once.
        findViewById(R.id.copyPrevious).setOnClickListener(view -> showCopyAlert());
        findViewById(R.id.copyData).setOnClickListener(view -> loadData());
        // Prefills only the deal amount and followup person on each start; notes, stage and type
        // are filled only by the copy actions.
        loadDataAuto();

    }

    /**
     * Confirmation step before loadData overwrites fields with the previous followup's values;
     * Cancel leaves the form as it is.
     */
    public void showCopyAlert() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(OpenActivityNew.this);
        alt_bld.setTitle(Config.AppName);
        alt_bld.setMessage("Are you sure you want to copy data from Previous followup?");

        alt_bld.setPositiveButton("Ok", (dialog, id) -> {
            loadData();
        });
        alt_bld.setNegativeButton("Cancel", (dialog1, id) -> {
        });
        alt_bld.show();

    }

    /**
     * Offers the same copy choice as a custom dialog built on SessionManager.context. The first
     * button copies and closes; the second, greyed from resources, only closes.
     */
    public void copydataDialog() {
        Dialog dialog = new Dialog(SessionManager.context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.copy_data);
        Button tryConnection = (Button) dialog.findViewById(R.id.btnSerErrTrytoConnect);
        Button btnWorkOffline = (Button) dialog.findViewById(R.id.workOffline);
        btnWorkOffline.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
        tryConnection.setOnClickListener(v -> {
            loadData();

            dialog.dismiss();
        });


        btnWorkOffline.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Returns false when there is no active network (getActiveNetworkInfo gives null) or when it
     * is not connected. It says nothing about speed, which loadAllThree and updateFollowUpNotes
     * check separately.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The connection button only closes the dialog, leaving the user to submit again once online.
     * The offline button validates again and, on success, saves locally and closes.
     */
    public void showSaveOfflineDialog() {
        Dialog dialog = new Dialog(co.melderix.utils.SessionManager.context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_offline_dialog);
        Button tryConnection = (Button) dialog.findViewById(R.id.btnSerErrTrytoConnect);
        Button btnWorkOffline = (Button) dialog.findViewById(R.id.workOffline);


        tryConnection.setOnClickListener(v -> dialog.dismiss());


        btnWorkOffline.setOnClickListener(v -> {

            if (validate()) {
                saveDataInSqliteDatabase();//for offline saving purpose
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Stores the form as a RescheduleOffline row with status "OPEN", then opens the Offline screen
     * and leaves this activity on the back stack. A failure before addData, such as a null
     * userInfo or a missing field (org.json get throws JSONException for an absent key), skips the
     * insert and shows a toast.
     */
    public void saveDataInSqliteDatabase() {

        try {

            // These log lines read the same fields as the insert, so a missing field fails here
            // before anything is written.
            Log.e("Insert1: ", userInfo.get("customerID").toString() + "Jordan1");
            Log.e("Insert2: ", userInfo.get("customerName").toString() + "Jordan2");
            Log.e("Insert3: ", userInfo.get("customerPhone1").toString() + "Jordan3");
            Log.e("Insert4: ", userInfo.get("customerEmail").toString() + "Jordan4");
            // "Self" maps to the logged-in user's server key from keyForSelf. Any other name is
            // looked up in the person lists, which gives "" when nothing matches.
            String keyFollow = "";
            if (followupPerson.getText().toString().trim().equalsIgnoreCase("Self")) {
                keyFollow = keyForSelf;
            } else {
                keyFollow = getSelectedPersonKey();
            }

            Log.e("Insert: ", "Inserting ..");
            db.addData(new co.melderix.database.RescheduleOffline(userInfo.get("customerID").toString(),
                    userInfo.get("customerName").toString(),
                    userInfo.get("customerPhone1").toString(),
                    userInfo.get("customerEmail").toString(), "OPEN",
                    notes.getText().toString().trim(),
                    getSelectedDealStageKey(),
                    getSelectedTypeOfFollowupKey(),
                    keyFollow,
                    followupDate.getText().toString(),
                    followupTime.getText().toString(),
                    getSelectedRemindBeforeKey(),
                    dealAmount.getText().toString(),
                    userInfo.get("followupID").toString(),
                    userInfo.get("visitID").toString()));
            startActivity(new Intent(this, Offline.class));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(OpenActivityNew.this, "Error in saving data offline...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the followup types, deal stages, reminder times and followup persons in one GET to
     * Config.GetAllThree with the default parameters. A slow connection only triggers a warning,
     * and the request is still sent. Without internet the no-network dialog appears and the lists
     * keep their earlier contents.
     */
    public void loadAllThree() {
        if (Utils.isInternetConnected(OpenActivityNew.this)) {
            if (!ConnectivityUtil.isConnectedFast(OpenActivityNew.this)) {
                Utils.showCookieBar(OpenActivityNew.this, "Error",
                        "Weak Internet",
                        "Sorry, Poor Internet connection!! Try to find a stronger signal");

            }

            // Get the fileds and key pair for sending request
            List<NameValuePair> pairs = Utils.getDefaultParams();

            //Start the web service
            new ApiSender(OpenActivityNew.this, (context, activity, response) -> {


                try {
                    JSONObject object = new JSONObject(response);

                    Log.e("RESPONSE ALL THREE", response);

                    //saving this response in shared preferences
                    editor = sharedPreferences.edit();
                    editor.putString("all_three_offline", response);
                    editor.commit();


                    // Each of the four sections parses the response on its own and catches its own
                    // JSONException. A missing or malformed array therefore ends only that
                    // section, because getJSONArray throws when the key is absent. An error status
                    // shows statusMessage once per section.
                    int statusCode = Integer.parseInt(object.getString("statusCode"));

                    if (statusCode == 1) {
                        // The type lists are replaced only on statusCode 1; on any other code they
                        // keep their previous contents.
                        followupTypeNameArray = new ArrayList<String>();
                        followupTypeKeyArray = new ArrayList<String>();
                        JSONArray followupTypesArray;
                        if (object.getJSONArray("followupTypes") != null) {
                            followupTypesArray = object.getJSONArray("followupTypes");
                        } else
                            followupTypesArray = object.getJSONArray("followupTypes");


                        for (int a = 0; a < followupTypesArray.length(); a++) {
                            JSONObject obj = followupTypesArray.getJSONObject(a);
                            followupTypeNameArray.add(obj.getString("followupType"));
                            followupTypeKeyArray.add(obj.getString("followupTypeCode"));
                        }
                    } else {
                        Utils.showToast(context, object.getString("statusMessage"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                //DEAL STAGES**********************************
                try {
                    JSONObject object = new JSONObject(response);


                    int statusCode;
                    // Unlike the type lists, the stage lists are reset before the status check, so
                    // a non-1 status leaves them empty.
                    dealStageNameArray = new ArrayList<String>();
                    dealStageKeyArray = new ArrayList<String>();

                    statusCode = Integer.parseInt(object.getString("statusCode"));


                    if (statusCode == 1) {
                        JSONArray Array;
                        if (object.getJSONArray("subStages") != null) {
                            Array = object.getJSONArray("subStages");
                        } else
                            Array = object.getJSONArray("subStages");


                        for (int a = 0; a < Array.length(); a++) {
                            JSONObject obj = Array.getJSONObject(a);


                            dealStageNameArray.add(obj.getString("subStageName"));
                            dealStageKeyArray.add(obj.getString("subStageCode"));

                        }
                    } else {
                        Utils.showToast(context, object.getString("statusMessage"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //DEAL STAGES DONE**********************************


                //DATA FOR REMINDER TIME**********************************
                try {
                    JSONObject object = new JSONObject(response);


                    int statusCode;
                    // Reminder lists are also reset first. On status 1, an entry
                    // {"reminderTime":"15 min","reminderTimeCode":"R15"} adds "15 min" to the
                    // names and "R15" to the codes at the same index.
                    reminderTimeNameArray = new ArrayList<String>();
                    reminderTimeKeyArray = new ArrayList<String>();

                    statusCode = Integer.parseInt(object.getString("statusCode"));


                    if (statusCode == 1) {
                        JSONArray array;
                        if (object.getJSONArray("reminderTimes") != null) {
                            array = object.getJSONArray("reminderTimes");


                            for (int a = 0; a < array.length(); a++) {
                                JSONObject obj = array.getJSONObject(a);

                                reminderTimeNameArray.add(obj.getString("reminderTime"));
                                reminderTimeKeyArray.add(obj.getString("reminderTimeCode"));

                            }

                        }


                    } else {
                        Utils.showToast(context, object.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //Reminder Time DONE**********************************

                //for followupPerson********************
                try {

                    JSONObject object = new JSONObject(response);

                    int statusCode = Integer.parseInt(object.getString("statusCode"));

                    if (statusCode == 1) {

                        // The person lists are rebuilt only on status 1. On other codes they keep
                        // their previous contents, or stay null before the first success, which
                        // buildFollowUpPersons checks for.
                        personsNameArray = new ArrayList<String>();
                        personsKeyArray = new ArrayList<String>();
                        JSONArray personsArray;

                        if (object.getJSONArray("followupPersons") != null) {
                            personsArray = object.getJSONArray("followupPersons");
                            personsNameArray.add("Self");
                            personsKeyArray.add("Self");


                            String name;
                            // The username comes from the same "MeldeRix" file as the cache. If it
                            // is absent, name is null, equalsIgnoreCase(null) is false, and no
                            // entry matches below.
                            SharedPreferences sharedPreferences = getSharedPreferences("MeldeRix", Context.MODE_PRIVATE);
                            boolean name_exists = sharedPreferences.contains("username");
                            if (name_exists) {
                                name = sharedPreferences.getString("username", null);
                                // Log.e with a null message throws, so the else branch, reached when
                                // "username" is absent, logs String.valueOf(name); it gives no fallback value.
                                Log.e("restored", name);
                            } else {
                                name = sharedPreferences.getString("username", null);
                                Log.e("restored", String.valueOf(name));
                            }

                            // The entry whose followUpPerson equals the username, ignoring case,
                            // is left out of the lists and its key is kept in keyForSelf; the rest
                            // are added by display name. For username "u7" with entries u7 and u9,
                            // the names become [Self, u9's display name], the keys [Self, u9], and
                            // keyForSelf is "u7".
                            for (int a = 0; a < personsArray.length(); a++) {
                                JSONObject obj = personsArray.getJSONObject(a);
                                if (obj.getString("followUpPerson").equalsIgnoreCase(name)) {

                                    keyForSelf = obj.getString("followUpPerson");
                                } else {
                                    personsNameArray.add(obj.getString("userDisplayName"));
                                    personsKeyArray.add(obj.getString("followUpPerson"));
                                }

                            }
                        }

                    } else {
                        Utils.showToast(context, object.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // followup person done***********************
            }, pairs).execute(Config.GetAllThree, "GET");
        } else {
            Utils.showNonetworkDialog(OpenActivityNew.this);
        }
    }


    /**
     * Same parsing as loadAllThree, but from the cached string stored under
     * "all_three_offline_cl", with no network request and with toasts shown through
     * SessionManager.context. If the string were empty, each section's JSONObject constructor
     * would throw before any list is reset. onResume only calls this with a non-empty string.
     */
    public void loadAllThreeOffline() {

        Utils.getDefaultParams();

        // read the cached response
        String response = sharedPreferences.getString("all_three_offline_cl", "");
        {


            try {
                JSONObject object = new JSONObject(response);

                Log.e("RESPONSE ALL THREE", response);


                int statusCode = Integer.parseInt(object.getString("statusCode"));

                if (statusCode == 1) {
                    followupTypeNameArray = new ArrayList<String>();
                    followupTypeKeyArray = new ArrayList<String>();
                    JSONArray followupTypesArray;
                    if (object.getJSONArray("followupTypes") != null) {
                        followupTypesArray = object.getJSONArray("followupTypes");
                    } else
                        followupTypesArray = object.getJSONArray("followupTypes");


                    for (int a = 0; a < followupTypesArray.length(); a++) {
                        JSONObject obj = followupTypesArray.getJSONObject(a);
                        followupTypeNameArray.add(obj.getString("followupType"));
                        followupTypeKeyArray.add(obj.getString("followupTypeCode"));
                    }
                } else {
                    Utils.showToast(co.melderix.utils.SessionManager.context, object.getString("statusMessage"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
    }



     //DEAL STAGES**********************************
        try {
            JSONObject object = new JSONObject(response);


            int statusCode;
            dealStageNameArray = new ArrayList<String>();
            dealStageKeyArray = new ArrayList<String>();

            statusCode = Integer.parseInt(object.getString("statusCode"));


            if (statusCode == 1) {
                JSONArray Array;
                if (object.getJSONArray("subStages") != null) {
                    Array = object.getJSONArray("subStages");
                } else
                    Array = object.getJSONArray("subStages");


                for (int a = 0; a < Array.length(); a++) {
                    JSONObject obj = Array.getJSONObject(a);


                    dealStageNameArray.add(obj.getString("subStageName"));
                    dealStageKeyArray.add(obj.getString("subStageCode"));

                }
            } else {
                Utils.showToast(co.melderix.utils.SessionManager.context, object.getString("statusMessage"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //DEAL STAGES DONE**********************************


        //DATA FOR REMINDER TIME**********************************
        try {
            JSONObject object = new JSONObject(response);


            int statusCode;
            reminderTimeNameArray = new ArrayList<String>();
            reminderTimeKeyArray = new ArrayList<String>();

            statusCode = Integer.parseInt(object.getString("statusCode"));


            if (statusCode == 1) {
                JSONArray array;
                if (object.getJSONArray("reminderTimes") != null) {
                    array = object.getJSONArray("reminderTimes");


                    for (int a = 0; a < array.length(); a++) {
                        JSONObject obj = array.getJSONObject(a);

                        reminderTimeNameArray.add(obj.getString("reminderTime"));
                        reminderTimeKeyArray.add(obj.getString("reminderTimeCode"));

                    }

                }


            } else {
                Utils.showToast(co.melderix.utils.SessionManager.context, object.getString("statusMessage"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //Reminder Time DONE**********************************





        //for followupPerson********************
        try {

            JSONObject object = new JSONObject(response);

            int statusCode = Integer.parseInt(object.getString("statusCode"));

            if (statusCode == 1) {

                personsNameArray = new ArrayList<String>();
                personsKeyArray = new ArrayList<String>();
                JSONArray personsArray;

                // Persons are handled as in the online path: "Self" first, and the logged-in
                // user's entry is moved into keyForSelf instead of the lists.
                if (object.getJSONArray("followupPersons") != null) {
                    personsArray = object.getJSONArray("followupPersons");
                    personsNameArray.add("Self");
                    personsKeyArray.add("Self");


                    String name;
                    SharedPreferences sharedPreferences =
                            getSharedPreferences("MeldeRix", Context.MODE_PRIVATE);
                    boolean name_exists = sharedPreferences.contains("username");
                    if (name_exists) {
                        name = sharedPreferences.getString("username", null);
                        Log.e("restored", name);
                    } else {
                        name = sharedPreferences.getString("username", null);
                        Log.e("restored", String.valueOf(name));
                    }

                    for (int a = 0; a < personsArray.length(); a++) {
                        JSONObject obj = personsArray.getJSONObject(a);
                        if (obj.getString("followUpPerson").equalsIgnoreCase(name)) {

                            keyForSelf = obj.getString("followUpPerson");
                        } else {

                            personsNameArray.add(obj.getString("userDisplayName"));
                            personsKeyArray.add(obj.getString("followUpPerson"));
                        }

                    }
                }

            } else {
                Utils.showToast(SessionManager.context, object.getString("statusMessage"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // followup person done***********************

    }



    /**
     * Reloads the lists each time the screen comes to the front: online from the server, offline
     * from the cache. With no network and no cached lists the screen closes, since the pickers
     * would have nothing to offer. The toast still shows after finish().
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isNetworkAvailable()) {
            loadAllThree();
        } else {

              String  cachedLists = sharedPreferences.getString("all_three_offline_cl", "");
            if("".equalsIgnoreCase(cachedLists)){
                finish();
                Toast.makeText(OpenActivityNew.this, "Please check Network Connection.", Toast.LENGTH_SHORT).show();
            }
            else {
                loadAllThreeOffline();
            }
        }
    }


    /**
     * Creates the build follow up persons.
     */
    public void buildFollowUpPersons() {
        // Returns quietly while the person list is not loaded, so a tap before the response
        // arrives does nothing.
        if (personsNameArray == null) return;
        final String[] personNames = new String[personsNameArray.size()];
        String value = "Choose Person";
        Utils.buildSpinnerWithDialog(OpenActivityNew.this, personsNameArray.toArray(personNames), value, followupPerson);
    }


    /**
     * Sets dataChanged as soon as the dialog is opened, whether or not a type is then chosen.
     */
    public void buildFollowUpTypes() {
        final String[] followupTypeNames = new String[followupTypeNameArray.size()];
        String Title = "Select Followup Type";
        Utils.buildSpinnerWithDialog(OpenActivityNew.this, followupTypeNameArray.toArray(followupTypeNames), Title, followupType);
        dataChanged = true;
    }

    /**
     * Creates the build deal stages.
     */
    public void buildDealStages() {

        // Unlike the type and reminder pickers, opening the stage picker does not set dataChanged.
        final String[] dealStageNames = new String[dealStageNameArray.size()];
        Utils.buildSpinnerWithDialog(OpenActivityNew.this, dealStageNameArray.toArray(dealStageNames), "Choose a Deal Stage", dealStage);

    }

    /**
     * Creates the build reminder times.
     */
    public void buildReminderTimes() {

        final String[] reminderTimeNames = new String[reminderTimeNameArray.size()];
        String Title = "Select Reminder Time";
        Utils.buildSpinnerWithDialog(OpenActivityNew.this, reminderTimeNameArray.toArray(reminderTimeNames), Title, reminderTime);
        dataChanged = true;
    }


    /**
     * Copies the previous followup from the customerInfo extra. The deal amount is always copied;
     * notes, person, deal stage and followup type are copied only when the stored value is neither
     * empty nor the text "null". A missing key throws JSONException and stops the copy there,
     * leaving the fields already set.
     */
    public void loadData() {
        // get data via the key
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            if (extras.containsKey("customerInfo")) {

                String customerInfo = extras.getString("customerInfo");
                if (customerInfo != null) {
                    System.out.println("Customer INfo : " + customerInfo);

                    try {
                        JSONObject customer = new JSONObject(customerInfo);
                        dealAmount.setText("" + customer.getString("dealSize"));
                        if (!"".equalsIgnoreCase(customer.getString("notes")) && !"null".equalsIgnoreCase(customer.getString("notes"))) {
                            // Setting notes fires the text watcher, so copying notes marks the
                            // form as changed without an explicit flag.
                            notes.setText("" + customer.getString("notes"));
                        }
                        if (!"".equalsIgnoreCase(customer.getString("followupPerson")) && !"null".equalsIgnoreCase(customer.getString("followupPerson"))) {
                            followupPerson.setText("" + customer.getString("followupPerson"));
                        }

                        if (!"".equalsIgnoreCase(customer.getString("dealStage")) && !"null".equalsIgnoreCase(customer.getString("dealStage"))) {
                            dealStage.setText("" + customer.getString("dealStage"));
                        }
                        if (!"".equalsIgnoreCase(customer.getString("followUptype")) && !"null".equalsIgnoreCase(customer.getString("followUptype"))) {
                            followupType.setText("" + customer.getString("followUptype"));
                            dataChanged = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }


    /**
     * Runs once at the end of onCreate and copies only the deal amount and followup person. It
     * leaves notes untouched, so the text watcher does not mark a fresh screen as changed.
     */
    public void loadDataAuto() {
        // get data via the key
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            if (extras.containsKey("customerInfo")) {

                String customerInfo = extras.getString("customerInfo");
                if (customerInfo != null) {
                    System.out.println("Customer INfo : " + customerInfo);

                    try {
                        JSONObject customer = new JSONObject(customerInfo);

                        dealAmount.setText("" + customer.getString("dealSize"));

                        if (!"".equalsIgnoreCase(customer.getString("followupPerson")) && !"null".equalsIgnoreCase(customer.getString("followupPerson"))) {
                            followupPerson.setText("" + customer.getString("followupPerson"));
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Parses customerInfo into userInfo. With no extras or no such key userInfo stays null, and
     * malformed JSON is only logged, which also leaves it null.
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

    /**
     * Sets the reminder's alarm at the picked date and time, with the notes as its text.
     */
    public void setRemainder() {
        String datetime = followupDate.getText().toString();
        // Relies on the date dialog having written the picked day into currentDate, and on a time
        // dialog having set notifyHour and notifyMinute; without a time pick both are 0.
        Calendar timestamp = Utils.buildTimeStampWithCalendar(currentDate, notifyHour, notifyMinute);

        String remindDate = datetime;
        String notes = "";
        if (this.notes.getText().toString().length() > 0) {
            notes = this.notes.getText().toString();
        }

        String statusValue = "";
        if (status.getText().toString().trim().equalsIgnoreCase("CLOSED")) {
            statusValue = "Closed";
        } else if (status.getText().toString().trim().equalsIgnoreCase("OPEN")) {

            statusValue = "Open";
        }
        Utils.createNotification(OpenActivityNew.this, timestamp, "MeldeRix", notes);
    }

    /**
     * Validate.
     *
     * @return true, if successful
     */
    public boolean validate() {
        // Fetch the Values to be validated
        String fdate = followupDate.getText().toString().trim();
        // Only the date and time are required, and whitespace-only text counts as empty because of
        // trim. Person, type, stage and reminder may stay blank, and their key lookups then return
        // "".
        String ftime = followupTime.getText().toString().trim();

        // Validate followups date field
        if (fdate.length() == 0) {
            Utils.showToast(OpenActivityNew.this, "Please choose the Followup Date");

            return false;
        }

        // Validate followups time field
        if (ftime.length() == 0) {
            Utils.showToast(OpenActivityNew.this, "Please choose the Followup Time");

            return false;


        }

        return true;
    }

    /**
     * Update follow up notes.
     */
    public void updateFollowUpNotes() {
        // Sends the form to Config.AddReminder as GET parameters added to the default ones. On
        // statusCode 1 it schedules the notification, shows a toast and closes the screen. On any
        // other code it shows the server's statusMessage and stays open.
        try {
            // Get the fileds and key pair for update
            List<NameValuePair> pairs = Utils.getDefaultParams();

            // A null userInfo means the screen was opened without customerInfo, so the update
            // stops here with an error toast.
            if (userInfo == null) {
                Utils.showToast(OpenActivityNew.this, getString(R.string.error));
                return;
            }

            // Data Parameters Added for sending to server
            pairs.add(new BasicNameValuePair("customerID", userInfo.get("customerID").toString()));
            pairs.add(new BasicNameValuePair("notes", notes.getText().toString().trim()));
            pairs.add(new BasicNameValuePair("followUpDate", followupDate.getText().toString()));
            pairs.add(new BasicNameValuePair("followUpTime", followupTime.getText().toString()));
            pairs.add(new BasicNameValuePair("typeOfFollowup", getSelectedTypeOfFollowupKey()));
            pairs.add(new BasicNameValuePair("reminderBefore", getSelectedRemindBeforeKey()));
            // The person is sent as the looked-up key, which is the literal "Self" for the Self
            // entry; only the offline save substitutes keyForSelf.
            pairs.add(new BasicNameValuePair("followupPerson", getSelectedPersonKey()));
            pairs.add(new BasicNameValuePair("dealStage", getSelectedDealStageKey()));
            pairs.add(new BasicNameValuePair("screenName", screenName));

            if (Utils.isInternetConnected(OpenActivityNew.this)) {
                if (!ConnectivityUtil.isConnectedFast(OpenActivityNew.this)) {
                    Utils.showCookieBar(OpenActivityNew.this, "Error",
                            "Weak Internet",
                            "Sorry, Poor Internet connection!! Try to find a stronger signal");
                }

                // API call with keypair values to server
                new ApiSender(OpenActivityNew.this, new ApiCallback() {
                    @Override
                    public void responseCallback(Context context, Activity activity, String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // statusCode is read with getString and then parsed, so it works
                            // whether the server sends it quoted or as a number.
                            int statusCode = Integer.parseInt(object.getString("statusCode"));
                            if (statusCode == 1) {

                                setRemainder();
                                Utils.showToast(context, "Successfully updated");
                                finish();
                                dataChanged = false;
                            } else {
                                Utils.showToast(context, object.getString("statusMessage"));
                            }
                        } catch (JSONException e) {
                            Utils.showToast(context, getString(R.string.error));
                            e.printStackTrace();
                        }
                    }
                }, pairs).execute(Config.AddReminder, "GET");
            } else {
                Utils.showNonetworkDialog(OpenActivityNew.this);
            }
        } catch (JSONException e) {

            Utils.showToast(SessionManager.context, getString(R.string.error));
            e.printStackTrace();
        }
    }

    /**
     * To get selected assign to person key
     */
    public String getSelectedPersonKey() {
        // Linear search over the display names, trimmed and case-insensitive. The first match's
        // key wins, and "" is returned when none matches; field text "self " gives "Self". Unlike
        // the other lookups it has no try, so the person lists must already be loaded.
        String selectedPersonKey = "";

        for (int i = 0; i < personsNameArray.size(); i++) {
            System.out.println(personsNameArray.get(i).trim() + " == " + followupPerson.getText().toString().trim() + " status : " + personsNameArray.get(i).toString().trim().equalsIgnoreCase(followupPerson.getText().toString().trim()));
            if (personsNameArray.get(i).trim().equalsIgnoreCase(followupPerson.getText().toString().trim())) {
                System.out.println("MATCHED : " + personsNameArray.get(i) + " == " + followupPerson.getText().toString().trim());
                selectedPersonKey = personsKeyArray.get(i);
                break;
            }
        }
        Log.e("JordanLee2", selectedPersonKey);
        return selectedPersonKey;
    }


    /**
     * To get selected assign to typekey
     */
    public String getSelectedTypeOfFollowupKey() {
        // The try turns any failure, such as the lists not being loaded yet, into a toast and an
        // empty key.
        String selectedTypeKey = "";
        try {
            for (int i = 0; i < followupTypeNameArray.size(); i++) {
                System.out.println(followupTypeNameArray.get(i).trim() + " == " + followupType.getText().toString().trim() + " status : " + followupTypeNameArray.get(i).toString().trim().equalsIgnoreCase(followupType.getText().toString().trim()));
                if (followupTypeNameArray.get(i).trim().equalsIgnoreCase(followupType.getText().toString().trim())) {
                    System.out.println("MATCHED : " + followupTypeNameArray.get(i) + " == " + followupType.getText().toString().trim());
                    selectedTypeKey = followupTypeKeyArray.get(i);
                    Log.e("JordanLee1", selectedTypeKey);
                    break;
                }
            }
        } catch (Exception e) {
            Toast.makeText(OpenActivityNew.this, "Oops.. Something went wrong!!", Toast.LENGTH_SHORT).show();
        }
        return selectedTypeKey;
    }


    /**
     * To get selected assign to dealstage key
     */
    public String getSelectedDealStageKey() {
        // A stage name set by loadData is found only if it matches an entry in the loaded
        // subStages list; otherwise the key is "".
        String selectedDealStage = "";
        try {
            for (int i = 0; i < dealStageNameArray.size(); i++) {
                System.out.println(dealStageNameArray.get(i).trim() + " == " + dealStage.getText().toString().trim() + " dealStage : " + dealStageNameArray.get(i).toString().trim().equalsIgnoreCase(dealStage.getText().toString().trim()));
                if (dealStageNameArray.get(i).trim().equalsIgnoreCase(dealStage.getText().toString().trim())) {
                    System.out.println("MATCHED : " + dealStageNameArray.get(i) + " == " + dealStage.getText().toString().trim());
                    selectedDealStage = dealStageKeyArray.get(i);
                    Log.e("JordanLee4", selectedDealStage);
                    break;
                }
            }
        } catch (Exception e) {
            Toast.makeText(OpenActivityNew.this, "Oops.. Something went wrong!!!", Toast.LENGTH_SHORT).show();
        }
        return selectedDealStage;
    }


    /**
     * To get selected assign to reminderTime keycode
     */
    public String getSelectedRemindBeforeKey() {
        // Same name-to-code search over the reminder lists, returning "" on no match or on
        // failure.
        String selectedRemindKey = "";
        try {
            for (int i = 0; i < reminderTimeNameArray.size(); i++) {
                System.out.println(reminderTimeNameArray.get(i).trim() + " == " + reminderTime.getText().toString().trim() + " reminderTime : " + reminderTimeNameArray.get(i).toString().trim().equalsIgnoreCase(reminderTime.getText().toString().trim()));
                if (reminderTimeNameArray.get(i).trim().equalsIgnoreCase(reminderTime.getText().toString().trim())) {
                    System.out.println("MATCHED : " + reminderTimeNameArray.get(i) + " == " + reminderTime.getText().toString().trim());
                    selectedRemindKey = reminderTimeKeyArray.get(i);
                    Log.e("JordanLee3", selectedRemindKey);
                    break;
                }
            }
        } catch (Exception e) {
            Toast.makeText(OpenActivityNew.this, "Oops.. Something went wrong !!", Toast.LENGTH_SHORT).show();
        }
        return selectedRemindKey;
    }

    /**
     * Call back listener to get the selected date from the date picker dialog
     */

    DatePickerDialog.OnDateSetListener followupDateCallback = new DatePickerDialog.OnDateSetListener() {
        // monthOfYear is 0-based like Calendar.MONTH, so it is stored directly. Month index 2 and
        // day 9 produce text ending in "-03-09".
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            currentDate.set(Calendar.YEAR, year);
            currentDate.set(Calendar.MONTH, monthOfYear);
            currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);


            // Locale.US keeps the digits ASCII whatever the device locale, since the text is sent
            // to the server unchanged.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            followupDate.setText(dateFormatter.format(currentDate.getTime()));
            dataChanged = true;

        }
    };


    /**
     * With unsaved changes, a non-cancelable dialog asks first. Yes leaves through
     * onSuperBackPressed, which calls the base implementation directly so the prompt does not
     * reappear.
     */
    @Override
    public void onBackPressed() {
        if (dataChanged) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to leave this screen without saving changes?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            onSuperBackPressed();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            dialog.cancel();
                        }
                    });
            final android.app.AlertDialog alert = builder.create();
            alert.show();
        } else {
            onSuperBackPressed();
        }
    }

    /**
     * Gives the dialog listener a way to run the base back behaviour without passing through the
     * override.
     */
    public void onSuperBackPressed() {
        super.onBackPressed();
    }


    /**
     * Only a grant is acknowledged; a denial shows nothing. An empty grantResults, as after a
     * cancelled request, is ignored. After granting, the user presses the microphone again to
     * start listening.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == RecordAudioRequestCode && grantResults.length > 0 ){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
                Toast.makeText(this,"Permission Granted", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Releases the recognizer before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        super.onDestroy();
    }

    /**
     * Shows where the dictation language is set. The View parameter matches the form an
     * android:onClick layout attribute expects.
     */
    public void showInfoPopupOpenNew(View view){
        Utils.displayInfoDialog("You can change language in . \n Settings -> Other Settings -> Speech Recognition Language"
                , "Change Language",this);
    }
}
