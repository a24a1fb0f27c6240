/*
 * Shows one of several task lists in a single screen: the "screenNum" extra picks the list
 * endpoint and two flags, forOthers and isCompleted, which then steer parsing, row layout and
 * which popup actions are allowed. On every resume, loadMyTasks fetches the list, turns the JSON
 * into TaskItem objects and hands them to buildTaskTable, which inflates one row per task. Each
 * row's "more" button opens a popup whose actions (add notes, complete, reassign, delete) go
 * through confirmation dialogs. Those actions then send requests whose success callbacks call
 * loadMyTasks again to refresh the table. The follow-up person list is fetched once at creation
 * and shared with the reassign dialog through the personList and personsNameArray fields.
 */
package co.melderix.ui.fragments.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.models.TaskItem;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiClient;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.AddTaskNotesActivity;
import co.melderix.utils.Config;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.aviran.cookiebar2.CookieBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TasksListCommon extends AppCompatActivity {

    Menu globalMenu;
    String screenNumber, screenName;
    TextView noDataFound = null;
    TableLayout tableView;
    View view;
    FloatingActionButton addTasksFab;
    LinearLayout completedTasksLayout, assignedToTasksLayout;
    TextView taskCount, assignedByTextView, dueByTextView, taskPriority;
    SessionManager session;
    /**
     * responseParam is assigned per screen in onCreate, but loadMyTasks always reads the "myTasks"
     * array; loggedInUser is lower-cased and trimmed once so the delete check can compare against
     * it directly.
     */
    String responseParam, loggedInUser;
    /**
     * reAssignedUser is shared state between the person picker in buildFollowUpPersons, the Ok
     * handler there and performTaskReAssign; it is reset to "" each time the reassign dialog
     * opens.
     */
    String urlGet, reAssignedUser = "";
    /**
     * Both flags start false and are set only by the screen switch in onCreate. They decide which
     * JSON fields are read, what the row labels say and which popup actions are allowed.
     */
    Boolean forOthers = false, isCompleted = false;

    /**
     * Created by setProgressDialog and dismissed in both Retrofit callbacks of the reassign
     * request, so it must be set before that request is enqueued.
     */
    ProgressDialog pDialog;
    /**
     * personList and personsNameArray hold the same people in the same order, so a picker index
     * chosen from the names can be used directly to look up the JSON object in personList.
     */
    JSONArray personList;
    ArrayList<String> personsNameArray = new ArrayList<>();
    String persons[];

    /**
     * Reads the screen title and number from the intent extras, then maps the number to an
     * endpoint and flags. The extras must contain "screenNum": switching on a null String throws
     * NullPointerException. For example, "7" selects the team overdue URL, sets a red toolbar
     * background and sets forOthers, so rows show "Assigned To". Unknown numbers fall back to the
     * personal open-tasks URL with both flags false. The task list itself is not loaded here;
     * onResume does that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks_list_common);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        screenName = getIntent().getExtras().getString("screenName");
        getSupportActionBar().setTitle(screenName);
        screenNumber = getIntent().getExtras().getString("screenNum");
        loggedInUser = SessionManager.getFromSession("username").toLowerCase().trim();
        switch (screenNumber) {
            case "1":
                urlGet = Config.GetMyTodayTasks;
                responseParam = "myTasks";
                break;

            case "2":
                urlGet = Config.GetMyOpenTasks;
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7986CB")));
                responseParam = "myTasks";
                break;

            case "3":
                urlGet = Config.GetMyOverdueTasks;
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#D50000")));
                responseParam = "myTasks";
                break;

            case "4":
                urlGet = Config.GetMyCompletedTasks;
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00C853")));
                responseParam = "myCompletedTasks";
                isCompleted = true;
                break;

            // Team today's tasks keep the default toolbar color and set only forOthers, so rows
            // show the assignee but keep the due-date label.
            case "5":
                urlGet = Config.GetTeamTodayTasks;
                responseParam = "myCompletedTasks";
                forOthers = true;
                break;

            case "6":
                urlGet = Config.GetTeamOpenTasks;
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7986CB")));
                responseParam = "tasksAssignedToOthers";
                forOthers = true;
                break;

            case "7":
                urlGet = Config.GetTeamOverdueTasks;
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#D50000")));
                responseParam = "tasksAssignedToOthers";
                forOthers = true;
                break;

            // The only screen that sets both flags: rows show the assignee together with the
            // completion date, and both the complete and reassign actions are refused.
            case "8":
                urlGet = Config.GetTeamCompletedTasks;
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00C853")));
                responseParam = "tasksAssignedToOthers";
                forOthers = true;
                isCompleted = true;
                break;
            default:
                urlGet = Config.GetMyOpenTasks;
                responseParam = "myTasks";
                break;
        }
        // The toolbar's up arrow just finishes this activity, so onOptionsItemSelected never has
        // to handle the home item.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initialize must run before the FAB listener is attached, because it is initialize that
        // looks up addTasksFab.
        initialize();
        addTasksFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addtasks = new Intent(TasksListCommon.this, TaskCreateNew.class);
                startActivity(addtasks);
            }
        });
    }

    /**
     * Looks up the views that the other methods use and starts the one-time fetch of follow-up
     * persons, so the reassign picker has names by the time the user opens it. If the device is
     * offline at this point, the picker list stays empty.
     */
    private void initialize() {
        noDataFound = (TextView) findViewById(R.id.no_data_found);
        tableView = findViewById(R.id.table_view);
        addTasksFab = findViewById(R.id.add_task_fab_new);
        loadFollowUpPersons();
    }

    /**
     * Reloading on every resume refreshes the list after the user returns from task creation, task
     * details or the notes screen, because those screens run as separate activities.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadMyTasks();
    }

    /**
     * Clears the table and inflates one task_my_tasks_list_new row per task, in list order. Each
     * row shows a priority badge, the person (assigner or assignee, depending on forOthers), a
     * date (due or completed, depending on isCompleted) and shortened notes. Tapping a row opens
     * TaskDetails with the task ID and both flags; the row's "more" button opens the action popup.
     */
    public void buildTaskTable(final ArrayList<TaskItem> tasks) {
        try {
            tableView.removeAllViews();
            for (int i = 0; i < tasks.size(); i++) {

                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.task_my_tasks_list_new, null);

                final TaskItem task = tasks.get(i);
                TextView taskDescription = view.findViewById(R.id.my_task_description);

                TextView taskUrgent = view.findViewById(R.id.task_priority_urgent);
                TextView taskHigh = view.findViewById(R.id.task_priority_high);
                TextView taskNormal = view.findViewById(R.id.task_priority_normal);
                TextView taskLow = view.findViewById(R.id.task_priority_low);
                TextView taskDummy = view.findViewById(R.id.task_priority_dummy);

                // Priority is compared without regard to case against four known values. A match
                // reveals that badge and hides the placeholder; any other value, including an
                // empty one, shows the placeholder view instead.
                if (task.getPriority().equalsIgnoreCase("URGENT")) {
                    taskUrgent.setVisibility(View.VISIBLE);
                    taskDummy.setVisibility(View.GONE);
                } else if (task.getPriority().equalsIgnoreCase("HIGH")) {
                    taskHigh.setVisibility(View.VISIBLE);
                    taskDummy.setVisibility(View.GONE);
                } else if (task.getPriority().equalsIgnoreCase("NORMAL")) {
                    taskNormal.setVisibility(View.VISIBLE);
                    taskDummy.setVisibility(View.GONE);
                } else if (task.getPriority().equalsIgnoreCase("LOW")) {
                    taskLow.setVisibility(View.VISIBLE);
                    taskDummy.setVisibility(View.GONE);
                } else {
                    taskDummy.setVisibility(View.VISIBLE);
                }

                TextView completeBy = view.findViewById(R.id.completed_by);
                TextView dueOn = view.findViewById(R.id.due_on_textview);
                TextView assignedByLabel = view.findViewById(R.id.assigned_by_textview);
                TextView assignedBy = view.findViewById(R.id.assigned_by);

                // In team lists the label is relabelled "Assigned To" and shows the assignee.
                // assignedTo is only filled by loadMyTasks when forOthers is set, so the two must
                // stay in step.
                if (forOthers) {
                    assignedByLabel.setText("Assigned To");
                    assignedBy.setText(task.getAssignedTo());
                } else {
                    assignedBy.setText(task.getAssignedBy());
                }

                // Completed lists reuse the due-date slot for the completion date, which
                // loadMyTasks reads only when isCompleted is true.
                if (isCompleted) {
                    dueOn.setText("Completed On");
                    completeBy.setText(task.getCompletedOn());
                } else {
                    completeBy.setText(task.getCompleteBy());
                }

                Button v = (Button) view.findViewById(R.id.more);

                // A final copy of the button is captured so the lambda can pass it to buildPopup,
                // where it serves as the popup's anchor view.
                final Button moreButton = v;
                v.setOnClickListener(v1 -> buildPopup(task, moreButton));

                view.setOnClickListener(v12 -> {
                    Intent taskDetails = new Intent(TasksListCommon.this, TaskDetails.class);
                    taskDetails.putExtra("taskID", task.getTaskID());
                    taskDetails.putExtra("otherTasks", forOthers);
                    taskDetails.putExtra("completedTask", isCompleted);
                    startActivity(taskDetails);
                });

                // Notes longer than 40 characters are cut to their first 33 characters plus "...".
                // For example, a 50-character note is shown as 36 characters, while a 40-character
                // note is shown in full. Both branches render the text as HTML.
                String notes = task.getNotes();
                if (notes.length() > 40) {
                    notes = notes.substring(0, 33) + "...";
                    taskDescription.setText(Html.fromHtml(notes));
                } else {
                    taskDescription.setText(Html.fromHtml(notes));
                }
                tableView.addView(view);
            }
        } catch (Exception e) {
            // If any exception is thrown while building rows, the stack trace is printed and the
            // process then exits.
            e.printStackTrace();
            System.exit(0);
        }
    }

    /**
     * Inflates R.menu.task_popup into a MenuBuilder and shows it with MenuPopupHelper anchored on
     * the row's button; setForceShowIcon makes the item icons appear. Each selected item is
     * checked against the screen flags or the task's creator before its dialog opens, and a
     * refused action shows a warning toast instead. Returning true marks the item as handled.
     */
    public void buildPopup(TaskItem task, Button anchor) {
        MenuBuilder menuBuilder = new MenuBuilder(TasksListCommon.this);
        MenuInflater inflater = new MenuInflater(TasksListCommon.this);
        inflater.inflate(R.menu.task_popup, menuBuilder);
        MenuPopupHelper optionsMenu = new MenuPopupHelper(TasksListCommon.this, menuBuilder, anchor);
        optionsMenu.setForceShowIcon(true);

        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.addNotes_menu:
                        Intent tasknotes = new Intent(TasksListCommon.this, AddTaskNotesActivity.class);
                        tasknotes.putExtra("taskID", task.getTaskID());
                        startActivity(tasknotes);
                        return true;
                    case R.id.completetask_menu:
                        // Only open tasks in the user's own lists can be completed. The nested
                        // check picks the message: completed lists get "already completed", team
                        // lists get "not assigned to you".
                        if (!forOthers && !isCompleted) {
                            showCompleteAlert(task);
                        } else {
                            if (isCompleted) {
                                Toasty.warning(TasksListCommon.this, "This task is already completed!!", Toast.LENGTH_LONG).show();
                            } else {
                                Toasty.warning(TasksListCommon.this, "Sorry you cannot set this task to complete as it is not assigned to you", Toast.LENGTH_LONG).show();
                            }
                        }
                        return true;
                    case R.id.reassigntask_menu:
                        if (!isCompleted) {
                            buildFollowUpPersons(task);
                        } else {
                            Toasty.warning(TasksListCommon.this, "Sorry you cannot reassign this task as it is already completed", Toast.LENGTH_LONG).show();
                        }
                        return true;
                    case R.id.deletetask_menu:
                        // Deletion is offered only to the task's creator: createdBy is trimmed and
                        // compared, ignoring case, with the user name captured in onCreate.
                        if (task.getCreatedBy().toLowerCase().trim().equalsIgnoreCase(loggedInUser)) {
                            showDeleteAlert(task);
                        } else {
                            Toasty.warning(TasksListCommon.this, "Sorry you cannot delete this task as it is not created by you", Toast.LENGTH_LONG).show();
                        }
                        return true;
                }
                return false;
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {

            }
        });
        optionsMenu.show();
    }

    /**
     * Asks for confirmation and, on "Yes", calls SetTaskToCompletedState, which refreshes the list
     * if the server reports success. "No" only closes the dialog.
     */
    public void showCompleteAlert(TaskItem task) {
        AlertDialog.Builder completedTaskAlert = new AlertDialog.Builder(TasksListCommon.this);
        completedTaskAlert.setTitle(Config.AppName);
        completedTaskAlert.setMessage("Please confirm if the task is completed?");

        completedTaskAlert.setPositiveButton("Yes",
                (dialog, which) -> SetTaskToCompletedState(task));

        completedTaskAlert.setNegativeButton("No",
                (dialog, which) -> {

                });
        completedTaskAlert.show();
    }

    /**
     * While offline, shows a CookieBar notice and leaves the current table as it is. Otherwise it
     * hides the table and shows the "no data" view before sending the request, so an empty or
     * failed response leaves the "no data" view visible. On statusCode 1 it parses the "myTasks"
     * array into TaskItem objects, shows the table if at least one task came back, rebuilds the
     * rows and sets the title to the screen name plus the count, e.g. "Open Tasks(3)".
     */
    public void loadMyTasks() {
        if (Utils.isInternetConnected(TasksListCommon.this)) {
            tableView.setVisibility(View.GONE);
            noDataFound.setVisibility(View.VISIBLE);
            List<NameValuePair> urlParams = Utils.getDefaultParams();
            ApiCallback callback = (context, activity, response) -> {
                try {
                    String statusMessage = null;
                    JSONObject jsonObject = new JSONObject(response);
                    // statusCode is read as a string and parsed, so a non-numeric value throws
                    // NumberFormatException; the catch below only handles JSONException.
                    if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                        JSONArray myTasks = null;
                        ArrayList<TaskItem> tasks = new ArrayList<>();
                        if (jsonObject.getJSONArray("myTasks") != null) {
                            myTasks = jsonObject.getJSONArray("myTasks");
                            for (int i = 0; i < myTasks.length(); i++) {
                                JSONObject singleObject = myTasks.getJSONObject(i);
                                TaskItem task = new TaskItem();
                                task.setSlNo(singleObject.getString("slNo"));
                                task.setTaskID(singleObject.getString("taskID"));
                                task.setCustomerID(singleObject.getString("customerID"));
                                // The customer name, first phone and email are mapped from JSON
                                // null to an empty string; the other fields are read with
                                // getString directly, which throws JSONException if a key is
                                // missing and so abandons the whole parse.
                                if (singleObject.isNull("customerName")) {
                                    task.setCustomerName("");
                                } else {
                                    task.setCustomerName(singleObject.getString("customerName"));
                                }
                                if (singleObject.isNull("customerPhone1")) {
                                    task.setCustomerPhone1("");
                                } else {
                                    task.setCustomerPhone1(singleObject.getString("customerPhone1"));
                                }

                                task.setCustomerPhone2(singleObject.getString("customerPhone2"));

                                if (singleObject.isNull("customerEmail")) {
                                    task.setCustomerEmail("");
                                } else {
                                    task.setCustomerEmail(singleObject.getString("customerEmail"));
                                }
                                task.setNotes(singleObject.getString("notes"));
                                task.setAssignedBy(singleObject.getString("assignedBy"));
                                // assignedTo and completedOn are read only when the matching flag
                                // is set, so lists that lack these keys still parse;
                                // buildTaskTable displays them under the same flags.
                                if (forOthers) {
                                    task.setAssignedTo(singleObject.getString("assignedTo"));
                                }
                                if (isCompleted) {
                                    task.setCompletedOn(singleObject.getString("completedOn"));
                                }
                                task.setCreatedOn(singleObject.getString("createdOn"));
                                task.setCompleteBy(singleObject.getString("completeBy"));
                                task.setPriority(singleObject.getString("priority"));
                                task.setCreatedBy(singleObject.getString("createdBy"));
                                tasks.add(task);
                            }
                            if (tasks.size() > 0) {
                                tableView.setVisibility(View.VISIBLE);
                                noDataFound.setVisibility(View.GONE);
                            }
                            buildTaskTable(tasks);
                            System.out.println("DATA LOADED : " + tasks.size());
                            getSupportActionBar().setTitle(screenName + "(" + tasks.size() + ")");
                        }
                    } else {
                        statusMessage = jsonObject.getString("statusMessage");
                        Utils.showToast(TasksListCommon.this, statusMessage);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            };
            new ApiSender(TasksListCommon.this, callback, urlParams).execute(urlGet, "GET");
        } else {
            CookieBar.build(TasksListCommon.this)
                    .setTitle("You are offline!!")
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

    /**
     * Opens the reassign dialog. Its Ok button is given a listener after show(), which replaces
     * the default handling that would close the dialog, so the dialog stays open when no person
     * has been chosen. The assignee field opens a picker instead of the keyboard. Ok sends two
     * requests at once, with no ordering between them: a Retrofit reassign carrying the task ID,
     * notes and chosen user, and an add-notes request; a successful add-notes response closes this
     * activity.
     */
    public void buildFollowUpPersons(TaskItem task) {
        reAssignedUser = "";
        AlertDialog dialogReassign = new AlertDialog.Builder(TasksListCommon.this)
                .setTitle("Re-assign this Task")
                .setView(R.layout.edit_task_assignedto)
                .setPositiveButton("Ok", null)
                .setNegativeButton("Cancel", null)
                .show();

        final Button okButton = dialogReassign.getButton(DialogInterface.BUTTON_POSITIVE);

        // Making the field non-focusable while keeping it clickable means a tap triggers the click
        // listener below rather than text entry, so the value can only come from the picker.
        final EditText assignedTo = dialogReassign.findViewById(R.id.et_assigned_to);
        assignedTo.setFocusable(false);
        assignedTo.setClickable(true);
        final EditText notes = dialogReassign.findViewById(R.id.task_notes_reassign);

        assignedTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The names array is rebuilt from personsNameArray on every click, so it reflects
                // whatever loadFollowUpPersons last stored.
                persons = new String[personsNameArray.size()];
                persons = personsNameArray.toArray(persons);
                AlertDialog.Builder personAlert = new AlertDialog.Builder(TasksListCommon.this);
                personAlert.setTitle("Choose a person to Re-Assign");
                personAlert.setItems(persons, (dialog1, which) -> {
                    try {
                        // The picker shows "userDisplayName", but the value stored for the request
                        // is "followUpPerson" from the same index of personList. The assignee
                        // field then shows that stored value, not the display name.
                        reAssignedUser = personList.getJSONObject(which).getString("followUpPerson");
                        assignedTo.setText(reAssignedUser);
                        dialog1.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });

                personAlert.setNegativeButton("Cancel", (dialog1, which) -> dialog1.dismiss());
                AlertDialog alertNotes = personAlert.create();
                ListView listViewNotes = alertNotes.getListView();
                listViewNotes.setDivider(new ColorDrawable(Color.GRAY));
                listViewNotes.setDividerHeight(1);
                alertNotes.show();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String notesText = notes.getText().toString();
                System.out.println("*****New User -> " + reAssignedUser);
                if (reAssignedUser.isEmpty() || reAssignedUser == null) {
                    Toast.makeText(TasksListCommon.this, "Please select a user to assign this task", Toast.LENGTH_SHORT).show();
                } else {
                    if (Utils.isInternetConnected(TasksListCommon.this)) {
                        // The progress dialog cannot be cancelled by the user and is dismissed
                        // only in the Retrofit callbacks below, along with the reassign dialog.
                        setProgressDialog();

                        List<NameValuePair> urlParams = Utils.getDefaultParams();
                        urlParams.add(new BasicNameValuePair("taskID", task.getTaskID()));
                        urlParams.add(new BasicNameValuePair("notes", notesText));
                        urlParams.add(new BasicNameValuePair("reAssignedTo", reAssignedUser));

                        // The name/value list is flattened into a map for Retrofit, so if two
                        // entries share a name, the later one replaces the earlier in the query.
                        HashMap<String, String> queryMap = new HashMap<String, String>();
                        for (NameValuePair entry : urlParams) {
                            queryMap.put(entry.getName(), entry.getValue());
                        }

                        Call<HashMap<String, Object>> call;
                        Context context = TasksListCommon.this;
                        call = ApiClient.getRetrofitClient(context).reassignTask(queryMap);
                        call.enqueue(new Callback<HashMap<String, Object>>() {
                            @Override
                            public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                                pDialog.dismiss();
                                dialogReassign.dismiss();
                                HashMap<String, Object> body = response.body();
                                // A missing body or any statusCode other than the string "1" shows
                                // the generic error toast. Success shows nothing here and does not
                                // reload the list.
                                if (body == null || !"1".equals(body.get("statusCode"))) {
                                    Toast.makeText(TasksListCommon.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                                pDialog.dismiss();
                                dialogReassign.dismiss();
                                Toast.makeText(TasksListCommon.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                            }
                        });

                        // Builds a separate parameter list for the notes request: the notes are
                        // trimmed here, while the reassign request above sends them untrimmed, and
                        // the screen name is fixed to "Task Details".
                        List<NameValuePair> urlParams1 = Utils.getDefaultParams();
                        urlParams1.add(new BasicNameValuePair("notes", notesText.trim()));
                        urlParams1.add(new BasicNameValuePair("screenName", "Task Details"));
                        urlParams1.add(new BasicNameValuePair("taskID", task.getTaskID()));

                        ApiCallback callback1 = new ApiCallback() {
                            @Override
                            public void responseCallback(Context context, Activity activity, String response) {
                                try {
                                    String statusMessage = null;
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {

                                        // On success the whole activity closes, so the list is not
                                        // refreshed in place; reopening the screen loads it again.
                                        finish();
                                    } else {
                                        statusMessage = jsonObject.getString("statusMessage");
                                        Utils.showToast(context, statusMessage);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        new ApiSender(TasksListCommon.this, callback1, urlParams1).execute(Config.addTasksNotesAPI, "GET");

                    }
                }
            }
        });

        dialogReassign.show();
    }

    /**
     * Fetches follow-up persons, replaces personsNameArray with a fresh list and stores the raw
     * "followupPersons" array in personList, keeping the two in the same order for index lookups
     * in the picker. Nothing is requested or shown when offline. A non-success status shows the
     * server's message.
     */
    public void loadFollowUpPersons() {
        if (Utils.isInternetConnected(TasksListCommon.this)) {
            List<NameValuePair> urlParams = Utils.getDefaultParams();
            ApiCallback callback = (context, activity, response) -> {
                try {
                    String statusMessage = null;
                    JSONObject jsonObject = new JSONObject(response);
                    if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                        JSONArray persons = null;
                        personsNameArray = new ArrayList<>();
                        if (jsonObject.getJSONArray("followupPersons") != null) {
                            personList = jsonObject.getJSONArray("followupPersons");
                            persons = jsonObject.getJSONArray("followupPersons");
                            for (int i = 0; i < persons.length(); i++) {
                                JSONObject singleObject = persons.getJSONObject(i);
                                personsNameArray.add(singleObject.getString("userDisplayName"));
                            }
                        }

                    } else {
                        statusMessage = jsonObject.getString("statusMessage");
                        Utils.showToast(context, statusMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            };
            new ApiSender(TasksListCommon.this, callback, urlParams).execute(Config.GetFollowUpPersons, "GET");
        }
    }

    /**
     * Confirms and then calls performTaskReAssign. That method reads the target user from
     * reAssignedUser rather than from a parameter, so the field must already hold the chosen
     * person.
     */
    public void showReAssignAlert(TaskItem taskPopUp) {
        AlertDialog.Builder reAssignAlert = new AlertDialog.Builder(TasksListCommon.this);
        reAssignAlert.setTitle(Config.AppName);
        reAssignAlert.setMessage("Do you really want to assign this task to another User?");

        reAssignAlert.setPositiveButton("Yes",
                (dialog, which) -> performTaskReAssign(taskPopUp));

        reAssignAlert.setNegativeButton("No",
                (dialog, which) -> {

                });
        reAssignAlert.show();
    }

    /**
     * Sends the task ID to the completion endpoint. Status 1 shows a success toast and calls
     * loadMyTasks, which removes the task from open lists; any other status shows the server's
     * statusMessage.
     */
    public void SetTaskToCompletedState(TaskItem task) {
        List<NameValuePair> urlParams = Utils.getDefaultParams();
        urlParams.add(new BasicNameValuePair("taskID", task.getTaskID()));
        ApiCallback callback = (context, activity, response) -> {

            try {
                String statusMessage = null;
                JSONObject jsonObject = new JSONObject(response);
                if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                    Utils.showToast(context, "Task successfully Completed");
                    loadMyTasks();
                } else {
                    statusMessage = jsonObject.getString("statusMessage");
                    Utils.showToast(context, statusMessage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
        new ApiSender(TasksListCommon.this, callback, urlParams).execute(Config.SetTaskToCompletedState, "GET");
    }

    /**
     * Confirms deletion and, on "Yes", calls setTaskToDeleted. The creator check has already been
     * done in buildPopup.
     */
    public void showDeleteAlert(TaskItem task) {
        AlertDialog.Builder deleteAlert = new AlertDialog.Builder(TasksListCommon.this);
        deleteAlert.setTitle(Config.AppName);
        deleteAlert.setMessage("Delete this Task. Are you sure?");

        deleteAlert.setPositiveButton("Yes",
                (dialog, which) -> setTaskToDeleted(task));

        deleteAlert.setNegativeButton("No",
                (dialog, which) -> {

                });
        deleteAlert.show();
    }

    /**
     * Sends the task ID to the delete endpoint and, on status 1, reloads the list so the row
     * disappears. Unlike loadMyTasks, this does not check the connection before sending.
     */
    public void setTaskToDeleted(TaskItem task) {
        List<NameValuePair> urlParams = Utils.getDefaultParams();
        urlParams.add(new BasicNameValuePair("taskID", task.getTaskID()));
        ApiCallback callback = (context, activity, response) -> {

            try {
                String statusMessage = null;
                JSONObject jsonObject = new JSONObject(response);
                if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                    Utils.showToast(context, "Task deleted Succesfully");
                    loadMyTasks();
                } else {
                    statusMessage = jsonObject.getString("statusMessage");
                    Utils.showToast(context, statusMessage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
        new ApiSender(TasksListCommon.this, callback, urlParams).execute(Config.DeleteTaskAPI, "GET");
    }

    /**
     * Sends the task ID and the current reAssignedUser to the reassign endpoint and reloads the
     * list on success. When the device is offline it does nothing and shows no message.
     */
    public void performTaskReAssign(TaskItem taskPopUp) {
        if (Utils.isInternetConnected(TasksListCommon.this)) {
            List<NameValuePair> urlParams = Utils.getDefaultParams();
            urlParams.add(new BasicNameValuePair("taskID", taskPopUp.getTaskID()));
            urlParams.add(new BasicNameValuePair("reAssignedTo", reAssignedUser));
            ApiCallback callback = (context, activity, response) -> {
                try {
                    String statusMessage = null;
                    JSONObject jsonObject = new JSONObject(response);
                    if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                        Utils.showToast(context, "Task successfully Reassigned");
                        loadMyTasks();
                    } else {
                        statusMessage = jsonObject.getString("statusMessage");
                        Utils.showToast(context, statusMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            };
            new ApiSender(TasksListCommon.this, callback, urlParams).execute(Config.ReassignTaskToOther, "GET");
        }
    }

    /**
     * The item ID is read but not used; every menu item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces pDialog with a new non-cancelable "Loading..." dialog and shows it; callers must
     * dismiss it themselves, as the reassign callbacks do.
     */
    private void setProgressDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }
}
