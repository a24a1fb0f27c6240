/*
 * Shows a task dashboard of eight clickable cards, four for the user's own tasks and four for team
 * tasks, each with a count fetched from a server API. onCreate inflates the layout, sets up the
 * toolbar back arrow, binds views and card click handlers through initializeAll, and then calls
 * loadDashboardData. loadDashboardData sends a GET request through ApiSender and writes the
 * returned counts into the count TextViews from its callback. onResume calls loadDashboardData
 * again, so the counts refresh whenever the screen returns to view. Every card opens the same list
 * screen, TasksListCommon, which is told what to show by a screenName title and a screenNum code
 * from 1 to 8. The floating button opens TaskCreateNew.
 */
package co.melderix.ui.fragments.Task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.Utils;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import org.apache.http.NameValuePair;
import org.aviran.cookiebar2.CookieBar;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDashboard extends AppCompatActivity implements View.OnClickListener {

    /**
     * Clickable cards. They stay null until initializeAll binds them to layout views, and their
     * click listeners are attached in that same method.
     */
    MaterialCardView openTasksCard,todayTaskCard,overdueTaskCard,completedTasksCard;
    MaterialCardView otherTodayTasksCard,otherAssignedTasksCard,otherOverdueTasksCard,otherCompletedTasksCard;
    /**
     * Count labels that the API callback writes into. They point at views from the inflated
     * layout, so they are usable only after setContentView and initializeAll have run in onCreate.
     */
    TextView openTaskCount,todayTaskCount,overdueTaskCount,myCompletedTaskCount;
    TextView otherTodayTasksCount,otherAssignedTaskCount,otherOverdueTaskCount,otherCompletedTaskCount;

    FloatingActionButton addTasksFab;
    private Toolbar mToolbar;
    TableLayout tableView;
    TextView noDataFound = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_dashboard);

        //enable action bar back key
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // This call finds an action bar only because setSupportActionBar ran on the line before
        // it, making the toolbar the support action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back arrow closes this activity and returns to whichever screen
                // launched it.
                finish();
            }
        });

        // Order matters here. initializeAll binds the TextViews that the loadDashboardData
        // callback writes to, and it also binds addTasksFab, which gets its listener just below.
        // Both would still be null if this call came later.
        initializeAll();
        loadDashboardData();


        addTasksFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Opens the create-task screen. When that screen finishes and this activity
               // resumes, onResume reloads the counts, so a new task is reflected.
               Intent intent = new Intent(TaskDashboard.this,TaskCreateNew.class);
               startActivity(intent);
            }
        });

    }

    /**
     * Looks up every card, count label and the fab by layout id, then gives each card a listener
     * that starts TasksListCommon with its own extras. Each listener setup sits in its own try
     * block. If a card field is null because its id is not in the layout, the resulting exception
     * is shown as a toast and the remaining cards still get their listeners.
     */
    private void initializeAll() {
        openTasksCard = (MaterialCardView)findViewById(R.id.open_tasks_card);
        todayTaskCard = (MaterialCardView)findViewById(R.id.todays_task_card);
        overdueTaskCard = (MaterialCardView)findViewById(R.id.my_overdue_tasks_card);
        otherAssignedTasksCard = (MaterialCardView)findViewById(R.id.assigned_to_others_tasks_card);
        otherOverdueTasksCard = (MaterialCardView)findViewById(R.id.other_overdue_task_card);
        completedTasksCard = (MaterialCardView)findViewById(R.id.my_completed_tasks_card);
        otherCompletedTasksCard = (MaterialCardView)findViewById(R.id.other_completed_task_card);
        otherTodayTasksCard = (MaterialCardView)findViewById(R.id.assigned_to_others_today_tasks_card);

        openTaskCount = (TextView)findViewById(R.id.tasks_open_count);
        todayTaskCount = (TextView)findViewById(R.id.tasks_today_count);
        overdueTaskCount = (TextView)findViewById(R.id.tasks_my_overdue_count);
        otherAssignedTaskCount = (TextView)findViewById(R.id.tasks_assigned_others_count);
        otherOverdueTaskCount = (TextView)findViewById(R.id.tasks_other_overdue_count);
        myCompletedTaskCount = (TextView)findViewById(R.id.tasks_completed_count);
        otherCompletedTaskCount = (TextView)findViewById(R.id.tasks_other_completed_count);
        otherTodayTasksCount = (TextView)findViewById(R.id.tasks_assigned_others_today_count);

        addTasksFab = (FloatingActionButton)findViewById(R.id.add_task_fab);

        //today's task card
        try{
            // screenName is the title text passed to the list screen, and screenNum is a string
            // code, here "1" for my tasks due today. The trailing space inside screenName is
            // passed unchanged.
            todayTaskCard.setOnClickListener(view -> {
                Intent todaysTaskslistIntent = new Intent(TaskDashboard.this, TasksListCommon.class);
                todaysTaskslistIntent.putExtra("screenName", "My Tasks-Due Today ");
                todaysTaskslistIntent.putExtra("screenNum", "1");
                startActivity(todaysTaskslistIntent);
            });
        }
        catch (Exception ex){
            Toast.makeText(TaskDashboard.this,"Exception-"+ex.getMessage(),Toast.LENGTH_SHORT).show();
        }

        //my open task card
        try{
            openTasksCard.setOnClickListener(view -> {
                Intent openTaskslistIntent = new Intent(TaskDashboard.this, TasksListCommon.class);
                openTaskslistIntent.putExtra("screenName", "My Tasks-Open ");
                openTaskslistIntent.putExtra("screenNum", "2");
                startActivity(openTaskslistIntent);
            });
        }
        catch (Exception ex){
            Toast.makeText(TaskDashboard.this,"Exception-"+ex.getMessage(),Toast.LENGTH_SHORT).show();
        }

        //my Overdue task card
        try{
            overdueTaskCard.setOnClickListener(view -> {
                Intent overdueTaskslistIntent = new Intent(TaskDashboard.this, TasksListCommon.class);
                overdueTaskslistIntent.putExtra("screenName", "My Tasks-Overdue ");
                overdueTaskslistIntent.putExtra("screenNum", "3");
                startActivity(overdueTaskslistIntent);
            });
        }
        catch (Exception ex){
            Toast.makeText(TaskDashboard.this,"Exception-"+ex.getMessage(),Toast.LENGTH_SHORT).show();
        }

        //my completed task card
        try{
            completedTasksCard.setOnClickListener(view -> {
                Intent completedTaskslistIntent = new Intent(TaskDashboard.this, TasksListCommon.class);
                completedTaskslistIntent.putExtra("screenName", "My Tasks-Completed ");
                completedTaskslistIntent.putExtra("screenNum", "4");
                startActivity(completedTaskslistIntent);
            });
        }
        catch (Exception ex){
            Toast.makeText(TaskDashboard.this,"Exception-"+ex.getMessage(),Toast.LENGTH_SHORT).show();
        }

        //assigned to others today tasks card
        try{
            // Codes 5 to 8 follow the same order as codes 1 to 4 (due today, open, overdue,
            // completed), but for team tasks. For example, this card sends "5" with the title Team
            // Tasks-Due Today.
            otherTodayTasksCard.setOnClickListener(view -> {
                Intent otherTodaystaskslistIntent = new Intent(TaskDashboard.this, TasksListCommon.class);
                otherTodaystaskslistIntent.putExtra("screenName", "Team Tasks-Due Today ");
                otherTodaystaskslistIntent.putExtra("screenNum", "5");
                startActivity(otherTodaystaskslistIntent);
            });
        }
        catch (Exception ex){
            Toast.makeText(TaskDashboard.this,"Exception-"+ex.getMessage(),Toast.LENGTH_SHORT).show();
        }

        //other tasks open task card
        try{
            otherAssignedTasksCard.setOnClickListener(view -> {
                Intent othertaskslistIntent = new Intent(TaskDashboard.this, TasksListCommon.class);
                othertaskslistIntent.putExtra("screenName", "Team Tasks-Open ");
                othertaskslistIntent.putExtra("screenNum", "6");
                startActivity(othertaskslistIntent);
            });
        }
        catch (Exception ex){
            Toast.makeText(TaskDashboard.this,"Exception-"+ex.getMessage(),Toast.LENGTH_SHORT).show();
        }

        //team tasks overdue card
        try{
            otherOverdueTasksCard.setOnClickListener(view -> {
                Intent otherOverduetaskslistIntent = new Intent(TaskDashboard.this, TasksListCommon.class);
                otherOverduetaskslistIntent.putExtra("screenName", "Team Tasks-Overdue ");
                otherOverduetaskslistIntent.putExtra("screenNum", "7");
                startActivity(otherOverduetaskslistIntent);
            });
        }
        catch (Exception ex){
            Toast.makeText(TaskDashboard.this,"Exception-"+ex.getMessage(),Toast.LENGTH_SHORT).show();
        }

        //team tasks completed card
        try{
            otherCompletedTasksCard.setOnClickListener(view -> {
                Intent otherCompletedtaskslistIntent = new Intent(TaskDashboard.this, TasksListCommon.class);
                otherCompletedtaskslistIntent.putExtra("screenName", "Team Tasks-Completed ");
                otherCompletedtaskslistIntent.putExtra("screenNum", "8");
                startActivity(otherCompletedtaskslistIntent);
            });
        }
        catch (Exception ex){
            Toast.makeText(TaskDashboard.this,"Exception-"+ex.getMessage(),Toast.LENGTH_SHORT).show();
        }

    }

    /*Web API to get Dashboard DATA*/
    public void loadDashboardData() {
        // With no connection, no request is sent and the counts keep whatever they showed before.
        // The user sees a red offline banner instead.
        if(Utils.isInternetConnected(TaskDashboard.this)) {
            //Preparing request params
            List<NameValuePair> params = Utils.getDefaultParams();

            // building an async object
            ApiSender dashboardRequest = new ApiSender(TaskDashboard.this, new ApiCallback() {

                // response from the server after the GET call to the API
                @Override
                public void responseCallback(Context ctx, Activity act, String responseData) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        // The response body is parsed as a JSON object. A statusCode whose string
                        // parses to the int 1 counts as success. Any other number shows the
                        // server's statusMessage as a toast and leaves the counts unchanged.
                        if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {
                            //Getting task dashboard data
                            if(jsonObject.getJSONObject("tasksDashboardArray") != null) {
                                // The counts arrive in a nested object named tasksDashboardArray.
                                // Each value is read with getString. A missing key throws
                                // JSONException, which skips the remaining setText calls, so the
                                // later labels keep their earlier values.
                                JSONObject dashboard = jsonObject.getJSONObject("tasksDashboardArray");

                                //my tasks data
                                todayTaskCount.setText(dashboard.getString("myTodaysTasks"));
                                // When editing the mapping, note that the key names differ from
                                // the field names. myTasksOpen feeds openTaskCount, and
                                // myTasksCompleted feeds myCompletedTaskCount.
                                openTaskCount.setText(dashboard.getString("myTasksOpen"));
                                myCompletedTaskCount.setText(dashboard.getString("myTasksCompleted"));

                                //other tasks data
                                otherAssignedTaskCount.setText(dashboard.getString("othersTasksOpen"));
                                otherCompletedTaskCount.setText(dashboard.getString("othersTasksCompleted"));

                                //overdue tasks data
                                overdueTaskCount.setText(dashboard.getString("myTasksOpenOverdue"));
                                // The two overdue labels are filled from the myTasksOpenOverdue
                                // and othersTasksOpenOverdue keys. The team due-today label below
                                // is filled from othersTodaysTasks.
                                otherOverdueTaskCount.setText(dashboard.getString("othersTasksOpenOverdue"));
                                //other today tasks
                                otherTodayTasksCount.setText(dashboard.getString("othersTodaysTasks"));

                            }
                        }
                        else
                        {
                            Utils.showToast(TaskDashboard.this,jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        // Parse failures are only logged to the stack trace. The user gets no
                        // message, and labels not yet set keep their previous text.
                        e.printStackTrace();


                    }
                }

            }, params);

            // sending the GET request to the dashboard URL
            dashboardRequest.execute(Config.getTaskDashboardDataAPI, "GET");
        }
        else{
            // The offline banner appears at the bottom of the screen, slides in from the left and
            // out to the right, and stays for 5000 ms. Its colors are given as resource ids from
            // the app's color resources.
            CookieBar.build(TaskDashboard.this)
                    .setTitle("You are offline!!")
                    .setMessage("Oops..Please check your internet connection!!")

                    .setCookiePosition(Gravity.BOTTOM)
                    .setAnimationIn(android.R.anim.slide_in_left,android.R.anim.slide_in_left)
                    .setAnimationOut(android.R.anim.slide_out_right,android.R.anim.slide_out_right)
                    .setBackgroundColor(R.color.md_red_700)
                    .setMessageColor(R.color.md_white_1000)
                    .setDuration(5000) // 5 seconds
                    .show();
        }

    }//End of Loading Task Dashboard data

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.back_menu, menu);
        // Returning true makes the inflated back_menu items show in the toolbar.
        return true;
    }

    /**
     * This is the View.OnClickListener method the class declares. Card taps do not pass through
     * it, because each card gets its own lambda listener in initializeAll.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {


        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Android calls onResume right after onCreate on first launch too, so on first display
        // loadDashboardData runs from both methods. Later calls refresh the counts after returning
        // from TasksListCommon or TaskCreateNew.
        loadDashboardData();
    }


}
