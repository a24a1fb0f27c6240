/*
 * Activity screen that collects a new task and sends it to the server: a description (typed or
 * dictated), a deadline date and time from pickers, a priority from a spinner, an assignee chosen
 * from a list loaded from the server, and an optional related customer from an autocomplete.
 * onCreate checks connectivity and, only when online, calls initialize, which wires every view,
 * builds the pickers and starts loading the assignee list. State shared across methods includes
 * personsList and personsNameArray (filled by the persons response), the assignedTo tag,
 * relatedCustomerID, prioritySelected and currentDate. createTask validates the form, turns that
 * state into request parameters, and closes the screen on a success response.
 */
package co.melderix.ui.fragments.Task;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.Context;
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
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import co.melderix.R;
import co.melderix.autoCompletor.AutoCompleteAdapter;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.ui.fragments.CreateLead;
import co.melderix.ui.fragments.SearchLead;
import co.melderix.utils.Config;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.aviran.cookiebar2.CookieBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCreateNew extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions for the microphone and checked again in
     * onRequestPermissionsResult; results carrying any other code are ignored there.
     */
    public static final Integer RecordAudioRequestCode = 1;
    EditText description, deadlineDate, deadlineTime, assignedTo;
    Spinner taskPriority;
    EditText taskPriorityET;
    AutoCompleteTextView taskRelation;
    AutoCompleteAdapter autoCompleteAdapter;
    /**
     * personsList holds the raw followupPersons array from the server, in the same order as
     * personsNameArray minus its leading "self" entry, so a name at position p maps to personsList
     * index p - 1.
     */
    JSONArray personsList, prioritiesIDList;
    /**
     * Stays null until the persons request returns a success status; buildFollowUpPersons does
     * nothing while it is null.
     */
    ArrayList<String> personsNameArray;
    Button btnSubmit;


    /**
     * Set only when a customer suggestion is picked; until then it is sent as an empty customerID.
     */
    String relatedCustomerID = "";
    View view;
    SessionManager session;
    private DatePickerDialog.OnDateSetListener followupDateCallback;
    private TimePickerDialog followupTimeDialog;
    /**
     * Created in buildDateAndTimeDialog and updated by the date callback, so reopening the date
     * picker starts from the last chosen date instead of today.
     */
    Calendar currentDate;
    TextView changeLang;
    private SpeechRecognizer speechRecognizer;
    ImageView speechToText;
    TextView speech_now_text;

    // Setting spinner for task priorities
    String[] priorities = {"Urgent", "High", "Normal", "Low"};
    ArrayList<String> prioritiesArray;
    /**
     * Set by the spinner listener from the priorities array by position; Android spinners report
     * their initial selection once laid out, so this normally becomes "Urgent" before the user
     * touches it.
     */
    String prioritySelected = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_create_new);
        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Offline, initialize never runs, so the view fields and speechRecognizer stay null;
        // onDestroy checks speechRecognizer for that reason.
        if (Utils.isInternetConnected(this)) {
            initialize();
        } else {
            CookieBar.build(this)
                    .setTitle("You are Offline!!")
                    .setMessage("Please check your internet connection!!")
                    .setCookiePosition(CookieBar.BOTTOM)
                    .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                    .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                    .setBackgroundColor(R.color.md_red_700)
                    .setMessageColor(R.color.md_white_1000)
                    .setDuration(10000)
                    .show();
            // Closes the screen after the same 10000 ms for which the offline bar is shown.
            actionBar.postDelayed(this::finish, 10000);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void initialize() {
        /**
         * Initialize View elements
         */
        this.description = (EditText) findViewById(R.id.description);
        this.deadlineDate = (EditText) findViewById(R.id.deadline);
        this.deadlineTime = (EditText) findViewById(R.id.timeline);
        this.assignedTo = (EditText) findViewById(R.id.assigned_to);
        this.taskPriority = (Spinner) findViewById(R.id.task_priority_selected);
        this.btnSubmit = (Button) findViewById(R.id.btn_save_and_submit);

        speechToText = (ImageView) findViewById(R.id.speech_to_text_task_create);
        speech_now_text = (TextView) findViewById(R.id.speak_now_text_task_create);
        changeLang = (TextView) findViewById(R.id.change_language_tv);

        this.btnSubmit.setOnClickListener(view -> createTask());
        // The assignee chooser only opens once loadFollowUpPersons has received the list; before
        // that the tap does nothing.
        this.assignedTo.setOnClickListener(view -> {
            buildFollowUpPersons();
        });

        // Asking the parent not to intercept keeps drags that start inside the description field
        // with the field, so it can scroll its own text; the request is lifted again on ACTION_UP.
        // Returning false leaves normal EditText handling such as cursor placement in place.
        this.description.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // The mask strips the pointer-index bits from the action before comparing it with
                // ACTION_UP.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        // followupDateCallback and currentDate are read when the field is tapped, not here; both
        // are set by buildDateAndTimeDialog, which initialize calls further down, before any tap
        // can arrive.
        this.deadlineDate.setOnClickListener(view -> {
            DatePickerDialog datePickerDialog;
            datePickerDialog = new DatePickerDialog(TaskCreateNew.this, followupDateCallback,
                    currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
                    currentDate.get(Calendar.DAY_OF_MONTH));
            // Days before today cannot be picked.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            datePickerDialog.show();
        });
        this.deadlineTime.setOnClickListener(view -> followupTimeDialog.show());

//      Creating and setting spinner
        ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, priorities);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        taskPriority.setAdapter(aa);
        taskPriority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                prioritySelected = priorities[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // loadFollowUpPersons is asynchronous, so the assignee list can arrive well after the
        // screen is shown.
        this.buildAutoCompleteForAssignTo();
        this.buildDateAndTimeDialog();
        this.loadFollowUpPersons();
        // Default assignee is the text "self" with tag -1; createTask treats any tag that is not
        // above zero as self.
        assignedTo.setText("self");
        assignedTo.setTag(-1);

        speechToText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click only requests the microphone permission, and only on Android 6.0 or
                // later when it is not yet granted; recognition itself is driven by the touch
                // listener further down.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(TaskCreateNew.this,
                            Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(TaskCreateNew.this,
                                new String[]{Manifest.permission.RECORD_AUDIO}, RecordAudioRequestCode);
                    }
                }
            }
        });
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);

        // Recognition language comes from the "speechToTextLanguage" preference in the "MELDERIX"
        // file, falling back to "en-US".
        SharedPreferences sharedPreferences = getSharedPreferences("MELDERIX", MODE_PRIVATE);
        String speechLang = sharedPreferences.getString("speechToTextLanguage", "en-US");

        final Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, speechLang);
        // Free-form model; 2000 ms of silence marks the input complete, and at least 1500 ms of
        // input is requested.
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 2000);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 1500);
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
                // Restores the idle label and icon; the appended space separates what was dictated
                // from text added later.
                speech_now_text.setText("Tap on Microphone to speak");
                speechToText.setImageResource(R.drawable.microphone);
                description.append(" ");
            }

            @Override
            public void onError(int i) {
                speechToText.setImageResource(R.drawable.microphone);
                String errorMessage = "Didn't understand, please try again.";
                switch (i) {
                    case SpeechRecognizer.ERROR_AUDIO:
                        errorMessage = "Audio recording error";
                        break;
                    case SpeechRecognizer.ERROR_CLIENT:
                        errorMessage = "Client side error";
                        break;
                    case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                        errorMessage = "Insufficient permissions.";
                        break;
                    case SpeechRecognizer.ERROR_NETWORK:
                        errorMessage = "Network error";
                        break;
                    case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                        errorMessage = "Network timeout";
                        break;
                    case SpeechRecognizer.ERROR_NO_MATCH:
                        errorMessage = "Could not understand that!! Try again";
                        break;
                    case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                        errorMessage = "RecognitionService busy. Please try again";
                        break;
                    case SpeechRecognizer.ERROR_SERVER:
                        errorMessage = "Oops..Something went wrong";
                        break;
                    case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                        errorMessage = "No speech input";
                        break;
                }
                speech_now_text.setText(errorMessage);
            }

            @Override
            public void onResults(Bundle bundle) {
                speechToText.setImageResource(R.drawable.microphone);
                speech_now_text.setText("Tap on Microphone to speak ..");
                // Only the first, highest-ranked hypothesis is used. getSelectionStart returns -1
                // when the field has no cursor, and then the text is appended instead. For
                // example, with "Call " and the cursor at 5, the result "client" gives "Call
                // client".
                ArrayList<String> spokenTerms = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (description.getSelectionStart() >= 0) {
                    description.getText().insert(description.getSelectionStart(), spokenTerms.get(0));
                } else {
                    description.append(spokenTerms.get(0));
                }
            }

            @Override
            public void onPartialResults(Bundle bundle) {
                // Partial results only reset the label and icon; their text is not shown.
                speechToText.setImageResource(R.drawable.microphone);
                speech_now_text.setText("Tap on Microphone to speak ..");
            }

            @Override
            public void onEvent(int i, Bundle bundle) {

            }
        });

        // Press-and-hold dictation: ACTION_DOWN starts listening with the intent built above, and
        // ACTION_UP stops it so the recognizer finishes with what it heard. Returning false lets
        // the click listener run as well, which asks for the permission.
        speechToText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    speechRecognizer.stopListening();
                    speech_now_text.setText("Tap on Microphone to speak ..");
                    speechToText.setImageResource(R.drawable.microphone);
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    speechToText.setImageResource(R.drawable.voice);
                    speech_now_text.setText("Listening... Speak Now..");
                    speechRecognizer.startListening(speechRecognizerIntent);
                }
                return false;
            }
        });
    }

    /**
     * Sets up the related-customer autocomplete rather than the assignee; the adapter gets the
     * "customerID" and "customerName" keys and the customer search endpoint from Config. Picking a
     * suggestion stores its itemID in relatedCustomerID, and typing without picking leaves the
     * earlier value.
     */
    private void buildAutoCompleteForAssignTo() {
        taskRelation = (AutoCompleteTextView) findViewById(R.id.task_related);
        String[] displayKeys = {"customerID","customerName"};

        autoCompleteAdapter = new AutoCompleteAdapter(this,
                "searchTerm", Config.SearchCustomerForTask, displayKeys, "searchResults");
        taskRelation.setAdapter(autoCompleteAdapter);
        taskRelation.setOnItemClickListener((parent,view,pos,id) -> {
            // pos indexes the adapter's current suggestion list.
            relatedCustomerID = autoCompleteAdapter.getAutoCompleteItemByIndex(pos).itemID;
        });
    }

    /**
     * Creates currentDate, which the date field's click listener reads, and builds the time dialog
     * and the date callback used by the deadline fields.
     */
    private void buildDateAndTimeDialog() {
        currentDate = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // Converts the 24-hour picker value to a padded 12-hour string, with AM/PM decided before
        // the hour changes: 13:05 gives "01:05 PM", 0:30 gives "12:30 AM", and 12:00 stays "12:00
        // PM".
        followupTimeDialog = new TimePickerDialog(this, (view, hourOfDay, minute1) -> {
            String am_pm = hourOfDay >= 12 ? " PM" : " AM";
            if (hourOfDay > 12) {
                hourOfDay -= 12;
            }
            if (hourOfDay == 0) {
                hourOfDay = 12;
            }
            String hour1 = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
            String mst = minute1 < 10 ? "0" + minute1 : "" + minute1;
            deadlineTime.setText(hour1 + ":" + mst + am_pm);
        }, hour, minute, false);
        followupTimeDialog.setTitle("Select Time");
        this.deadlineTime.setOnClickListener(view -> followupTimeDialog.show());
        // Writes the picked day into currentDate and shows it as yyyy-MM-dd; monthOfYear is
        // 0-based like Calendar.MONTH, so 0 prints as month 01.
        followupDateCallback = (view, year, monthOfYear, dayOfMonth) -> {
            currentDate.set(Calendar.YEAR, year);
            currentDate.set(Calendar.MONTH, monthOfYear);
            currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Locale.US keeps the digits ASCII whatever the device locale is.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            deadlineDate.setText(sdf.format(currentDate.getTime()));
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_plus) {
            return true;
        }
        if (id == R.id.action_task) {
            return true;
        }
        // The search item swaps SearchLead into content_frame through the framework
        // FragmentManager, without a back stack entry.
        if (id == R.id.action_search) {
            SearchLead searchLeadFragment = new SearchLead();
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, searchLeadFragment).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a two-choice dialog with a one-pixel gray divider between items; position 0 puts
     * CreateLead into content_frame and adds it to the back stack, and every choice dismisses the
     * dialog.
     */
    public void showTaskAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose your option");
        String[] values = new String[]{"Create Lead", "Create Task"};
        builder.setItems(values, (dialog, pos) -> {
            FragmentManager mFragmentManager = getFragmentManager();
            if (pos == 0) {
                CreateLead createLeadFragment = new CreateLead();
                mFragmentManager.beginTransaction()
                        .replace(R.id.content_frame, createLeadFragment).addToBackStack(null).commit();
            }
            dialog.dismiss();
        });
        builder.setNegativeButton("Cancel", (dialog, pos) -> {
            dialog.dismiss();
        });
        AlertDialog taskAlert = builder.create();
        ListView listView = taskAlert.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(1);

        taskAlert.show();
    }

    /**
     * Checks run in order: description not blank after trimming, then assignee, date and time
     * through Utils.validate with their labels. The first failure returns false, so only one field
     * is flagged per attempt.
     */
    public boolean validate() {
        int descriptionLen = this.description.getText().toString().trim().length();
        if(descriptionLen == 0){
            description.setError("Description should not be empty");
            description.requestFocus();
            return false;
        }
        if (!Utils.validate(assignedTo, "Assign to", false, Utils.minLength, Utils.maxLength)) {
            return false;
        }
        if (!Utils.validate(deadlineDate, "Date", false, Utils.minLength, Utils.maxLength)) {
            return false;
        }
        if (!Utils.validate(deadlineTime, "Time", false, Utils.minLength, Utils.maxLength)) {
            return false;
        }
        return true;
    }

    /**
     * Puts the form back to its starting state, including the "self" assignee with tag -1,
     * matching initialize.
     */
    public void clearData() {
        description.setText("");
        assignedTo.setText("");
        deadlineTime.setText("");
        deadlineDate.setText("");
        taskRelation.setText("");
        assignedTo.setText("self");
        assignedTo.setTag(-1);
    }

    /**
     * Does nothing when validation fails; when offline it shows the same offline bar as onCreate
     * but keeps the screen open.
     */
    public void createTask() {
        if (validate()) {
            if (Utils.isInternetConnected(this)) {
                try {
                    List<NameValuePair> params = Utils.getDefaultParams();
                    // The tag is read as a position in personsNameArray, where 0 is "self". For
                    // example, tag 3 sends personsList entry 2's "followUpPerson" value; tag -1 or
                    // 0 sends "self".
                    int assignedToIndex = Integer.parseInt(assignedTo.getTag().toString());
                    if (assignedToIndex > 0) {
                        JSONObject person = personsList.getJSONObject(assignedToIndex - 1);
                        String newAssignedToValue = person.getString("followUpPerson");
                        params.add(new BasicNameValuePair("assignedTo", newAssignedToValue));
                    } else {
                        params.add(new BasicNameValuePair("assignedTo", "self"));
                    }
                    String notes = description.getText().toString().trim();
                    params.add(new BasicNameValuePair("notes", notes));
                    String targetDate = deadlineDate.getText().toString();
                    params.add(new BasicNameValuePair("targetDate", targetDate));

                    String targetTime = deadlineTime.getText().toString();
                    params.add(new BasicNameValuePair("targetTime", targetTime));

                    String customerID = this.relatedCustomerID;
                    params.add(new BasicNameValuePair("customerID", customerID));
                    String priority = prioritySelected;
                    params.add(new BasicNameValuePair("priority", priority));
                    // The response's "statusCode" string is parsed as an int, and 1 means success,
                    // which shows a toast and closes the screen. Any other code shows
                    // statusMessage and keeps the form. A malformed response only prints a stack
                    // trace.
                    ApiCallback callback = ((context, activity, result) -> {
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            int statusCode = Integer.parseInt(resultObj.getString("statusCode"));
                            if (statusCode == 1) {
                                Toasty.success(context, "Task created Successfully!!", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                String statusMessage = resultObj.getString("statusMessage");
                                Utils.showToast(context, statusMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    ApiSender apiSender = new ApiSender(this, callback, params);
                    // All parameters go to Config.CreateTaskAPI with the "GET" method string.
                    apiSender.execute(Config.CreateTaskAPI, "GET");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                CookieBar.build(this)
                        .setTitle("You are Offline!!")
                        .setMessage("Please check your internet connection!!")
                        .setCookiePosition(CookieBar.BOTTOM)
                        .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                        .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                        .setBackgroundColor(R.color.md_red_700)
                        .setMessageColor(R.color.md_white_1000)
                        .setDuration(10000)
                        .show();
            }
        }
    }

    /**
     * Copies the names into an array and hands it to Utils.buildSpinnerWithDialog together with
     * assignedTo; createTask later reads the choice from assignedTo's tag.
     */
    public void buildFollowUpPersons() {
        if (personsNameArray == null) {
            return;
        }
        String[] persons = new String[personsNameArray.size()];
        persons = personsNameArray.toArray(persons);
        Utils.buildSpinnerWithDialog(this, persons, "Assign this task to", this.assignedTo);
    }

    /**
     * Only requests the list when online; offline, personsNameArray stays null and the assignee
     * chooser never opens.
     */
    public void loadFollowUpPersons() {
        boolean isOnline = Utils.isInternetConnected(this);
        if (isOnline) {
            List<NameValuePair> params = Utils.getDefaultParams();
            ApiCallback callback = ((context, activity, result) -> {
                try {
                    JSONObject resultObj = new JSONObject(result);

                    int statusCode = Integer.parseInt(resultObj.getString("statusCode"));
                    if (statusCode == 1) {
                        // The name list is rebuilt on every success response, with "self" first,
                        // so its positions run one ahead of personsList.
                        personsNameArray = new ArrayList<>();
                        if (resultObj.getJSONArray("followupPersons") != null) {
                            // personsList and personsArray hold the same response array, read
                            // twice.
                            this.personsList = resultObj.getJSONArray("followupPersons");
                            JSONArray personsArray = resultObj.getJSONArray("followupPersons");
                            personsNameArray.add("self");
                            for (int i = 0; i < personsArray.length(); i++) {
                                JSONObject person = personsArray.getJSONObject(i);
                                String personName = person.getString("userDisplayName");
                                personsNameArray.add(personName);
                            }
                        }
                    } else {
                        String statusMessage = resultObj.getString("statusMessage");
                        Utils.showToast(context, statusMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
            ApiSender apiSender = new ApiSender(this, callback, params);
            apiSender.execute(Config.GetFollowUpPersons, "GET");
        }
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        prioritySelected = adapterView.getItemAtPosition(i).toString();
        Toast.makeText(this, prioritySelected, Toast.LENGTH_SHORT).show();
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reacts only to the microphone request and shows a toast when it is granted; listening is
        // not started here, so the user presses the microphone again.
        if(requestCode == RecordAudioRequestCode && grantResults.length > 0){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Toast.makeText(SessionManager.context,"Permission Granted", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the recognizer, which is still null when the offline path skipped initialize.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        super.onDestroy();
    }

    public void showInfoPopupTaskCreate(View view) {
        // Shows an info dialog telling the user where the speech recognition language can be
        // changed.
        Utils.displayInfoDialog("You can change language in . \n Settings -> Other Settings -> Speech recognizer Language", "Change Language", this);
    }
}
