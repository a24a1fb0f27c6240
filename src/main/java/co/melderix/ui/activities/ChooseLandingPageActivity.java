/*
 * Shows a home dashboard with counts of unqualified leads, qualified leads and customers, and
 * cards that open the lead, task, customer, help and settings screens. onCreate binds the views,
 * wires the click handlers and calls loadDashboardData, which runs again on every onResume. That
 * method checks connectivity, sends a GET through ApiSender, and fills the counts and the user
 * name from the JSON reply inside the callback. The customer card writes a flag to the "MELDERIX"
 * preferences before it opens its screen. Logout asks for confirmation, then clears the session
 * and five cached data holders.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.melderix.R;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.ui.fragments.Task.TaskDashboard;
import co.melderix.utils.Config;
import co.melderix.utils.DataSaverHelper.CalenderTabDataSaver;
import co.melderix.utils.DataSaverHelper.OverdueFragmentDataSaver;
import co.melderix.utils.DataSaverHelper.PipelineFragmentDataSaver;
import co.melderix.utils.DataSaverHelper.StarredFragmentDataSaver;
import co.melderix.utils.DataSaverHelper.TodaysFragmentDataSaver;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import com.google.android.material.card.MaterialCardView;

import es.dmoral.toasty.Toasty;

import java.util.List;

import org.apache.http.NameValuePair;
import org.aviran.cookiebar2.CookieBar;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLandingPageActivity extends AppCompatActivity {
    TextView userName;
    TextView unqualifedLeadsCount;
    TextView qualifiedLeadsCount;
    TextView customersCount;
    TextView logoutTV;
    private ProgressBar progressBar;
    SharedPreferences sharedPreferences;
    SessionManager session;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Hold the user info parsed from the session and the name taken from it; they stay null and
     * empty until a successful reply reaches the name lookup.
     */
    JSONObject userInfoNew = null;
    String displayName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_dashboard);
        Toolbar toolbar = findViewById(R.id.header_layout);
        // The title text is blanked so the header image shown below stands in for it on the
        // toolbar.
        toolbar.setTitle("");
        ImageView headImage = findViewById(R.id.head_image);
        headImage.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        userName = findViewById(R.id.logged_in_username);
        unqualifedLeadsCount = findViewById(R.id.dashboard_unqualified_count);
        qualifiedLeadsCount = findViewById(R.id.dashboard_qualified_count);
        customersCount = findViewById(R.id.dashboard_customer_count);
        logoutTV = findViewById(R.id.logout_tv_dashboard);
        //Shared Preferences
        sharedPreferences = getSharedPreferences("MELDERIX", Context.MODE_PRIVATE);
        // One editor is created here and captured by the customer card listener, so every click
        // reuses it to write its flag.
        SharedPreferences.Editor editor = getSharedPreferences("MELDERIX", MODE_PRIVATE).edit();
        MaterialCardView goToUnqualifiedScreen = findViewById(R.id.go_to_unqualified_lead);
        MaterialCardView goToQualifiedScreen = findViewById(R.id.go_to_leads);
        MaterialCardView goToTaskScreen = findViewById(R.id.go_to_tasks);
        MaterialCardView goToCustomerScreen = findViewById(R.id.go_to_customers);
        TextView knowMore = findViewById(R.id.click_to_know_more);
        TextView goToSettings = findViewById(R.id.bottom_info_tv);
        //Session initialization
        session = new SessionManager(ChooseLandingPageActivity.this);
        // Counts are requested before the listeners are attached; the views they fill were bound
        // above, so the callback always has its targets.
        loadDashboardData();

        knowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An ACTION_VIEW intent on this URI hands the help page to whatever app on the
                // device handles web links.
                Uri uri = Uri.parse("https://helpdesk.example/help/unqualifiedleads.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        goToSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseLandingPageActivity.this,SetDefaultLandingScreenActivity.class);
                startActivity(intent);
            }
        });

        goToUnqualifiedScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseLandingPageActivity.this,MainActivityUnqualified.class);
                startActivity(intent);
            }
        });

        goToQualifiedScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseLandingPageActivity.this,MainActivity.class);
                startActivity(intent);
            }
        });

        goToTaskScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseLandingPageActivity.this,TaskDashboard.class);
                startActivity(intent);
            }
        });
        logoutTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutAlert();
            }
        });
        goToCustomerScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseLandingPageActivity.this,WonDealsListActivity.class);
                // The flag is written before the activity starts, and it is never reset on this
                // screen, so it stays "YES" after the first customer card tap; apply writes to
                // disk asynchronously, though the in-memory preferences update at once.
                editor.putString("comingFromDashboard","YES").apply();
                startActivity(intent);
            }
        });
    }
    private void setUpToolBar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar just set, so these calls show an up arrow on it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The up arrow closes this activity instead of going to a parent screen.
        toolbar.setNavigationOnClickListener((v) -> {
            finish();
        });
    }
    public void loadDashboardData() {
        try{
            // With no connection, no request is sent and the existing count texts are left
            // unchanged; only the offline banner below appears.
            if(Utils.isInternetConnected(ChooseLandingPageActivity.this)){
                List<NameValuePair> params;
                params = Utils.getDefaultParams();
                ApiSender apiSender = new ApiSender(ChooseLandingPageActivity.this, new ApiCallback() {
                    @Override
                    public void responseCallback(Context context, Activity activity, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // statusCode arrives as a string and must parse to exactly 1 to fill
                            // the counts; any other number shows the server's statusMessage
                            // instead.
                            if(Integer.parseInt(jsonObject.getString("statusCode"))==1){
                                unqualifedLeadsCount.setText(jsonObject.getString("totalUnqualifiedLeads"));
                                qualifiedLeadsCount.setText(jsonObject.getString("totalQualifiedLeads"));
                                customersCount.setText(jsonObject.getString("totalCustomers"));
                                try{
                                    // The display name comes from the "userInfo" JSON stored in
                                    // the session. If that read, parse or key lookup throws, the
                                    // catch falls back to the userName field of this reply.
                                    userInfoNew = new JSONObject(SessionManager.getFromSession("userInfo"));
                                    displayName = userInfoNew.get("userDisplayName").toString();
                                    userName.setText(displayName);
                                }catch (Exception ex){
                                    System.out.println(ex.getMessage());
                                    userName.setText(jsonObject.getString("userName"));
                                }

                            }else{
                                // The counts are not cleared here, so a failed reply leaves the
                                // previous values on screen.
                                Utils.showToast(ChooseLandingPageActivity.this, jsonObject.getString("statusMessage"));
                            }
                        } catch (JSONException e) {
                            // A missing key or malformed reply lands here and shows a generic
                            // error toast.
                            e.printStackTrace();
                            Toasty.error(ChooseLandingPageActivity.this,"Oops!!! Sorry, Something went wrong.., Please try again!!",Toast.LENGTH_LONG).show();
                        }
                    }
                }, params);
                // Get dashboard counts
                apiSender.execute(Config.GetMainMenuDashboardData, "GET");
            }else{
                // The offline banner slides in from the left and out to the right at the bottom
                // for 5000 ms, with colours passed as resource ids.
                CookieBar.build(ChooseLandingPageActivity.this)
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
        }catch (Exception ex){
            // Catches failures thrown in this method while it checks the connection or builds and
            // starts the request.
            System.out.println("Exception in loading dashboard data... -> "+ex.getMessage());
            Toasty.error(ChooseLandingPageActivity.this,"Oops!!! Sorry, Something went wrong.., Please try again!!",Toast.LENGTH_LONG).show();
        }

    }

    public void showLogoutAlert(){
        AlertDialog.Builder builder= new AlertDialog.Builder(ChooseLandingPageActivity.this);
        builder.setTitle(Config.AppName);
        builder.setMessage("Are you sure you want to logout of MeldeRix?");
        builder.setPositiveButton("Ok", (dialog, which) -> {
            // The session is logged out first, then each of the five singleton data holders is
            // reset so their stored fragment data does not carry over to the next login.
            session.logoutUser(ChooseLandingPageActivity.this);
            CalenderTabDataSaver.getInstance().resetData();
            OverdueFragmentDataSaver.getInstance().resetData();
            PipelineFragmentDataSaver.getInstance().resetData();
            StarredFragmentDataSaver.getInstance().resetData();
            TodaysFragmentDataSaver.getInstance().resetData();
            // finish closes this dashboard after logout.
            finish();
        });
        // The empty handler just lets the dialog's default dismissal close it without logging out.
        builder.setNegativeButton("Cancel", (dialog, which) -> {

        });
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the counts each time the user comes back from a screen opened
        // by one of the cards.
        loadDashboardData();
    }


    /**
     * The body is empty and super is not called, so the back button does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
