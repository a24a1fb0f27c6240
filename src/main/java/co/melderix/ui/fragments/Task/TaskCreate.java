/*
 * Shows a form for creating a task and sends it to the server. onCreateView checks connectivity
 * and, when online, initialize binds the fields, fills the priority spinner, sets up the customer
 * autocomplete and the date and time pickers, and requests the list of follow-up persons. Picker
 * callbacks, the priority spinner and the person list write into fields that createTask later
 * reads, and the assignee travels as an index in the assignedTo view's tag. createTask validates
 * the form and builds name-value parameters. On a success status it clears the form and asks the
 * activity to refresh its task count.
 */
package co.melderix.ui.fragments.Task;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.melderix.R;
import co.melderix.autoCompletor.AutoCompleteAdapter;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.fragments.CreateLead;
import co.melderix.ui.fragments.HomeFragment;
import co.melderix.ui.fragments.SearchLead;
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
 * Acts as its own click, touch and spinner-selection listener, so onClick and onTouch pick their
 * action by view id.
 */
public class TaskCreate extends Fragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemSelectedListener {

    View view;
    SessionManager session;
    /**
     * These fields and taskPriority are bound only by initialize, which runs only when
     * onCreateView finds a network connection.
     */
    EditText description, deadlineDate, deadlineTime, assignedTo;
    Button btnSubmit;
    String relatedCustomerID = "";
    Spinner taskPriority;
    /*Date/time Dialog/Popup*/
    private DatePickerDialog.OnDateSetListener followupDateCallback;
    /**
     * Built once in buildDateAndTimeDialog and shown again on each tap of the time field.
     */
    private TimePickerDialog followupTimeDialog;
    /**
     * Shared by the date dialog and its callback: each pick is written into it, so the next date
     * dialog opens on the last chosen day.
     */
    Calendar currentDate;
    /**
     * Raw followupPersons array from the server; its entry n matches entry n+1 of
     * personsNameArray.
     */
    JSONArray personsList;
    String[] priorities = { "Urgent", "High", "Normal","Low"};
    /**
     * Text of the spinner's last selected item, taken from priorities, and sent as-is as the
     * priority parameter.
     */
    String prioritySelected = "";
    /**
     * Null until the persons request succeeds; when filled, index 0 is "self", followed by each
     * person's userDisplayName in array order.
     */
    ArrayList<String> personsNameArray;
    AutoCompleteTextView taskRelation;
    AutoCompleteAdapter autoCompleteAdapter = null;

