/*
 * Shows the tasks the current user has handed to others as a table, and lets the user reassign or
 * delete each one. onCreate starts two independent requests. loadTasksAssignedToOthers fetches the tasks
 * and hands them to buildTable, while loadFollowUpPersons fills personsNameArray and personList
 * with the people a task can go to. A row's reassign button opens a picker built from those lists,
 * stores the choice in reAssignedUser, asks for confirmation, then performTaskReAssign sends it.
 * The delete button confirms and calls deleteTheTask, and after either request succeeds the task
 * list is fetched again and the table rebuilt.
 */
package co.melderix.ui.fragments.Task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.models.TaskItem;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskAssignedTo extends AppCompatActivity implements View.OnClickListener {
    TableLayout tableView;
    private Toolbar mToolbar;
    TextView noDataFound = null;
    /**
     * Snapshot of personsNameArray handed to the picker dialog; the clicked position indexes into
     * it.
     */
    String[] persons;
    /**
     * Display names from the follow-up persons response, in the same order as personList, so a
     * picker position points at the same person in both.
     */
    ArrayList<String> personsNameArray;
    /**
     * Raw follow-up persons array, kept so the picker can read each entry's followUpPerson value,
     * which is what the reassign request sends instead of the display name.
     */
    JSONArray personList;
    /**
     * Person chosen in the picker; written just before the confirmation dialog opens and read by
     * performTaskReAssign when the user confirms.
     */
    String reAssignedUser = "";
    /**
     * The views must be looked up before the loads start, because the response callbacks toggle
     * tableView and noDataFound. The two requests are sent back to back, and their responses may
     * arrive in either order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_assigned2others);
        enableToolbar();

        tableView = (TableLayout) findViewById(R.id.table_view);
        noDataFound = (TextView) findViewById(R.id.no_data_found);

        loadTasksAssignedToOthers();
        loadFollowUpPersons();
    }
    /**
     * Hides the header image and turns on the up arrow, which onOptionsItemSelected handles by
     * closing the activity.
     */
    public void enableToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.header);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Task Assigned to others");
        ImageView imgView = (ImageView) findViewById(R.id.head_image);
        imgView.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }
    /**
     * Does nothing when there is no connection, leaving the current table as it is. Otherwise the
     * table is hidden and the no-data text shown before the request, so an empty list, an error
     * status or an unparsable response all leave the no-data text on screen.
     */
    public void loadTasksAssignedToOthers() {
        if (Utils.isInternetConnected(TaskAssignedTo.this)) {
            tableView.setVisibility(View.GONE);
            noDataFound.setVisibility(View.VISIBLE);
            List<NameValuePair> params = Utils.getDefaultParams();

            ApiCallback callback = new ApiCallback() {
                // Status code 1 means success; any other code shows the server's statusMessage as
                // a toast and leaves the views as set before the request.
                @Override
                public void responseCallback(Context context, Activity act, String response) {
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        if (Integer.parseInt(responseObj.getString("statusCode")) == 1) {
                            ArrayList<TaskItem> tasksList = new ArrayList<>();
                            // A missing or non-array key makes getJSONArray throw JSONException,
                            // which the catch below prints, so the no-data text stays visible.
                            if (responseObj.getJSONArray("tasksAssignedToOthers") != null) {
                                JSONArray jsonArray = responseObj.getJSONArray("tasksAssignedToOthers");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    final TaskItem itementity = new TaskItem();
                                    itementity.setSlNo(object.getString("slNo"));
                                    itementity.setTaskID(object.getString("taskID"));
                                    itementity.setCustomerID(object.getString("customerID"));
                                    itementity.setCustomerName(object.getString("customerName"));
                                    itementity.setCustomerPhone1(object.getString("customerPhone1"));
                                    itementity.setCustomerPhone2(object.getString("customerPhone2"));
                                    itementity.setCustomerEmail(object.getString("customerEmail"));
                                    itementity.setNotes(object.getString("notes"));
                                    // In this list the assignedBy slot holds the assignee and
                                    // createdOn holds the assignment time; buildTable shows them
                                    // in columns three and four.
                                    itementity.setAssignedBy(object.getString("assignedTo"));
                                    itementity.setCreatedOn(object.getString("assignedOn"));
                                    itementity.setCompleteBy(object.getString("completeBy"));
                                    itementity.setStatus(object.getString("status"));
                                    tasksList.add(itementity);
                                }
                                // The table is revealed only when at least one task came back;
                                // buildTable still runs for an empty list and draws just the
                                // header.
                                if (tasksList.size() > 0) {
                                    tableView.setVisibility(View.VISIBLE);
                                    noDataFound.setVisibility(View.GONE);
                                }
                                buildTable(tasksList);
                                System.out.println("DATA LOADED : " + tasksList.size());
                            }
                        } else {
                            String msg = responseObj.getString("statusMessage");
                            Utils.showToast(TaskAssignedTo.this, msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            // ApiSender receives the activity, the callback and the params; execute passes the
            // endpoint and the method string GET, and the reply returns through responseCallback.
            ApiSender at = new ApiSender(TaskAssignedTo.this, callback, params);
            at.execute(Config.GetTasksAssignedToOthers, "GET");
        }
    }

    /**
     * Rebuilds the whole table, and clearing it first means a reload after a delete or
     * reassignment replaces the rows rather than adding to them. The header's fifth column is
     * relabeled STATUS because rows here show the task status in that column.
     */
    public void buildTable(ArrayList<TaskItem> tasks) {
        tableView.removeAllViews();
        System.out.println("Array Size : " + tasks.size());
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.task_row_header, null);
        TextView field5 = (TextView) header.findViewById(R.id.field5);
        field5.setText("STATUS");
        tableView.addView(header);
        for (int i = 0; i < tasks.size(); i++) {
            final TaskItem taskItem = tasks.get(i);
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.task_row_fields, null);
            // Stripes the rows. For i=1 (the second row), (1+1)%2==0, so it turns white; the
            // first, third and other odd-numbered rows keep the layout's background.
            if ((i + 1) % 2 == 0) {
                view.setBackgroundColor(getResources().getColor(R.color.white));
            }
            TextView field1 = (TextView) view.findViewById(R.id.field1);
            TextView field2 = (TextView) view.findViewById(R.id.field2);
            TextView field3 = (TextView) view.findViewById(R.id.field3);
            TextView field4 = (TextView) view.findViewById(R.id.field4);
            TextView field5s = (TextView) view.findViewById(R.id.field5);

            Button optionBtn = (Button) view.findViewById(R.id.option1);
            Button optionBtn1 = (Button) view.findViewById(R.id.option2);

            optionBtn.setVisibility(View.VISIBLE);
            optionBtn1.setVisibility(View.VISIBLE);

            field1.setText(taskItem.getSlNo());
            // Notes are rendered as HTML, so markup in them shows as formatting rather than raw
            // tags.
            field2.setText(Html.fromHtml(taskItem.getNotes()));
            field3.setText(taskItem.getAssignedBy());
            field4.setText(taskItem.getCreatedOn());
            field5s.setText(taskItem.getStatus());

            optionBtn.setPaintFlags(optionBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // The comparison ignores case, so "Completed" also matches. A completed task gets a
            // blank reassign button with no click listener, so it cannot be reassigned; the delete
            // button below stays active for every status.
            if(taskItem.getStatus().equalsIgnoreCase("completed")){
                optionBtn.setText("");
                optionBtn.setTextColor(getResources().getColor(R.color.default_text));
            }else{
                optionBtn.setTextColor(getResources().getColor(R.color.href_color));
                // taskItem is final, so each listener keeps its own row's task rather than the
                // last one in the loop.
                optionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        buildFollowUpPersons(taskItem);
                    }
                });
            }
            optionBtn1.setPaintFlags(optionBtn1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            optionBtn1.setTextColor(getResources().getColor(R.color.href_color));
            optionBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteAlert(taskItem);
                }
            });
            tableView.addView(view);
        }
    }

    /**
     * The picker lists personsNameArray, which loadFollowUpPersons sets when its response
     * succeeds. The chosen index is also used on personList, which matches because both were built
     * from the same array in the same order.
     */
    public void buildFollowUpPersons(final TaskItem taskItem){
        if (personsNameArray == null) {
            loadFollowUpPersons();
            return;
        }
        persons = new String[personsNameArray.size()];
        persons = personsNameArray.toArray(persons);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose a person to Re-Assign");
        builder.setItems(persons, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                try {
                    reAssignedUser = persons[item];
                    // The value sent to the server is the entry's followUpPerson field from
                    // personList at the clicked position; it overwrites the display name assigned
                    // just above.
                    reAssignedUser = personList.getJSONObject(item).getString("followUpPerson");
                    // Opens the confirmation for the same task; reAssignedUser already holds the
                    // choice that the request will send.
                    showReAssignAlert(taskItem);
                    dialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        // The list view is available once create has run, so the divider styling goes between
        // create and show.
        final ListView listv = alert.getListView();
        listv.setDivider(new ColorDrawable(android.graphics.Color.GRAY));  // set color
        listv.setDividerHeight(1); //set height
        alert.show();
    }
    /**
     * Only Yes starts the request. No just closes the dialog, and reAssignedUser keeps its value
     * until the next pick overwrites it.
     */
    public void showReAssignAlert(final TaskItem selectedRow) {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(TaskAssignedTo.this);
        alertBox.setTitle(Config.AppName);
        alertBox.setMessage("Do you really want to assign this task to another User?");
        alertBox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                performTaskReAssign(selectedRow);
            }
        });
        alertBox.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertBox.show();
    }
    /**
     * Sends the task's id as taskID and the stored reAssignedUser as reAssignedTo.
     */
    public void performTaskReAssign(final TaskItem taskItem){
        List<NameValuePair> params = Utils.getDefaultParams();
        params.add(new BasicNameValuePair("taskID", taskItem.getTaskID()));
        params.add(new BasicNameValuePair("reAssignedTo", reAssignedUser));

        ApiCallback callback = new ApiCallback() {
            @Override
            public void responseCallback(Context context, Activity act, String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // On success the task list is loaded again, so the table reflects the new
                    // assignee; otherwise the server's message is shown.
                    if (Integer.parseInt(responseObj.getString("statusCode")) == 1) {
                        Utils.showToast(context, "Task successfully Reassigned");
                        loadTasksAssignedToOthers();
                    } else {
                        String msg = responseObj.getString("statusMessage");
                        Utils.showToast(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        ApiSender at = new ApiSender(TaskAssignedTo.this, callback, params);
        at.execute(Config.ReassignTaskToOther, "GET");
    }

    /**
     * Skipped entirely when offline, in which case personsNameArray and personList keep whatever
     * they held before.
     */
    public void loadFollowUpPersons(){
        if (Utils.isInternetConnected(TaskAssignedTo.this)) {

            List<NameValuePair> params = Utils.getDefaultParams();

            ApiCallback callback = new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity act, String response) {
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        if (Integer.parseInt(responseObj.getString("statusCode")) == 1) {
                            // A fresh list on each successful response, so a reload never appends
                            // to old names.
                            personsNameArray = new ArrayList<>();
                            if (responseObj.getJSONArray("followupPersons") != null) {
                                personList = responseObj.getJSONArray("followupPersons");
                                JSONArray jsonArray = responseObj.getJSONArray("followupPersons");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    personsNameArray.add(object.getString("userDisplayName"));
                                }
                            }
                        } else {
                            String msg = responseObj.getString("statusMessage");
                            Utils.showToast(context, msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            ApiSender at = new ApiSender(TaskAssignedTo.this, callback, params);
            at.execute(Config.GetFollowUpPersons, "GET");
        }
    }

    /**
     * Only OK deletes; Cancel closes the dialog without sending a request.
     */
    public void showDeleteAlert(final TaskItem selectedRow) {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(TaskAssignedTo.this);
        alertBox.setTitle(Config.AppName);
        alertBox.setMessage("Do you want to delete this task?");
        alertBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                deleteTheTask(selectedRow);
            }
        });
        alertBox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertBox.show();
    }
    /**
     * Sends only the task id. On success it shows a toast and reloads the list, which rebuilds the
     * table without the deleted row; offline, nothing happens.
     */
    public void deleteTheTask(final TaskItem taskItem) {
        if (Utils.isInternetConnected(TaskAssignedTo.this)) {
            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("taskID", taskItem.getTaskID()));

            ApiCallback callback = new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity act, String response) {
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        if (Integer.parseInt(responseObj.getString("statusCode")) == 1) {
                            Utils.showToast(context, "Task Deleted successfully");
                            loadTasksAssignedToOthers();
                        } else {
                            String msg = responseObj.getString("statusMessage");
                            Utils.showToast(context, msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            ApiSender at = new ApiSender(TaskAssignedTo.this, callback, params);
            at.execute(Config.DeleteTaskAPI, "GET");
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.back_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in enableToolbar arrives as android.R.id.home and closes the
        // screen; other items go to the superclass.
        if(id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }
}
