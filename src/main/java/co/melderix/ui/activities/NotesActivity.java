/*
 * Records a follow-up note for a customer and schedules the next follow-up. onCreate wires the
 * form, reads the "customerInfo" JSON extra from the intent, and sends five GET requests through
 * ApiSender; their callbacks fill paired name/key lists. Tapping a field opens a picker built from
 * whatever those lists hold at that moment. Submit runs validate, then updateFollowUpNotes, which
 * maps each chosen display name back to its server key by list position. On statusCode 1,
 * setRemainder may post a local notification and the screen finishes.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every tappable field and the submit button, telling them apart by view id, so
 * each new field needs its id added to the switch in onClick.
 */
public class NotesActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * notes and dealAmount hold typed text; the other fields get their text from picker dialogs.
     * validate and updateFollowUpNotes read all of them as plain text.
     */
    private EditText notes, dealAmount, followupDate, followupTime, status, reason, followupPerson, followupType, dealStage, reminderTime;
    private Button btnSubmit;
    /**
     * Parsed copy of the customerInfo extra. updateFollowUpNotes reads customerID, followupID and
     * visitID from it, so it stays null when the activity starts without that extra.
     */
    private JSONObject userInfo;
    private Toolbar mToolbar;
    /**
     * Built once in initializeAll and shown again on every tap of the time field, so it reopens at
     * the last time picked rather than the current time.
     */
    private TimePickerDialog followupTimeDialog;
    /**
     * 24-hour values from the time picker, saved before the label is converted to 12-hour form;
     * setRemainder uses them and they stay 0 until a time is picked.
     */
    private int notifyHour, notifyMinute;

    /**
     * Holds the chosen follow-up date. The date picker opens at it and writes into it, and
     * setRemainder combines it with notifyHour and notifyMinute.
     */
    Calendar currentDate;

    /**
     * Filled only by loadReasons with the values of the server's reasonForLosing object;
     * buildReasonSpinner shows it as the reason choices.
     */
    ArrayList<String> reasonList;
    /**
     * Each name list pairs with its key list by index: entry i of the names is shown to the user
     * and entry i of the keys is sent to the server. Load callbacks replace both lists together on
     * success, which keeps the pairing intact.
     */
    ArrayList<String> personsNameArray = new ArrayList<String>(), personsKeyArray = new ArrayList<String>();
    ArrayList<String> followupTypeNameArray = new ArrayList<String>(), followupTypeKeyArray = new ArrayList<String>();
    ArrayList<String> dealStageNameArray = new ArrayList<String>(), dealStageKeyArray = new ArrayList<String>();
    ArrayList<String> reminderTimeNameArray = new ArrayList<String>(), reminderTimeKeyArray = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reasonList = new ArrayList<String>();
        setContentView(R.layout.followup_notes);
        // Every findViewById lookup needs the layout inflated first, and each later step reads the
        // fields set here, so this call has to follow setContentView and come before the rest.
        initializeAll();
        enableToolbar();
        checkForCustomerInfo();
        // The follow-up persons list, and the other name/key lists loaded below, stay empty until
        // their request returns statusCode 1. reasonList is created up front, in onCreate.
        loadData();
        loadFollowUpPersons();
        // Hides the whole form, including submit, right after setup. The status field is not in
        // resetAll, so it stays visible.
        resetAll();
        // Each loader sends its request only when Utils reports a connection. Offline, its list
        // stays empty and the matching picker opens with no choices.
        loadReasons();
        loadFollowUpTypes();
        loadDealStages();
        loadReminderTimes();


        currentDate = Calendar.getInstance();

    }


    /**
     * Writes the picked day into currentDate and shows it as yyyy-MM-dd. Locale.US keeps the
     * digits ASCII. monthOfYear is zero-based, so month index 2 with day 5 prints as "-03-05".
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
     * Hides every form field and the submit button, but not status. displayFormByIndex calls it
     * first so that only the fields for the chosen index end up visible.
     */
    public void resetAll() {
        notes.setVisibility(View.GONE);
        followupTime.setVisibility(View.GONE);
        followupDate.setVisibility(View.GONE);
        followupPerson.setVisibility(View.GONE);
        dealAmount.setVisibility(View.GONE);
        reason.setVisibility(View.GONE);
        btnSubmit.setVisibility(View.GONE);
        followupType.setVisibility(View.GONE);
        dealStage.setVisibility(View.GONE);
        reminderTime.setVisibility(View.GONE);
    }

    /**
     * Index 0 shows the full scheduling form, index 1 shows notes and amount, and index 2 adds the
     * reason field. Any other index shows only the submit button, which every index reveals.
     */
    public void displayFormByIndex(int index) {
        resetAll();
        switch (index) {
            case 0:
                notes.setVisibility(View.VISIBLE);
                followupTime.setVisibility(View.VISIBLE);
                followupDate.setVisibility(View.VISIBLE);
                followupPerson.setVisibility(View.VISIBLE);
                dealAmount.setVisibility(View.VISIBLE);
                followupType.setVisibility(View.VISIBLE);
                dealStage.setVisibility(View.VISIBLE);
                reminderTime.setVisibility(View.VISIBLE);
                break;
            case 1:
                notes.setVisibility(View.VISIBLE);
                dealAmount.setVisibility(View.VISIBLE);
                break;
            case 2:
                notes.setVisibility(View.VISIBLE);
                reason.setVisibility(View.VISIBLE);
                dealAmount.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        btnSubmit.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up every form view, registers this activity as the click handler on each tappable
     * field, and builds the reusable time dialog.
     */
    public void initializeAll() {
        notes = (EditText) findViewById(R.id.notes);
        dealAmount = (EditText) findViewById(R.id.deal_amount);
        followupDate = (EditText) findViewById(R.id.followup_date);
        followupTime = (EditText) findViewById(R.id.followup_time);
        reason = (EditText) findViewById(R.id.reason);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        followupTime.setOnClickListener(this);

        // The time dialog first opens at the current wall-clock time; the final false argument
        // makes it a 12-hour picker.
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        followupTimeDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                notifyHour = hourOfDay;
                notifyMinute = minute;
                String AM_PM;

                // Converts the 24-hour value to a 12-hour label. Hour 0 becomes "12 AM", 12 stays
                // "12 PM" and 13 becomes "01 PM", so 13:05 shows as "01:05 PM".
                if (hourOfDay >= 12) {
                    AM_PM = " PM";
                } else {
                    AM_PM = " AM";
                }
                if (hourOfDay > 12) {
                    hourOfDay -= 12;
                }
                if (hourOfDay == 0) {
                    hourOfDay = 12;
                }

                String h = "" + (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay);

                String m = "" + (minute < 10 ? "0" + minute : minute);
                followupTime.setText(h + ":" + m + AM_PM);

            }
        }, hour, minute, false);
        followupTimeDialog.setTitle("Select Time");

        followupDate.setOnClickListener(this);
        status = (EditText) findViewById(R.id.status);
        followupPerson = (EditText) findViewById(R.id.followup_person);
        status.setOnClickListener(this);
        reason.setOnClickListener(this);
        followupPerson.setOnClickListener(this);

        followupType = (EditText) findViewById(R.id.type_of_followup);
        followupType.setOnClickListener(this);
        followupType.setTag(-1);

        dealStage = (EditText) findViewById(R.id.deal_stage);
        dealStage.setOnClickListener(this);
        dealStage.setTag(-1);


        reminderTime = (EditText) findViewById(R.id.reminder_time);
        reminderTime.setOnClickListener(this);
        reminderTime.setTag(-1);

        btnSubmit.setOnClickListener(this);
    }

    /**
     * Puts the customer's dealSize into the amount field. A malformed extra or a missing dealSize
     * key throws JSONException, which is only printed, so the field stays empty.
     */
    public void loadData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null && bundle.containsKey("customerInfo")) {

            String customerInfo = bundle.getString("customerInfo");
            if (customerInfo != null) {
                System.out.println("Customer INfo : " + customerInfo);
                try {
                    JSONObject jsonObject = new JSONObject(customerInfo);

                    dealAmount.setText("" + jsonObject.getString("dealSize"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds the values of the server's reasonForLosing object to reasonList and ignores its keys.
     * The order follows JSONObject key iteration. Entries are appended rather than replacing the
     * list, so calling this twice would repeat every reason.
     */
    public void loadReasons() {

        if (Utils.isInternetConnected(this)) {
            List<NameValuePair> params = Utils.getDefaultParams();
            ApiCallback callback = new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String body) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int statusCode = Integer.parseInt(jsonObject.getString("statusCode"));
                        if (statusCode == 1) {

                            JSONObject fields = jsonObject.getJSONObject("reasonForLosing");

                            Iterator<String> ii = fields.keys();
                            while (ii.hasNext()) {
                                String key = ii.next();
                                // A value that fails to read is skipped silently, and the rest of
                                // the reasons still load.
                                try {

                                    Object reason = fields.get(key);
                                    reasonList.add(reason.toString());
                                } catch (JSONException e) {
                                }
                            }


                        } else {
                            // On a non-1 statusCode the server's statusMessage is shown and
                            // reasonList stays as it was.
                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            new ApiSender(this, callback, params).execute(Config.ReasonForLosing, "GET");
        }
    }

    /**
     * Offers a fixed list of three statuses. The chosen text is what validate, setRemainder and
     * updateFollowUpNotes compare against "OPEN", ignoring case.
     */
    public void buildStatusSpinner() {
        String[] status = new String[]{"OPEN", "WON", "LOST"};

        Utils.buildSpinnerWithDialogWithClass(this, status, "Choose Status", this.status);
    }

    /**
     * Copies reasonList as it stands at tap time, so a tap before the reasons response arrives
     * shows an empty dialog.
     */
    public void buildReasonSpinner() {
        String[] reason = reasonList.toArray(new String[reasonList.size()]);

        Utils.buildSpinnerWithDialog(this, reason, "Choose the reason", this.reason);
    }

    public void buildFollowUpPersons() {
        String[] personNames = personsNameArray.toArray(new String[personsNameArray.size()]);
        Utils.buildSpinnerWithDialog(this, personNames, "Choose Person", this.followupPerson);
    }

    /**
     * On success, replaces both person lists with new ones, so a repeated load does not append.
     * Each array entry adds its userDisplayName to the names and its followUpPerson to the keys.
     */
    public void loadFollowUpPersons() {
        if (Utils.isInternetConnected(this)) {
            List<NameValuePair> params = Utils.getDefaultParams();
            ApiCallback callback = new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String body) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int statusCode = Integer.parseInt(jsonObject.getString("statusCode"));
                        if (statusCode == 1) {
                            personsNameArray = new ArrayList<String>();
                            personsKeyArray = new ArrayList<String>();

                            // org.json's getJSONArray throws JSONException for a missing key
                            // instead of returning null. An absent array lands in the catch below
                            // and leaves both lists empty.
                            if (jsonObject.getJSONArray("followupPersons") != null) {

                                JSONArray jsonArrayResults = jsonObject.getJSONArray("followupPersons");

                                // An entry missing either field throws partway through, so the
                                // lists keep only the entries read before it. They stay the same
                                // length because each name is added right before its key.
                                for (int i = 0; i < jsonArrayResults.length(); i++) {
                                    JSONObject jsonArrayObject = jsonArrayResults
                                            .getJSONObject(i);
                                    personsNameArray.add(jsonArrayObject
                                            .getString("userDisplayName"));
                                    personsKeyArray.add(jsonArrayObject
                                            .getString("followUpPerson"));
                                }

                            }
                        } else {

                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            new ApiSender(this, callback, params).execute(Config.GetFollowUpPersons, "GET");
        }
    }

    public void buildFollowUpTypes() {
        String[] followupTypeNames = followupTypeNameArray.toArray(new String[followupTypeNameArray.size()]);
        Utils.buildSpinnerWithDialog(this, followupTypeNames, "Select Followup Type", this.followupType);
    }

    public void buildDealStages() {
        String[] dealStageNames = dealStageNameArray.toArray(new String[dealStageNameArray.size()]);
        Utils.buildSpinnerWithDialog(this, dealStageNames, "Choose a Deal Stage", this.dealStage);
    }

    public void buildReminderTimes() {
        String[] reminderTimeNames = reminderTimeNameArray.toArray(new String[reminderTimeNameArray.size()]);
        Utils.buildSpinnerWithDialog(this, reminderTimeNames, "Select Reminder Time", this.reminderTime);
    }

    /**
     * Follows the same pattern as loadFollowUpPersons: followupType values become the names and
     * followupTypeCode values the keys, taken from the followupTypes array.
     */
    public void loadFollowUpTypes() {
        if (Utils.isInternetConnected(this)) {
            List<NameValuePair> params = Utils.getDefaultParams();
            ApiCallback callback = new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String body) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int statusCode = Integer.parseInt(jsonObject.getString("statusCode"));
                        if (statusCode == 1) {
                            followupTypeNameArray = new ArrayList<String>();
                            followupTypeKeyArray = new ArrayList<String>();

                            if (jsonObject.getJSONArray("followupTypes") != null) {

                                JSONArray jsonArrayResults = jsonObject.getJSONArray("followupTypes");

                                for (int i = 0; i < jsonArrayResults.length(); i++) {
                                    JSONObject jsonArrayObject = jsonArrayResults
                                            .getJSONObject(i);
                                    followupTypeNameArray.add(jsonArrayObject
                                            .getString("followupType"));
                                    followupTypeKeyArray.add(jsonArrayObject
                                            .getString("followupTypeCode"));
                                }

                            }
                        } else {

                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            new ApiSender(this, callback, params).execute(Config.GetFollowupTypes, "GET");
        }
    }

    /**
     * Fills the deal-stage lists from the subStages array, using subStageName as the name and
     * subStageCode as the key. On success both lists are replaced.
     */
    public void loadDealStages() {
        if (Utils.isInternetConnected(this)) {
            List<NameValuePair> params = Utils.getDefaultParams();
            ApiCallback callback = new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String body) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int statusCode = Integer.parseInt(jsonObject.getString("statusCode"));
                        if (statusCode == 1) {
                            dealStageNameArray = new ArrayList<String>();
                            dealStageKeyArray = new ArrayList<String>();

                            if (jsonObject.getJSONArray("subStages") != null) {

                                JSONArray jsonArrayResults = jsonObject.getJSONArray("subStages");

                                for (int i = 0; i < jsonArrayResults.length(); i++) {
                                    JSONObject jsonArrayObject = jsonArrayResults
                                            .getJSONObject(i);
                                    dealStageNameArray.add(jsonArrayObject
                                            .getString("subStageName"));
                                    dealStageKeyArray.add(jsonArrayObject
                                            .getString("subStageCode"));
                                }

                            }
                        } else {

                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            new ApiSender(this, callback, params).execute(Config.GetDealStages, "GET");
        }
    }

    /**
     * Fills the reminder lists from the reminderTimes array, using reminderTime as the name and
     * reminderTimeCode as the key. Offline or on a non-1 status, the previous lists remain.
     */
    public void loadReminderTimes() {
        if (Utils.isInternetConnected(this)) {
            List<NameValuePair> params = Utils.getDefaultParams();
            ApiCallback callback = new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String body) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        int statusCode = Integer.parseInt(jsonObject.getString("statusCode"));
                        if (statusCode == 1) {
                            reminderTimeNameArray = new ArrayList<String>();
                            reminderTimeKeyArray = new ArrayList<String>();

                            if (jsonObject.getJSONArray("reminderTimes") != null) {

                                JSONArray jsonArrayResults = jsonObject.getJSONArray("reminderTimes");

                                for (int i = 0; i < jsonArrayResults.length(); i++) {
                                    JSONObject jsonArrayObject = jsonArrayResults
                                            .getJSONObject(i);
                                    reminderTimeNameArray.add(jsonArrayObject
                                            .getString("reminderTime"));
                                    reminderTimeKeyArray.add(jsonArrayObject
                                            .getString("reminderTimeCode"));
                                }

                            }
                        } else {

                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            new ApiSender(this, callback, params).execute(Config.GetReminderTimes, "GET");
        }
    }

    /**
     * Parses the same customerInfo extra as loadData, this time into userInfo. Without the extra,
     * userInfo stays null. A parse failure is only printed and also leaves it null.
     */
    public void checkForCustomerInfo() {
        try {
            Bundle bundle = this.getIntent().getExtras();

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

    /**
     * Uses the layout's header as the action bar, hides its head image and turns on the up arrow,
     * which onOptionsItemSelected handles by finishing the activity.
     */
    public void enableToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.header);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Schedule Next Followup");
        ImageView imageView = (ImageView) findViewById(R.id.head_image);
        imageView.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.back_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen without saving anything.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.status:
                buildStatusSpinner();
                break;
            case R.id.followup_person:
                buildFollowUpPersons();
                break;
            case R.id.type_of_followup:
                buildFollowUpTypes();
                break;
            case R.id.reason:
                buildReasonSpinner();
                break;
            case R.id.deal_stage:
                buildDealStages();
                break;
            case R.id.reminder_time:
                buildReminderTimes();
                break;
            case R.id.followup_date:
                // The date dialog is created fresh on each tap and opens at currentDate, so it
                // shows the last date picked.
                DatePickerDialog dialog = new DatePickerDialog(NotesActivity.this,
                        followupDateCallback,
                        currentDate.get(Calendar.YEAR),
                        currentDate.get(Calendar.MONTH),
                        currentDate.get(Calendar.DAY_OF_MONTH));
                // Sets the earliest selectable moment just before now, so today can still be
                // chosen while earlier days are blocked.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dialog.show();
                break;

            case R.id.followup_time:
                followupTimeDialog.show();
                break;

            case R.id.btn_submit:
                // Sends nothing when validation fails; validate has already shown the reason as a
                // toast.
                if (validate()) {
                    updateFollowUpNotes();
                }
                break;
        }
    }

    /**
     * Builds the alarm time from currentDate plus the picked hour and minute. It uses the notes
     * text as the message, or "Reminder to contact." when notes are empty. A notification is
     * created only when the status is OPEN.
     */
    public void setRemainder() {
        Calendar cal = Utils.buildTimeStampWithCalendar(currentDate, notifyHour, notifyMinute);

        String not;
        if (notes.getText().toString().length() > 0) {
            not = notes.getText().toString();
        } else {
            not = "Reminder to contact.";
        }


        if (this.status.getText().toString().trim().equalsIgnoreCase("OPEN")) {
            Utils.createNotification(NotesActivity.this, cal, "MeldeRix", not);
        }
    }

    /**
     * Whitespace-only text counts as empty. An OPEN status needs a date and a time. Any other
     * status, including an empty one, falls to the else branch, where the notes are checked first,
     * so an empty status with bad notes reports the notes problem before the status one.
     */
    public boolean validate() {
        if (this.status.getText().toString().trim().equalsIgnoreCase("OPEN")) {
            if (followupDate.getText().toString().trim().length() == 0) {
                Utils.showToast(this, "Please choose the Followup Date");
                return false;
            }

            if (followupTime.getText().toString().trim().length() == 0) {
                Utils.showToast(this, "Please choose the Followup Time");
                return false;
            }

            if (status.getText().toString().trim().length() == 0) {
                Utils.showToast(this, "Please choose the status");
                return false;
            }

            return true;
        } else {

            // Notes rules come from Utils.validate with the field label "Notes" and
            // Utils.maxLength as the upper bound. Failing returns false before the status check
            // runs.
            if (!Utils.validate(notes, "Notes", false, 4, Utils.maxLength)) {
                return false;
            }

            if (this.status.getText().toString().trim().length() == 0) {
                Utils.showToast(this, "Please choose the status");
                return false;
            }
            return true;
        }
    }

    /**
     * Builds one request from userInfo and the form text. A missing customerID, followupID or
     * visitID in userInfo throws JSONException, which is caught and printed, and nothing is sent.
     */
    public void updateFollowUpNotes() {
        try {
            List<NameValuePair> params = Utils.getDefaultParams();


            params.add(new BasicNameValuePair("customerID", userInfo.get("customerID").toString()));
            params.add(new BasicNameValuePair("followupID", userInfo.get("followupID").toString()));
            params.add(new BasicNameValuePair("visitID", userInfo.get("visitID").toString()));
            params.add(new BasicNameValuePair("notes", notes.getText().toString().trim()));

            params.add(new BasicNameValuePair("Status", this.status.getText().toString()));
            // subStatusOfDeal is added here as empty. For OPEN it is added again below with the
            // selected stage key, so the request then carries two pairs with that name.
            params.add(new BasicNameValuePair("subStatusOfDeal", ""));
            params.add(new BasicNameValuePair("followUpDate", this.followupDate.getText().toString()));
            params.add(new BasicNameValuePair("followUpTime", this.followupTime.getText().toString()));
            params.add(new BasicNameValuePair("reasonForLosing", this.reason.getText().toString()));


            // A blank amount is sent as "0"; otherwise the raw text goes out untrimmed.
            if (this.dealAmount.getText().toString().trim().length() == 0) {
                params.add(new BasicNameValuePair("dealAmount", "0"));
            } else {
                params.add(new BasicNameValuePair("dealAmount", this.dealAmount.getText().toString()));
            }


            // Only an OPEN status sends the keys looked up from the picker texts, and each is ""
            // when its text matches no loaded name. Other statuses send an empty followUpPerson
            // and none of the other three keys.
            if (this.status.getText().toString().trim().equalsIgnoreCase("OPEN")) {
                params.add(new BasicNameValuePair("followUpPerson", getSelectedPersonKey()));
                params.add(new BasicNameValuePair("typeOfFollowup", getSelectedTypeOfFollowupKey()));
                params.add(new BasicNameValuePair("subStatusOfDeal", getSelectedDealStageKey()));
                params.add(new BasicNameValuePair("reminderBefore", getSelectedRemindBeforeKey()));
            } else {
                params.add(new BasicNameValuePair("followUpPerson", ""));
            }

            System.out.println("KEY : " + this.getSelectedPersonKey());
            // Offline, the request is skipped and this method shows no message.
            if (Utils.isInternetConnected(this)) {
                ApiCallback callback = new ApiCallback() {
                    @Override
                    public void responseCallback(Context context, Activity activity,
                                                 String body) {

                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int statusCode = Integer.parseInt(jsonObject
                                    .getString("statusCode"));
                            // On success the reminder is set before finish, while the form fields
                            // are still readable. Any other statusCode shows the server's
                            // statusMessage and keeps the form open for another try.
                            if (statusCode == 1) {
                                setRemainder();
                                Utils.showToast(context, "Successfully updated");
                                finish();
                            } else {
                                Utils.showToast(context,
                                        jsonObject.getString("statusMessage"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                };
                // The form goes out in a request tagged "GET", the same as the lookup loads.
                new ApiSender(this, callback, params).execute(Config.UpdateFollowUp, "GET");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the person names in order and matches the field text after trimming both sides and
     * ignoring case, so " sales team " matches "Sales Team". The first match wins, so duplicate
     * names map to the earlier key. No match or an empty list returns "".
     */
    public String getSelectedPersonKey() {
        String value = "";
        for (int i = 0; i < personsNameArray.size(); i++) {
            System.out.println(personsNameArray.get(i).trim() + " == " + this.followupPerson.getText().toString().trim() + " status : " + personsNameArray.get(i).toString().trim().equalsIgnoreCase(this.followupPerson.getText().toString().trim()));
            if (personsNameArray.get(i).trim().equalsIgnoreCase(this.followupPerson.getText().toString().trim())) {
                value = personsKeyArray.get(i);
                System.out.println("MATCHED : " + personsNameArray.get(i) + " == " + this.followupPerson.getText().toString().trim());
                break;
            }
        }
        Log.e("NotesTrace2", value);
        return value;
    }

    /**
     * Maps the followup type text to its code with the same first-match, trimmed, case-insensitive
     * scan, and returns "" when nothing matches.
     */
    public String getSelectedTypeOfFollowupKey() {
        String value = "";
        for (int i = 0; i < followupTypeNameArray.size(); i++) {
            System.out.println(followupTypeNameArray.get(i).trim() + " == " + this.followupType.getText().toString().trim() + " status : " + followupTypeNameArray.get(i).toString().trim().equalsIgnoreCase(this.followupType.getText().toString().trim()));
            if (followupTypeNameArray.get(i).trim().equalsIgnoreCase(this.followupType.getText().toString().trim())) {
                value = followupTypeKeyArray.get(i);
                System.out.println("MATCHED : " + followupTypeNameArray.get(i) + " == " + this.followupType.getText().toString().trim());
                Log.e("NotesTrace1", value);
                break;
            }
        }
        return value;
    }

    /**
     * Maps the deal stage text to its subStageCode by index in the paired lists, and returns ""
     * when the stages never loaded or the text is blank.
     */
    public String getSelectedDealStageKey() {
        String value = "";
        for (int i = 0; i < dealStageNameArray.size(); i++) {
            System.out.println(dealStageNameArray.get(i).trim() + " == " + this.dealStage.getText().toString().trim() + " dealStage : " + dealStageNameArray.get(i).toString().trim().equalsIgnoreCase(this.dealStage.getText().toString().trim()));
            if (dealStageNameArray.get(i).trim().equalsIgnoreCase(this.dealStage.getText().toString().trim())) {
                value = dealStageKeyArray.get(i);
                System.out.println("MATCHED : " + dealStageNameArray.get(i) + " == " + this.dealStage.getText().toString().trim());
                Log.e("NotesTrace4", value);
                break;
            }
        }
        return value;
    }

    /**
     * Maps the reminder text to its reminderTimeCode. An unloaded list or an unmatched text sends
     * an empty reminderBefore.
     */
    public String getSelectedRemindBeforeKey() {
        String value = "";
        for (int i = 0; i < reminderTimeNameArray.size(); i++) {
            System.out.println(reminderTimeNameArray.get(i).trim() + " == " + this.reminderTime.getText().toString().trim() + " reminderTime : " + reminderTimeNameArray.get(i).toString().trim().equalsIgnoreCase(this.reminderTime.getText().toString().trim()));
            if (reminderTimeNameArray.get(i).trim().equalsIgnoreCase(this.reminderTime.getText().toString().trim())) {
                value = reminderTimeKeyArray.get(i);
                System.out.println("MATCHED : " + reminderTimeNameArray.get(i) + " == " + this.reminderTime.getText().toString().trim());
                Log.e("NotesTrace3", value);
                break;
            }
        }
        return value;
    }

}
