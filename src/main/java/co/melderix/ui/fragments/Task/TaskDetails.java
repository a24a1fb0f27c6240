/*
 * Shows one task, chosen by the "taskID" intent extra, and lets the user act on it.
 * getAllInformation is the hub. It fetches the task and its note history, fills the views, and
 * re-attaches every click listener, because those listeners close over the task JSON parsed from
 * that response. It runs from onCreate, again from every onResume, and again after each edit
 * request answers. Edits to the description, assignee and target date go through Retrofit behind
 * the shared pDialog spinner. Reads, note posting, completion and deletion go through ApiSender
 * with GET. The follow-up persons list is loaded separately into two parallel collections that the
 * re-assign chooser indexes together.
 */
package co.melderix.ui.fragments.Task;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.adapters.TaskNotesAdapter;
import co.melderix.interpace.AddNotesListener;
import co.melderix.models.NoteModel;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiClient;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.AddTaskNotesActivity;
import co.melderix.utils.Config;
import co.melderix.utils.Email;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;
import co.melderix.utils.ValidatePhoneNumber;
import co.melderix.utils.Whatsapp;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.aviran.cookiebar2.CookieBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class TaskDetails extends AppCompatActivity {

    /**
     * Identifies the task in every request this screen makes; copied from the intent once in
     * onCreate.
     */
    private String taskID;
    private int notifyMinute;
    private int notifyHour;
    TextView taskDescription,taskCompleteBy,taskAssignedTo,taskCreatedBy,taskCreatedOn,completeByTextView,taskPrioritytv,taskStatustv;
    TextView leadName,leadPhone,leadEmail;
    LinearLayout lead_details;
    MaterialCardView lead_details_cv;
    LinearLayout lead_phone_ll,lead_whatsapp_ll,lead_email_ll,lead_message_ll;
    TextView taskPriorityUrgent,taskPriorityHigh,taskPriorityNormal,taskPriorityLow;
    FloatingActionButton phone_button,sms_button,email_button,whatsapp_button;

    TextView addNotesButton,setToCompleteButton,taskDeleteButton;

    /**
     * Raw "followupPersons" array from the last successful load; its indices line up with
     * personsNameArray, so a chooser position maps back to the matching entry here.
     */
    JSONArray personList;
    /**
     * Shared spinner for the Retrofit edit requests; setProgressDialog replaces it on each use,
     * and whichever callback answers dismisses the instance it currently points at.
     */
    ProgressDialog pDialog;

    /**
     * Bound only when the target-date dialog opens; the date and time callbacks write into them,
     * so they must be set before either picker is shown.
     */
    EditText newTargetDate,targetCompletionTime;

    /**
     * Reset to the current time each time the target-date dialog opens; the date picker starts
     * from it and followupDateCallback overwrites its year, month and day.
     */
    Calendar currentDate;

    String rawTaskDescription;
    ImageView edit_description;
    /**
     * Compared case-insensitively with "COMPLETED" to decide whether the edit controls are shown.
     */
    String taskStatus;
    TextView edit_assignedto,edit_completeby;
    String[] persons;
    /**
     * Stays null until loadFollowUpPersons gets a statusCode of 1. The re-assign chooser treats
     * null as "not loaded yet" and triggers another load.
     */
    ArrayList<String> personsNameArray;

    public Boolean stateChanged = false;
    /**
     * Holds the "followUpPerson" value of the last chooser pick and is sent as "reAssignedTo". It
     * is a field, so it keeps its value between openings of the re-assign dialog.
     */
    String reAssignedUser = "";

    Boolean isCompletedTask;

    private String screenName;
    private RecyclerView rvNotes;
    /**
     * Backing list for notesAdapter; getNotes clears and refills this same instance, so the
     * adapter must be built on it.
     */
    private List<NoteModel> notes;
    private LinearLayoutManager layoutManager;
    private TaskNotesAdapter notesAdapter;

    DatePickerDialog dateDialog;

    private boolean dataChanged = false;
    /**
     * From the "otherTasks" extra, default false; hides the complete and delete buttons, although
     * the creator check later makes the final decision on the delete button.
     */
    Boolean isOthersTasks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The layout must be set before initializeAll, because every findViewById below returns
        // null without it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_details_notes);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only the "taskID" extra identifies the task; if it is absent, taskID is null and is
        // still sent as a parameter.
        taskID = getIntent().getStringExtra("taskID");
        isCompletedTask = getIntent().getBooleanExtra("completedTask",false);
        isOthersTasks = getIntent().getBooleanExtra("otherTasks",false);

        // View lookup has to come first: getAllInformation uses rvNotes synchronously, and its
        // callbacks write to the other view fields.
        initializeAll();
        getAllInformation();
        // Starts loading the re-assign candidates early, so the list is usually ready before the
        // user opens the chooser.
        loadFollowUpPersons();



    }

    /**
     * Offline, it only shows a cookie bar and leaves the views and listeners as they were. Online,
     * it sends the details request and then rebuilds the notes list and adapter right away,
     * without waiting for the details to arrive. On first start the activity lifecycle calls
     * onResume just after onCreate, so this runs twice in a row.
     */
    public void getAllInformation(){

        if(Utils.isInternetConnected(this)) {
            List<NameValuePair> taskDetailsValuePairs = Utils.getDefaultParams();

            taskDetailsValuePairs.add(new BasicNameValuePair("taskID", taskID));

            ApiSender taskDetailsTask = new ApiSender(this, new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String body) {

                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // statusCode arrives as a string and is parsed to an int; only 1 counts as
                        // success, and any other value shows the numbered error toast.
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            // Every listener attached below captures this object, so phone, email
                            // and country code are read from the latest response until the next
                            // reload replaces the listeners.
                            JSONObject taskDetails = jsonObject.getJSONObject("taskDetails");

                            // Setting details from API calls
                            rawTaskDescription = taskDetails.getString("description");
                            taskStatus = taskDetails.getString("status");
                            // The description can contain HTML, so it is rendered here. The raw
                            // text is kept in rawTaskDescription for editing.
                            taskDescription.setText(Html.fromHtml(taskDetails.getString("description")));
                            taskAssignedTo.setText(taskDetails.getString("assignedTo"));
                            taskCreatedBy.setText(taskDetails.getString("createdBy"));
                            taskCreatedOn.setText(taskDetails.getString("dateTimeOfCreation"));

                            // A completed task hides the description, assignee and date edit
                            // controls and the complete button. The date row is relabelled and
                            // shows "completedOn" instead of "dueDateTime". Because the match
                            // ignores case, "completed" and "Completed" both take this branch.
                            if(taskStatus.equalsIgnoreCase("COMPLETED")){
                                edit_completeby.setVisibility(View.GONE);
                                edit_assignedto.setVisibility(View.GONE);
                                edit_description.setVisibility(View.GONE);
                                setToCompleteButton.setVisibility(View.GONE);
                                completeByTextView.setText("Completd On");
                                taskCompleteBy.setText(taskDetails.getString("completedOn"));
                            } else {
                                taskCompleteBy.setText(taskDetails.getString("dueDateTime"));
                            }
                            // Tasks opened from another user's list lose the complete and delete
                            // buttons here.
                            if (isOthersTasks){
                                taskDeleteButton.setVisibility(View.GONE);
                                setToCompleteButton.setVisibility(View.GONE);
                            }

                            // Runs after the block above, so it alone decides whether the delete
                            // button shows. Both names are lowercased and trimmed, so " Ops1 "
                            // from the server matches a session username of "ops1".
                            if (taskDetails.getString("createdBy").toLowerCase().trim().equalsIgnoreCase(SessionManager.getFromSession("username").toLowerCase().trim())){
                                taskDeleteButton.setVisibility(View.VISIBLE);
                            } else {
                                taskDeleteButton.setVisibility(View.GONE);
                            }

                            // With a customer name, the lead card is filled with name, phone and
                            // email; otherwise the whole card is hidden. A missing key makes
                            // getString throw, which ends up in the outer catch with the generic
                            // error toast.
                            if(!"".equalsIgnoreCase(taskDetails.getString("customerName")) && taskDetails.getString("customerName") != null){
                                leadName.setText(taskDetails.getString("customerName"));
                                leadPhone.setText(taskDetails.getString("customerPhone"));
                                leadEmail.setText(taskDetails.getString("customerEmail"));
                            } else {
                                lead_details_cv.setVisibility(View.GONE);
                            }

                            // Priority Switch
                            String taskPriority = taskDetails.getString("priority");
                            // At most one of the four labels is made visible. Matching ignores
                            // case, and a priority that matches none of them shows no label.
                            if("Urgent".equalsIgnoreCase(taskPriority)){
                                taskPriorityUrgent.setVisibility(View.VISIBLE);
                            }
                            else if ("HIGH".equalsIgnoreCase(taskPriority)){
                                taskPriorityHigh.setVisibility(View.VISIBLE);
                            }
                            else if("NORMAL".equalsIgnoreCase(taskPriority)){
                                taskPriorityNormal.setVisibility(View.VISIBLE);
                            }
                            else if("LOW".equalsIgnoreCase(taskPriority)){
                                taskPriorityLow.setVisibility(View.VISIBLE);
                            }



                            // Phone intent
                            phone_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    try {
                                        // An empty phone string gets the toast and no dialer;
                                        // otherwise the country code and number are passed on to
                                        // callPhone.
                                        if(taskDetails.getString("customerPhone") != null && "".equalsIgnoreCase(taskDetails.getString("customerPhone")) == false) {
                                            callPhone(taskDetails.getString("customerPhone"),taskDetails.getString("countryCode1"));
                                        } else {
                                            Toast.makeText(context, "Sorry, No phone number found", Toast.LENGTH_SHORT).show();
                                        }


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }



                                }
                            });

                            // sms button
                            sms_button.setOnClickListener(v -> {

                                try {
                                    if(taskDetails.getString("customerPhone") != null && "".equalsIgnoreCase(taskDetails.getString("customerPhone")) == false) {
                                        sendSMSMessage(taskDetails.getString("customerPhone"),taskDetails.getString("countryCode1"));
                                    } else {
                                        Toast.makeText(context, "Sorry, No phone number found", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }



                            });

                            // Same empty-phone guard; sendWhatsappMessage can still fill in a
                            // blank country code from the SIM.
                            whatsapp_button.setOnClickListener(v -> {

                                try {
                                    if(taskDetails.getString("customerPhone") != null && "".equalsIgnoreCase(taskDetails.getString("customerPhone")) == false) {
                                        sendWhatsappMessage(taskDetails.getString("customerPhone"),taskDetails.getString("countryCode1"));
                                    } else {
                                        Toast.makeText(context, "Sorry, No phone number found", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }



                            });

                            // email intent
                            email_button.setOnClickListener(v -> {

                                try {
                                    if(taskDetails.getString("customerEmail") != null && "".equalsIgnoreCase(taskDetails.getString("customerEmail")) == false) {
                                        new Email().send(context,taskDetails.getString("customerEmail"),"Hello there !!","");
                                    } else {
                                        Toast.makeText(context, "Sorry, No Email-ID found", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }



                            });

                            // The dialog is shown before getButton and findViewById are used,
                            // because an AlertDialog creates its buttons and inflated view only on
                            // show.
                            edit_description.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The positive button gets a null listener here and a real one
                                    // below. That keeps the dialog open when validation fails,
                                    // since only builder listeners trigger the automatic dismiss.
                                    AlertDialog dialog = (new AlertDialog.Builder(TaskDetails.this))
                                            .setTitle("Edit Task Description")
                                            .setView(R.layout.edit_task_description)
                                            .setPositiveButton("Ok",null)
                                            .setNegativeButton("Cancel",null)
                                            .show();




                                    Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                                    EditText etBody = dialog.findViewById(R.id.et_body);

                                    // Pre-fills the editor with the unrendered text, so any HTML
                                    // markup survives the round trip.
                                    etBody.setText(rawTaskDescription);

                                    okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            String description = etBody.getText().toString();

                                            // Only a fully empty string is rejected;
                                            // whitespace-only text passes and is sent. On
                                            // rejection the dialog stays open.
                                            if(description.isEmpty()){
                                                Toast.makeText(context, "Please enter valid Description", Toast.LENGTH_SHORT).show();
                                            } else {

                                                // The progress dialog is shown only after the
                                                // connectivity check, so a callback always runs
                                                // to dismiss it.
                                                if(Utils.isInternetConnected(context)) {
                                                    setProgressDialog();
                                                    // Default params plus taskID and the new text under
                                                    // "notes"; the Retrofit method takes a Map, so the
                                                    // pairs are copied over, and a later pair with the
                                                    // same name overwrites an earlier one.
                                                    List<NameValuePair> notesValuePaires = Utils.getDefaultParams();
                                                    notesValuePaires.add(new BasicNameValuePair("taskID", taskID));
                                                    notesValuePaires.add(new BasicNameValuePair("notes", description));

                                                    Map<String, String> map = new HashMap<String, String>();
                                                    for (NameValuePair raw : notesValuePaires) {
                                                        map.put(raw.getName(), raw.getValue());
                                                    }

                                                    // onResponse runs for any HTTP reply, error statuses
                                                    // included, and the body is not inspected, so the
                                                    // screen simply reloads. onFailure covers transport
                                                    // errors and shows the generic error.
                                                    ApiClient.getRetrofitClient(context).editTaskDescription(map).enqueue(new Callback<HashMap<String, Object>>() {
                                                        @Override
                                                        public void onResponse(Call<HashMap<String, Object>> call, retrofit2.Response<HashMap<String, Object>> response) {

                                                            // Dismiss Progress Dialog
                                                            pDialog.dismiss();
                                                            dialog.dismiss();

                                                            // Update views
                                                            getAllInformation();


                                                        }

                                                        @Override
                                                        public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {

                                                            pDialog.dismiss();
                                                            dialog.dismiss();

                                                            Toast.makeText(context, getString(R.string.error), Toast.LENGTH_SHORT).show();


                                                        }
                                                    });
                                                }


                                            }




                                        }
                                    });

                                    dialog.show();



                                }
                            });

                            //  Edit assigned to
                            edit_assignedto.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    AlertDialog dialog = (new AlertDialog.Builder(TaskDetails.this))
                                            .setTitle("Re-assign this Task")
                                            .setView(R.layout.edit_task_assignedto)
                                            .setPositiveButton("Ok",null)
                                            .setNegativeButton("Cancel",null)
                                            .show();

                                    Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                                    EditText etBody = dialog.findViewById(R.id.et_assigned_to);
                                    etBody.setFocusable(false);
                                    etBody.setClickable(true);

                                    // Optional note typed with the re-assignment; it goes to the
                                    // reassign call and, if not blank, is also posted as a
                                    // separate task note.
                                    EditText taskNotesReassign = dialog.findViewById(R.id.task_notes_reassign);

                                    etBody.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {


                                                // Null means the follow-up list has not loaded, or
                                                // its last load failed. The user sees an error, a
                                                // new load starts, and the field must be tapped
                                                // again once it finishes.
                                                if (personsNameArray == null) {
                                                    Toast.makeText(context, getString(R.string.error), Toast.LENGTH_SHORT).show();
                                                    loadFollowUpPersons();
                                                    return;
                                                }
                                                // Rebuilt from personsNameArray on each tap, so the
                                                // chooser reflects the latest successful load.
                                                persons = new String[personsNameArray.size()];
                                                persons = personsNameArray.toArray(persons);
                                                // Create List Dialog
                                                AlertDialog.Builder selectPersonList = new AlertDialog.Builder(TaskDetails.this);
                                                selectPersonList.setTitle("Choose a person to Re-Assign");
                                                // The clicked position indexes personList, which
                                                // matches because both came from the same array in
                                                // the same order. The stored and displayed value is
                                                // the entry's "followUpPerson", not the
                                                // "userDisplayName" shown in the list.
                                                selectPersonList.setItems(persons, (dialogInterface, i) -> {



                                                    try {
                                                        reAssignedUser = personList.getJSONObject(i).getString("followUpPerson");
                                                        etBody.setText(reAssignedUser);
                                                        dialogInterface.dismiss();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }


                                                });
                                                selectPersonList.setNegativeButton("Cancel", (dialogInterface, i) -> {
                                                    dialogInterface.dismiss();
                                                });

                                                AlertDialog alert = selectPersonList.create();
                                                ListView listView = alert.getListView();
                                                // Grey one-pixel dividers between chooser rows.
                                                listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
                                                listView.setDividerHeight(1); // set height
                                                alert.show();



                                        }
                                    });



                                    okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            String taskNotes = taskNotesReassign.getText().toString();

                                            System.out.println("*****New User -> "+reAssignedUser);

                                            // Nothing is sent until a person has been picked at
                                            // least once; otherwise a toast appears and the dialog
                                            // stays open.
                                            if(!reAssignedUser.isEmpty() && reAssignedUser != null){
                                                if(Utils.isInternetConnected(context)) {
                                                    setProgressDialog();
                                                    List<NameValuePair> assignedToValuePair = Utils.getDefaultParams();
                                                    assignedToValuePair.add(new BasicNameValuePair("taskID", taskID));
                                                    assignedToValuePair.add(new BasicNameValuePair("notes", taskNotes));
                                                    assignedToValuePair.add(new BasicNameValuePair("reAssignedTo",reAssignedUser));

                                                    Map<String, String> map = new HashMap<String, String>();
                                                    for (NameValuePair raw : assignedToValuePair) {
                                                        map.put(raw.getName(), raw.getValue());
                                                    }

                                                    // Takes the same map shape as the other edits, with
                                                    // the picked user under "reAssignedTo" and the typed
                                                    // text under "notes".
                                                    ApiClient.getRetrofitClient(context).reassignTask(map).enqueue(new Callback<HashMap<String, Object>>() {
                                                        @Override
                                                        public void onResponse(Call<HashMap<String, Object>> call, retrofit2.Response<HashMap<String, Object>> response) {

                                                            // Dismiss Progress Dialog
                                                            pDialog.dismiss();
                                                            dialog.dismiss();
                                                            HashMap<String, Object> body = response.body();
                                                            // This is the only Retrofit edit here whose body is
                                                            // checked: a missing body, or a statusCode that is
                                                            // not the string "1", shows the error toast. The
                                                            // reload runs either way.
                                                            if (body == null || !"1".equals(body.get("statusCode"))) {
                                                                Toast.makeText(context, getString(R.string.error), Toast.LENGTH_SHORT).show();
                                                            }

                                                            // Update views
                                                            getAllInformation();


                                                        }

                                                        @Override
                                                        public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {

                                                            pDialog.dismiss();
                                                            dialog.dismiss();

                                                            Toast.makeText(context, getString(R.string.error), Toast.LENGTH_SHORT).show();


                                                        }
                                                    });

                                                    // With a non-blank note, a second request is sent at
                                                    // the same time as the reassign call, and the two
                                                    // may finish in either order. If the note request
                                                    // succeeds, the activity finishes. Without a note,
                                                    // the screen stays and reloads.
                                                    if(taskNotes.trim().length() > 0){
                                                        // Task Notes
                                                        List<NameValuePair> noteParams = Utils.getDefaultParams();
                                                        noteParams.add(new BasicNameValuePair("notes", taskNotes.trim()));
                                                        // The note request also carries a fixed screenName
                                                        // of "Task Details", along with the trimmed text and
                                                        // taskID.
                                                        noteParams.add(new BasicNameValuePair("screenName","Task Details"));
                                                        noteParams.add(new BasicNameValuePair("taskID",taskID));

                                                        ApiSender apiSender = new ApiSender(context, new ApiCallback() {
                                                            @Override
                                                            public void responseCallback(Context context, Activity act, String body) {
                                                                try {
                                                                    JSONObject jsonObject = new JSONObject(body);

                                                                    if(Integer.parseInt(jsonObject.getString("statusCode"))==1) {
                                                                        finish();

                                                                    } else {

                                                                        Utils.showToast(context,jsonObject.getString("statusMessage"));

                                                                    }






                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }, noteParams);

                                                        apiSender.execute(Config.addTasksNotesAPI, "GET");



                                                    }

                                                }


                                            } else {
                                                Toast.makeText(context, "Please select a user to assign this task", Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });

                                    dialog.show();



                                }
                            });

                            // Edit complete by
                            edit_completeby.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    AlertDialog dialog = (new AlertDialog.Builder(TaskDetails.this))
                                            .setTitle("Change Target Completion Date")
                                            .setView(R.layout.edit_task_completion_date)
                                            .setPositiveButton("Ok",null)
                                            .setNegativeButton("Cancel",null)
                                            .show();

                                    Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                    Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                                    newTargetDate = dialog.findViewById(R.id.edit_task_completion_date_1);
                                    targetCompletionTime = dialog.findViewById(R.id.edit_task_completion_time);

                                    // Each opening starts from the current moment, so the date
                                    // picker opens on today rather than on the previous pick.
                                    currentDate = Calendar.getInstance();

                                    newTargetDate.setFocusable(false);
                                    newTargetDate.setClickable(true);

                                    targetCompletionTime.setFocusable(false);
                                    targetCompletionTime.setClickable(true);

                                    targetCompletionTime.setOnClickListener(v1 -> {

                                        // The suggested time is now plus 30 minutes; at 14:45 the
                                        // picker opens at 15:15, and at 23:50 it rolls over to
                                        // 00:20.
                                        final Calendar cldr = Calendar.getInstance();
                                        cldr.add(Calendar.MINUTE, 30);
                                        int hour = cldr.get(Calendar.HOUR_OF_DAY);
                                        int minutes = cldr.get(Calendar.MINUTE);

                                        // time picker dialog
                                        TimePickerDialog picker = new TimePickerDialog(context,
                                                (tp, sHour, sMinute) -> {
                                                    // Converts the 24-hour pick to 12-hour text. 15:07
                                                    // becomes "03:07 PM", 12:05 stays "12:05 PM", and
                                                    // 00:15 keeps hour 0 and shows "00:15 AM".
                                                    String am_pm = "AM";
                                                    // sometimes hour greater than 12
                                                    if (sHour >= 12) {
                                                        am_pm = "PM";
                                                        sHour = sHour == 12 ? sHour : sHour - 12;
                                                    }

                                                    // Hours and minutes are zero-padded to two digits,
                                                    // so 9:5 is written "09:05".
                                                    String hours = sHour < 10 ? "0" + sHour : sHour + "";
                                                    String minute = sMinute < 10 ? "0" + sMinute : sMinute + "";
                                                    targetCompletionTime.setText(
                                                            hours + ":" + minute + " " + am_pm);
                                                    dataChanged = true;
                                                }, hour, minutes, false);
                                        picker.show();
                                    });




                                    // Dates before today are blocked by setting the minimum to now
                                    // minus one second, which keeps today itself selectable.
                                    newTargetDate.setOnClickListener(v1 -> {
                                        DatePickerDialog datePicker = new DatePickerDialog(context,
                                                followupDateCallback, currentDate
                                                .get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
                                                currentDate.get(Calendar.DAY_OF_MONTH));
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                            datePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                                        }
                                        datePicker.show();
                                    });


                                    okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            String targetDate = newTargetDate.getText().toString();
                                            String targetTime = targetCompletionTime.getText().toString();

                                            // Both fields are checked in order, the date first;
                                            // the first empty one gets a warning toast and the
                                            // dialog stays open.
                                            if(targetDate.isEmpty() || targetDate == null) {
                                                Toasty.warning(context,"Please select new Target Date",Toast.LENGTH_SHORT).show();
                                            } else {
                                                if(targetTime.isEmpty() || targetTime == null) {
                                                    Toasty.warning(context,"Please select the time",Toast.LENGTH_SHORT).show();
                                                } else {
                                                    if(Utils.isInternetConnected(context)) {
                                                        setProgressDialog();
                                                        List<NameValuePair> dueDateValuePairs = Utils.getDefaultParams();
                                                        dueDateValuePairs.add(new BasicNameValuePair("taskID", taskID));
                                                        // The date is sent in the yyyy-MM-dd text set by
                                                        // followupDateCallback, and the time in the "hh:mm
                                                        // AM/PM" text set above.
                                                        dueDateValuePairs.add(new BasicNameValuePair("targetDate", targetDate));
                                                        dueDateValuePairs.add(new BasicNameValuePair("targetTime", targetTime));

                                                        Map<String, String> map = new HashMap<String, String>();
                                                        for (NameValuePair raw : dueDateValuePairs) {
                                                            map.put(raw.getName(), raw.getValue());
                                                        }

                                                        // As with the description edit, every HTTP reply
                                                        // dismisses both dialogs and reloads without
                                                        // checking the body; a transport failure shows the
                                                        // generic error.
                                                        ApiClient.getRetrofitClient(context).updateTaskTargetDate(map).enqueue(new Callback<HashMap<String, Object>>() {
                                                            @Override
                                                            public void onResponse(Call<HashMap<String, Object>> call, retrofit2.Response<HashMap<String, Object>> response) {

                                                                // Dismiss Progress Dialog
                                                                pDialog.dismiss();
                                                                dialog.dismiss();

                                                                // Update views
                                                                getAllInformation();


                                                            }

                                                            @Override
                                                            public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {

                                                                pDialog.dismiss();
                                                                dialog.dismiss();

                                                                Toast.makeText(context, getString(R.string.error), Toast.LENGTH_SHORT).show();


                                                            }
                                                        });
                                                    }
                                                }
                                            }

                                        }
                                    });


                                    dialog.show();



                                }
                            });

                            // new task notes button
                            addNotesButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                            // Opens the separate note screen for this task. When
                                            // the user comes back, onResume reloads the details
                                            // and notes.
                                            Intent intent2 = new Intent(TaskDetails.this, AddTaskNotesActivity.class);
                                            intent2.putExtra("taskID",taskID);
                                            startActivity(intent2);
                                        }

                            });


                            // Completion goes through a confirmation dialog; on success that flow
                            // closes this screen.
                            setToCompleteButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showCompleteAlert(taskID);
                                }
                            });

                            // Deletion is also confirmed first. This button is visible only when
                            // the creator check above passed.
                            taskDeleteButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDeleteAlert(taskID);
                                }
                            });





                        } else {
                            //Display Error Message
                            Toasty.error(context, "Oops..Something went wrong.. Please try again..1", Toast.LENGTH_LONG).show();

                        }

                    } catch (JSONException e) {
                        Toasty.error(context, "Oops..Something went wrong.. Please try again", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }, taskDetailsValuePairs, true);

            taskDetailsTask.execute(Config.getTaskDetailsAPI, "GET");

            // Each reload builds a new empty list and adapter, so notes from the previous load
            // disappear until getNotes fills the new list.
            notes = new ArrayList<>();
            notesAdapter = new TaskNotesAdapter(notes,this,addNotesListener);
            layoutManager = new LinearLayoutManager(this);
            rvNotes.setLayoutManager(layoutManager);
            rvNotes.setAdapter(notesAdapter);
            getNotes();



        } else {
            // A bottom cookie bar with red background and white text, shown for five seconds;
            // nothing is requested and the existing views stay as they were.
            CookieBar.build(this)
                    .setTitle("You are offline!!")
                    .setMessage("Please check your internet connection!!")
                    .setCookiePosition(CookieBar.BOTTOM)
                    .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                    .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                    .setBackgroundColor(R.color.md_red_700)
                    .setMessageColor(R.color.md_white_1000)
                    .setDuration(5000)
                    .show();


        }
    }

    /**
     * Sends nothing when offline, and leaves the list unchanged when the statusCode is not 1.
     * Results go into the notes list current when the response arrives.
     */
    public void getNotes() {
        if( Utils.isInternetConnected(this)) {
            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("taskID", taskID));


            ApiSender getNotesTask = new ApiSender(this, new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity act, String body) {

                    try {

                        JSONObject jsonObject = new JSONObject(body);

                        if(Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            JSONArray notesArray = jsonObject.getJSONArray("taskHistory");
                            // An empty history skips the rebuild, leaving the list as
                            // getAllInformation left it, which is empty after a reload.
                            if(notesArray.length() > 0) {
                                if(notes != null) {
                                    notes.clear();
                                }

                                NoteModel noteHeader = new NoteModel();
                                noteHeader.setOldNote(true);
                                noteHeader.setCalledBy("Details");

                                for(int i=0;i<notesArray.length();i++){
                                    JSONObject tempObj = (JSONObject) notesArray.get(i);
                                    NoteModel note = new NoteModel();
                                    // Setting the values to the note model to pass it to adapter
                                    note.setNote(Utils.stripHtml(tempObj.getString("notes")));
                                    note.setDate(tempObj.getString("dateOfEntry"));
                                    note.setUpdateby(tempObj.getString("createdBy"));
                                    note.setOldNote(true);
                                    notes.add(note);


                                }

                                // One notify after the whole loop redraws the list once instead of
                                // once per note.
                                notesAdapter.notifyDataSetChanged();


                            }
                        }






                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, params, true);

            getNotesTask.execute(Config.getTasksNotesAPI, "GET");
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and lets the user place the call. An
     * empty phone string shows a ten-second amber cookie bar instead.
     */
    private void callPhone(String phone, String countryCode) {

        if ("".equalsIgnoreCase(phone) || phone == null) {
            CookieBar.build(this).setTitle("No Phone number found").setMessage("Phone number not found for this lead")
                    .setCookiePosition(CookieBar.BOTTOM)
                    .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                    .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                    .setBackgroundColor(R.color.md_amber_100).setMessageColor(R.color.md_black_1000)
                    .setDuration(10000).show();
            return;
        } else {

            // Code and number are joined with no separator; a code of "+1" and phone "5550100"
            // become "tel:+15550100".
            String inputWithCode = countryCode + phone;

            Uri number = Uri.parse("tel:" + inputWithCode);
            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
            startActivity(callIntent);
        }
    }

    /**
     * Builds an "smsto:" intent carrying the country code plus number and a "Hello" body.
     */
    private void sendSMSMessage(String phone, String countryCode) {

        String inputWithCode = countryCode + phone;
        if (inputWithCode != null) {

            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto: " + inputWithCode));
            smsIntent.putExtra("sms_body", "Hello");
            // Starting the intent only when some app can handle it avoids an
            // ActivityNotFoundException; otherwise a toast says no SMS app was found.
            if(smsIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(smsIntent);
            } else {
                Toast.makeText(this, "SMS App not found", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Binds every view field used by the loaders and listeners; it has to run after setContentView
     * and before getAllInformation.
     */
    private void initializeAll(){
        taskDescription = (TextView)findViewById(R.id.task_descriptionz);
        edit_description = (ImageView) findViewById(R.id.edit_task_description);
        taskCompleteBy = (TextView)findViewById(R.id.task_complete_by);
        edit_completeby = (TextView) findViewById(R.id.edit_task_completion_date);
        taskAssignedTo = (TextView)findViewById(R.id.task_assigned_to);
        edit_assignedto = (TextView) findViewById(R.id.edit_task_assigned_to);
        taskCreatedBy = (TextView)findViewById(R.id.task_created_by);
        taskCreatedOn = (TextView)findViewById(R.id.task_created_on);

        lead_details_cv = (MaterialCardView) findViewById(R.id.lead_exists_for_task_cv);
        leadName = (TextView) findViewById(R.id.lead_name);
        leadPhone = (TextView) findViewById(R.id.lead_phone);
        leadEmail = (TextView) findViewById(R.id.lead_email);

        taskPriorityUrgent = (TextView) findViewById(R.id.task_priority_urgent);
        taskPriorityHigh = (TextView) findViewById(R.id.task_priority_high);
        taskPriorityNormal = (TextView) findViewById(R.id.task_priority_normal);
        taskPriorityLow = (TextView) findViewById(R.id.task_priority_low);

        lead_phone_ll = (LinearLayout) findViewById(R.id.lead_phone_ll);
        lead_whatsapp_ll = (LinearLayout) findViewById(R.id.lead_whatsapp_ll);
        lead_email_ll = (LinearLayout) findViewById(R.id.lead_email_ll);
        lead_message_ll = (LinearLayout) findViewById(R.id.lead_message_ll);

        phone_button = (FloatingActionButton) findViewById(R.id.task_detail_lead_phone_fab);
        sms_button = (FloatingActionButton) findViewById(R.id.task_detail_lead_sms_fab);
        email_button = (FloatingActionButton) findViewById(R.id.task_detail_lead_mail_fab);
        whatsapp_button = (FloatingActionButton) findViewById(R.id.task_detail_lead_whatsapp_fab);
        addNotesButton = (TextView) findViewById(R.id.task_add_notes_button);
        setToCompleteButton = (TextView) findViewById(R.id.task_complete_button);
        taskDeleteButton = (TextView) findViewById(R.id.task_delete_button);

        completeByTextView = (TextView) findViewById(R.id.complete_by_textview);

        // Used synchronously in getAllInformation to attach the layout manager and adapter, so it
        // must be bound before the first reload.
        rvNotes = findViewById(R.id.rv_task_notes);


    }

    /**
     * Asks for confirmation. Only "Yes" sends the delete request; "No" just closes the dialog.
     */
    public void showDeleteAlert(String taskID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Config.AppName);
        builder.setMessage("Delete this Task. Are you sure?");
        builder.setPositiveButton("Yes", (dialogInterface, i) -> {

            setTaskToDeleted(taskID);

        });

        builder.setNegativeButton("No", (dialogInterface, i) -> {
            // do nothing
        });
        builder.show();
    }

    /**
     * Unlike the other requests, this one is sent without a connectivity check. On success it
     * shows a toast and finishes, and on failure it shows the server's statusMessage.
     */
    public void setTaskToDeleted(String taskID){
        List<NameValuePair> taskValuePairs = Utils.getDefaultParams();
        taskValuePairs.add(new BasicNameValuePair("taskID", taskID));

        ApiSender taskDeleteTask = new ApiSender(this, (context, act, body) -> {

            try {
                JSONObject jsonObject = new JSONObject(body);

                if(Integer.parseInt(jsonObject.getString("statusCode"))==1) {

                    Toasty.success(context, "Task deleted Succesfully", Toast.LENGTH_SHORT).show();

                    finish();

                } else {
                    Toasty.error(context,jsonObject.getString("statusMessage"), Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, taskValuePairs);

        taskDeleteTask.execute(Config.DeleteTaskAPI, "GET");

    }

    /**
     * Reloads on every return to the foreground, for example after adding a note, so details and
     * notes stay current.
     */
    @Override
    public void onResume() {
        super.onResume();
        getAllInformation();
    }

    /**
     * Falls back to the SIM country's calling code when the task has no country code, then hands
     * the prepared ACTION_VIEW intent, code, number and "Hello" text to the Whatsapp helper.
     */
    private void sendWhatsappMessage(String phone, String countryCode) {

        Intent sendWhatsAppMessage = new Intent(Intent.ACTION_VIEW);
        new ValidatePhoneNumber(this).validate(phone);

        if(countryCode == null || countryCode.isEmpty()){
            countryCode = GetCountryCallingCode(this);
        }
        new Whatsapp().handleWhatsapp(this, sendWhatsAppMessage, countryCode, phone, "Hello");

    }

    /**
     * Each R.array.CountryCodes entry must read "code,ISO", with at least one comma; an entry
     * "44,GB" and a SIM ISO of "gb" give "44". The first matching entry wins.
     */
    public String GetCountryCallingCode(Context context) {
        String countryCode = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);

        // getSimCountryIso is uppercased to match the table; with no SIM it is typically empty, no
        // entry matches, and the result is "".
        String country = telephonyManager.getSimCountryIso().toUpperCase();
        String[] countryCodes = context.getResources().getStringArray(R.array.CountryCodes);

        for (int i = 0; i < countryCodes.length; i++) {
            String[] parts = countryCodes[i].split(",");

            if (parts[1].trim().equals(country.trim())) {
                countryCode = parts[0];
                break;
            }
        }

        return countryCode;
    }

    /**
     * Asks for confirmation. Only "Yes" sends the completion request; "No" just closes the dialog.
     */
    public void showCompleteAlert(String taskID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Config.AppName);
        builder.setMessage("Please confirm if the task is completed?");
        builder.setPositiveButton("Yes", (dialogInterface, i) -> {

            SetTaskToCompletedState(taskID);

        });

        builder.setNegativeButton("No", (dialogInterface, i) -> {
            // do nothing
        });
        builder.show();
    }

    /**
     * Marks the task completed on the server; on status 1 it shows a long success toast and closes
     * the screen, otherwise it shows the server's statusMessage.
     */
    public void SetTaskToCompletedState(String taskID){
        List<NameValuePair> taskValuePairs = Utils.getDefaultParams();
        taskValuePairs.add(new BasicNameValuePair("taskID", taskID));

        ApiSender taskCompleteTask = new ApiSender(this, (context, act, body) -> {

            try {
                JSONObject jsonObject = new JSONObject(body);

                if(Integer.parseInt(jsonObject.getString("statusCode"))==1) {

                    Toasty.success(context, "Task succesfully marked as Completed", Toast.LENGTH_LONG).show();

                    finish();

                } else {
                    Toasty.error(context,jsonObject.getString("statusMessage"), Toast.LENGTH_LONG).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, taskValuePairs);

        taskCompleteTask.execute(Config.SetTaskToCompletedState, "GET");

    }

    // Loads the persons a task can be re-assigned to
    public void loadFollowUpPersons() {
        if(Utils.isInternetConnected(this)){
            List<NameValuePair> params = Utils.getDefaultParams();
            ApiSender loadTask = new ApiSender(this, new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity act, String body) {

                    try {
                        JSONObject jsonObject = new JSONObject(body);

                        if(Integer.parseInt(jsonObject.getString("statusCode"))==1) {
                            // The list is created only on a statusCode of 1, so after a failed
                            // first load it stays null and the chooser knows to retry.
                            personsNameArray = new ArrayList<>();
                            if (jsonObject.getJSONArray("followupPersons") != null) {

                                // Kept whole so the chooser can read "followUpPerson" by index;
                                // the loop below takes only "userDisplayName" for the visible
                                // list.
                                personList = jsonObject.getJSONArray("followupPersons");

                                JSONArray personArray = jsonObject.getJSONArray("followupPersons");

                                for(int i =0;i<personArray.length();i++){
                                    JSONObject data = personArray.getJSONObject(i);
                                    personsNameArray.add(data.getString("userDisplayName"));
                                }




                            }
                        } else {
                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                }
            }, params);
            loadTask.execute(Config.GetFollowUpPersons, "GET");
        }

    }

    /**
     * Passed to every TaskNotesAdapter built here; its sendNotes has an empty body, so adapter
     * calls to it have no effect.
     */
    AddNotesListener addNotesListener = new AddNotesListener() {
        @Override
        public void sendNotes(Context context, String noteText) {

        }
    };

    /**
     * Writes the pick into currentDate and newTargetDate, so it relies on the target-date dialog
     * having set both first. monthOfYear is zero-based: picking March gives 2, which formats as
     * "03".
     */
    DatePickerDialog.OnDateSetListener followupDateCallback = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            currentDate.set(Calendar.YEAR, year);
            currentDate.set(Calendar.MONTH, monthOfYear);
            currentDate.set(Calendar.DATE, dayOfMonth);

            // Locale.US keeps the digits ASCII, whatever the device locale, so the server always
            // gets yyyy-MM-dd.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            newTargetDate.setText(sdf.format(currentDate.getTime()));
            dataChanged = true;
        }
    };

    /**
     * A non-cancelable spinner, so the user cannot dismiss it by tapping outside or pressing back;
     * only a request callback closes it. Every call creates a new dialog and replaces the field.
     */
    private void setProgressDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }



}
