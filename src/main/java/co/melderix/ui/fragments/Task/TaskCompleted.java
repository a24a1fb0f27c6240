/*
 * Shows the current user's completed tasks as a read-only table. onCreate sets up the toolbar and
 * looks up the views, then loadCompletedTasks requests the list. On success it parses each entry
 * into a TaskItem and passes the list to buildTable, which redraws the table from scratch. Rows
 * carry no actions, and the only interaction is the up arrow, which closes the screen.
 */
package co.melderix.ui.fragments.Task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCompleted extends AppCompatActivity implements View.OnClickListener {
    TableLayout tableView;
    private Toolbar mToolbar;
    TextView noDataFound = null;
    /**
     * The views are looked up before the load starts, because the response callback switches
     * between tableView and noDataFound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_completed);
        enableToolbar();

        tableView = (TableLayout) findViewById(R.id.table_view);
        noDataFound = (TextView) findViewById(R.id.no_data_found);

        loadCompletedTasks();

    }
    public void enableToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.header);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("My Completed Tasks");
        ImageView imgView = (ImageView) findViewById(R.id.head_image);
        imgView.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }
    /**
     * Offline, no request is made and the views stay as the layout declares them. Otherwise the
     * table is hidden and the no-data text shown first, so an error status, a parse failure or an
     * empty list all leave the no-data text visible.
     */
    public void loadCompletedTasks() {
        if (Utils.isInternetConnected(TaskCompleted.this)) {
            tableView.setVisibility(View.GONE);
            noDataFound.setVisibility(View.VISIBLE);
            List<NameValuePair> params = Utils.getDefaultParams();

            ApiCallback callback = new ApiCallback() {
                // Status code 1 means success; any other code shows the server's statusMessage as
                // a toast.
                @Override
                public void responseCallback(Context context, Activity act, String response) {
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        if (Integer.parseInt(responseObj.getString("statusCode")) == 1) {
                            ArrayList<TaskItem> tasksList = new ArrayList<>();
                            // A missing or non-array myCompletedTasks key makes getJSONArray throw
                            // JSONException, which is caught below, leaving the no-data text in
                            // place.
                            if (responseObj.getJSONArray("myCompletedTasks") != null) {
                                JSONArray jsonArray = responseObj.getJSONArray("myCompletedTasks");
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
                                    itementity.setAssignedBy(object.getString("assignedBy"));
                                    itementity.setCreatedOn(object.getString("createdOn"));
                                    // Here the completeBy slot holds the completion time, which
                                    // buildTable puts in column five; no status is read for this
                                    // list.
                                    itementity.setCompleteBy(object.getString("completedOn"));
                                    tasksList.add(itementity);
                                }
                                // The table appears only when at least one task arrived, though
                                // buildTable still runs for an empty list and draws only the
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
                            Utils.showToast(TaskCompleted.this, msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            ApiSender apiSender = new ApiSender(TaskCompleted.this, callback, params);
            apiSender.execute(Config.GetMyCompletedTasks, "GET");
        }
    }

    /**
     * Clearing the table first means every call replaces the rows. The header's sixth and seventh
     * columns are hidden to match rows that show no action buttons, and the fifth header keeps the
     * layout's label.
     */
    public void buildTable(ArrayList<TaskItem> tasksList) {
        tableView.removeAllViews();
        System.out.println("Array Size : " + tasksList.size());
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.task_row_header, null);
        TextView field6 = (TextView) header.findViewById(R.id.field6);
        TextView field7 = (TextView) header.findViewById(R.id.field7);
        field6.setVisibility(View.GONE);
        field7.setVisibility(View.GONE);
        tableView.addView(header);
        for (int i = 0; i < tasksList.size(); i++) {
            TaskItem taskItem = tasksList.get(i);
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.task_row_fields, null);
            // Alternate striping: the second, fourth and other even-numbered rows (i=1, 3, …) turn
            // white, and the rest keep the layout's background.
            if ((i + 1) % 2 == 0) {
                view.setBackgroundColor(getResources().getColor(R.color.white));
            }
            TextView field1 = (TextView) view.findViewById(R.id.field1);
            TextView field2 = (TextView) view.findViewById(R.id.field2);
            TextView field3 = (TextView) view.findViewById(R.id.field3);
            TextView field4 = (TextView) view.findViewById(R.id.field4);
            TextView field5 = (TextView) view.findViewById(R.id.field5);
            Button optionBtn = (Button) view.findViewById(R.id.option1);
            Button optionBtn1 = (Button) view.findViewById(R.id.option2);

            // Both action buttons are hidden, so completed tasks cannot be changed from this
            // screen.
            optionBtn.setVisibility(View.GONE);
            optionBtn1.setVisibility(View.GONE);

            field1.setText(taskItem.getSlNo());
            // Notes are rendered from HTML, so their markup shows as formatting rather than tags.
            field2.setText(Html.fromHtml(taskItem.getNotes()));
            field3.setText(taskItem.getAssignedBy());
            field4.setText(taskItem.getCreatedOn());
            field5.setText(taskItem.getCompleteBy());
            tableView.addView(view);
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