    public TaskCreate() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.task_create, container, false);
        // Together with setHasOptionsMenu, this makes the activity rebuild its menu through
        // onCreateOptionsMenu below.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        ((MainActivity) getActivity()).hideTitle();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Create Task");
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setTitle("Back");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Without a connection initialize is skipped, so no field is bound and no listener is set;
        // the dialog's only visible button leaves for the home screen.
        if ( isNetworkAvailable()) {
            initialize();
        } else {
            final Dialog dialog = new Dialog(SessionManager.context);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.network_error_dialog_new);
            Button tryAgain = (Button) dialog.findViewById(R.id.btnSerErrTrytoConnect);
            Button workOffline = (Button)dialog.findViewById(R.id.workOffline);
            workOffline.setText("CANCEL");
            workOffline.setVisibility(View.GONE);
            tryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Try again does not retry here; it swaps in HomeFragment and keeps this
                    // screen on the back stack.
                    FragmentManager fragmentManager = getFragmentManager();
                    HomeFragment homeFragment = new HomeFragment();
                    fragmentManager.beginTransaction().replace(R.id.content_frame,homeFragment).addToBackStack(null).commit();
                }
            });
            workOffline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            dialog.show();
            Toast.makeText( getActivity(), "Please check Network Connection.", Toast.LENGTH_SHORT ).show();
        }
        // These run whether or not the form was initialized.
        MainActivity activity = (MainActivity) getActivity();
        activity.resetTabs();
        ((MainActivity) getActivity()).hideTitle();
        return view;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False both when no network is active and when one exists but is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void initialize(){
        /** TextViews initialize**/
        description = (EditText) view.findViewById(R.id.description);
        deadlineDate = (EditText) view.findViewById(R.id.deadline);
        deadlineTime = (EditText) view.findViewById(R.id.timeline);
        assignedTo = (EditText) view.findViewById(R.id.assigned_to);
        taskPriority = (Spinner) view.findViewById(R.id.task_priority_selected);
        /** Button initialize**/
        btnSubmit = (Button) view.findViewById(R.id.btn_save_and_submit);
        btnSubmit.setOnClickListener(this);
        assignedTo.setOnClickListener(this);
        deadlineDate.setOnClickListener(this);
        deadlineTime.setOnClickListener(this);
        description.setOnTouchListener(this);
        taskPriority.setOnItemSelectedListener(this);

        // Spinner items follow the order of priorities, so Urgent is the first entry shown before
        // the user picks.
        ArrayAdapter aa = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_item,priorities);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        taskPriority.setAdapter(aa);
        buildAutoCompleteForAssignTo();
        buildDateAndTimeDialog();
        // Starts the persons request; until it succeeds, tapping assignedTo does nothing because
        // buildFollowUpPersons sees a null list.
        loadFollowUpPersons();
        // Tag -1 means self, because createTask looks up personsList only for a tag above zero.
        assignedTo.setText("self");
        assignedTo.setTag(-1);
    }

    private void buildAutoCompleteForAssignTo() {
        taskRelation = (AutoCompleteTextView)view.findViewById(R.id.task_related);
        String[] displayFields = {"customerID","customerName"};
        autoCompleteAdapter = new AutoCompleteAdapter(getActivity(), "searchTerm", Config.SearchCustomerForTask, displayFields,"searchResults");
        taskRelation.setAdapter(autoCompleteAdapter);
        taskRelation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id)
            {
                // This stores the chosen customer's ID, not a person ID.
                // It is sent as "customerID", and it keeps its last value even if the text is
                // later cleared or edited by hand.
                relatedCustomerID = autoCompleteAdapter.getAutoCompleteItemByIndex(position).itemID;
            }
        });
    }

    private void buildDateAndTimeDialog() {
        currentDate = Calendar.getInstance();
        // Hour and minute are read once here, so the time dialog starts at the time the form was
        // built, not the time it is tapped.
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        followupTimeDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Format the picked time as hh:mm AM/PM
                String ampm = " AM";
                // Traced: hourOfDay 0 gives AM and then 12, so "12:05 AM"; 12 gives PM and stays
                // 12; 13 gives PM and becomes 1, so "01:05 PM".
                if (hourOfDay >= 12){
                    ampm = " PM";
                }
                if (hourOfDay > 12){
                    hourOfDay = hourOfDay-12;
                }
                hourOfDay = hourOfDay == 0?12:hourOfDay;

                // Both parts are padded to two digits, so hourOfDay 21 with minute 5 shows as
                // "09:05 PM"; this text is sent as targetTime.
                String hr = hourOfDay < 10 ? "0"+hourOfDay: ""+hourOfDay;
                String min = minute < 10 ? "0"+minute: ""+minute;
                deadlineTime.setText(hr + ":" +min+ampm);
            }
        }, hour, minute, false);
        followupTimeDialog.setTitle("Select Time");
        deadlineTime.setOnClickListener(this);

        /***Date Handling***/
        followupDateCallback = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                currentDate.set(Calendar.YEAR, year);
                currentDate.set(Calendar.MONTH, monthOfYear);
                currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Locale.US keeps the digits ASCII whatever the device language; this yyyy-MM-dd
                // text is sent as targetDate.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                deadlineDate.setText(format.format(currentDate.getTime()));
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only task_menu's items are there
        // when the menu is passed to checkTaskCount.
        menu.clear();
        inflater.inflate(R.menu.task_menu, menu);
        MainActivity activity = (MainActivity) getActivity();
        activity.checkTaskCount(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_plus) {

            Utils.showTaskAlert(getActivity(), TaskCreate.this, SessionManager.getFromSession("privillageID"));
            return true;
        }
        else if(id == R.id.action_task) {
            // Consumed with no action, so the default handling does not run.
            return true;
        }
        else if (id == R.id.action_search) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.headImage.setVisibility(View.GONE);
            SearchLead searchFragment = new SearchLead();
            // Records this fragment in Utils.backToFragment before swapping in SearchLead; this
            // replace is not added to the back stack.
            Utils.backToFragment = this;
            getFragmentManager().beginTransaction().replace(R.id.content_frame,searchFragment).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Only Create Lead navigates; picking Create Task just dismisses the dialog and leaves this
     * form on screen.
     */
    public void showTaskAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Choose your option");
        final String[] options = new String[] {"Create Lead", "Create Task"};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FragmentManager fragmentManager = getFragmentManager();
                if (which == 0) {
                    CreateLead createLead = new CreateLead();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, createLead).addToBackStack(null).commit();
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        // The list view is taken from the built dialog before show, so its divider style is
        // already set when it appears.
        ListView listView = alert.getListView();
        listView.setDivider(new ColorDrawable(android.graphics.Color.GRAY)); // set color
        listView.setDividerHeight(1); // set height
        alert.show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v.getId() == R.id.description ){
            // While a finger is down on the description, the parent is asked not to take the
            // gesture, so the field itself can scroll; ACTION_UP gives touches back to the parent.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction() & MotionEvent.ACTION_MASK){
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        // Returning false lets the EditText still handle the touch itself.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save_and_submit:   createTask();
                break;
            case R.id.deadline: DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), followupDateCallback, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
                // Past days cannot be picked; the minimum is set one second before the current
                // time.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
                break;
            case R.id.timeline:  followupTimeDialog.show();
                break;
            // Opens the person chooser only after loadFollowUpPersons has filled personsNameArray.
            case R.id.assigned_to:  buildFollowUpPersons();
                break;
            default:
                break;
        }
    }

    public boolean validate(){
        Boolean canSkip = false;
        // Checks run in form order and stop at the first failure, so only one error shows at a
        // time; a description of only whitespace counts as empty.
        if (description.getText().toString().trim().length() == 0){
            description.setError("Description should not be empty");
            description.requestFocus();
            return false;
        }
        if ( !Utils.validate(assignedTo,"Assign to",canSkip,Utils.minLength,Utils.maxLength)) {
            return false;
        }
        if ( !Utils.validate(deadlineDate,"Date",canSkip,Utils.minLength,Utils.maxLength)) {
            return false;
        }
        return Utils.validate(deadlineTime,"Time",canSkip,Utils.minLength,Utils.maxLength);
    }

    public void clearData(){
        description.setText("");
        // assignedTo is blanked and then reset to self with tag -1, the same default initialize
        // sets; priority is not reset, so the spinner's choice carries over to the next task.
        assignedTo.setText("");
        deadlineTime.setText("");
        deadlineDate.setText("");
        taskRelation.setText("");
        relatedCustomerID = "";
        assignedTo.setText("self");
        assignedTo.setTag(-1);
    }


    public void createTask(){
        if (validate()) {
            try {
                List<NameValuePair> params = Utils.getDefaultParams();
                // The tag is an index into personsNameArray, whose slot 0 is self; with persons
                // [A, B], tag 2 reads personsList entry 1, B, and sends its followUpPerson value.
                int assignedIndex = Integer.parseInt(assignedTo.getTag().toString());
                if(assignedIndex>0){
                    String assignedToPrivileged = personsList.getJSONObject(assignedIndex-1).getString("followUpPerson");
                    params.add(new BasicNameValuePair("assignedTo", assignedToPrivileged));
                }else{
                    params.add(new BasicNameValuePair("assignedTo", "self"));
                }
                String notes = description.getText().toString().trim();
                params.add(new BasicNameValuePair("notes", notes));
                String targetDate = deadlineDate.getText().toString();
                params.add(new BasicNameValuePair("targetDate", targetDate));
                String targetTime = deadlineTime.getText().toString();
                params.add(new BasicNameValuePair("targetTime", targetTime));
                String customerId = relatedCustomerID;
                // Sent even when empty, which is the case when no customer was chosen from the
                // suggestions.
                params.add(new BasicNameValuePair("customerID", customerId));
                String priority = prioritySelected;
                params.add(new BasicNameValuePair("priority", priority));
                ApiSender sender = new ApiSender(getActivity(), new ApiCallback() {
                    @Override
                    public void responseCallback(Context ctx, Activity act, String result) {
                        try {
                            final JSONObject taskResponse = new JSONObject(result);
                            int statusCode = Integer.parseInt(taskResponse.getString("statusCode"));
                            // Only status 1 counts as success; any other value shows the server's
                            // statusMessage and keeps the form as typed.
                            if (statusCode == 1) {
                                Utils.showToast(ctx, "Task created successfully");
                                clearData();
                                // getActivity can return null if the fragment is detached by the
                                // time the reply arrives, hence the check.
                                MainActivity activity = (MainActivity) getActivity();
                                if (activity != null) {
                                    activity.updateTaskCount();
                                }
                            }else {
                                Utils.showToast(ctx, taskResponse.getString("statusMessage"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, params);
                sender.execute(Config.CreateTaskAPI,"GET");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void buildFollowUpPersons() {
        if (personsNameArray == null) {
            return;
        }
        // Converts the names to an array for Utils.buildSpinnerWithDialog, which is given
        // assignedTo as the view for the choice.
        String[] personNames = new String[personsNameArray.size()];
        personNames = personsNameArray.toArray(personNames);
        Utils.buildSpinnerWithDialog(getActivity(), personNames, "Assign this task to", assignedTo);
    }

    public void loadFollowUpPersons(){
        if(Utils.isInternetConnected(getActivity())){
            List<NameValuePair> params = Utils.getDefaultParams();
            ApiSender sender = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context ctx, Activity act, String result) {
                    try {
                        final JSONObject personsResponse = new JSONObject(result);
                        int statusCode = Integer.parseInt(personsResponse.getString("statusCode"));
                        if (statusCode == 1) {
                            // A new list replaces any earlier one, so loading again does not
                            // duplicate names.
                            personsNameArray = new ArrayList<>();
                            if(personsResponse.getJSONArray("followupPersons")!=null){
                                personsList = personsResponse.getJSONArray("followupPersons");
                                JSONArray persons = personsResponse.getJSONArray("followupPersons");
                                //First default
                                personsNameArray.add("self");
                                // Names are added in array order after "self", keeping the offset
                                // of one that createTask relies on.
                                for(int i = 0; i < persons.length(); i++){
                                    JSONObject person = persons.getJSONObject(i);
                                    personsNameArray.add(person.getString("userDisplayName"));
                                }
                            }
                        }else {
                            Utils.showToast(ctx, personsResponse.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, params);
            sender.execute(Config.GetFollowUpPersons,"GET");
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the display text, such as "High", not the position.
        prioritySelected = parent.getItemAtPosition(position).toString();
    }

    /**
     * No selection leaves prioritySelected at its last value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
