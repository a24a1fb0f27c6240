/*
 * Main screen for working unqualified leads. When the session reports a login, onCreate reads the
 * stored userInfo JSON into the header and the pay button, builds the drawer and a four-tab bar,
 * and shows the pipeline fragment in content_frame. Drawer picks and tab clicks then either
 * replace the fragment in that frame or start another activity. The tab views and their two sets
 * of icons are kept in three parallel lists, indexed by tab, which tabBarActionSetup fills once
 * and the highlight methods read. Public methods such as updateTabCounts, loadContacts,
 * loadAllThree and versionCheck fetch server data or apply it to session storage, the tab badges
 * and the pay fields.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import co.melderix.R;
import co.melderix.adapters.SideMenuAdapter;
import co.melderix.internetDetector.MyApplication;
import co.melderix.models.SideMenuItem;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.services.ApiSenderNoPd;
import co.melderix.ui.fragments.AttendanceStartEnd;
import co.melderix.ui.fragments.CreateLead;
import co.melderix.ui.fragments.OverdueFragmentUnqualified;
import co.melderix.ui.fragments.PipeLineFragmentUnqualified;
import co.melderix.ui.fragments.QualifiedLeadsFragment;
import co.melderix.ui.fragments.TodaysFragmentUnqualified;
import co.melderix.utils.Config;
import co.melderix.utils.DataSaverHelper.CalenderTabDataSaver;
import co.melderix.utils.DataSaverHelper.OverdueFragmentDataSaver;
import co.melderix.utils.DataSaverHelper.PipelineFragmentDataSaver;
import co.melderix.utils.DataSaverHelper.StarredFragmentDataSaver;
import co.melderix.utils.DataSaverHelper.TodaysFragmentDataSaver;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import com.codemybrainsout.ratingdialog.RatingDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityUnqualified extends AppCompatActivity {

    /**
     * Set by updateTabCounts from the "tasks" value, or to "0" when that value is missing, JSON
     * null or "0".
     */
    public String taskCount = "0";
    private Toolbar headerLayout;
    private ActionBarDrawerToggle menuToggle = null;
    private DrawerLayout drawerLayout = null;
    private ListView drawerList = null;
    private ArrayList<String> menus = null;
    /**
     * Parallel to the two drawable lists below: position i in all three is tab i, as long as
     * tabBarActionSetup runs only once on these empty lists.
     */
    private ArrayList<RelativeLayout> tabBarItems = new ArrayList<>();
    private ArrayList<Drawable> tabbarSelectedImage = new ArrayList<Drawable>();
    private ArrayList<Drawable> tabbarUnSelectedImage = new ArrayList<Drawable>();
    /**
     * Stays -1 until a drawer item is picked; displayView then stores the clicked position here.
     */
    private int selectedFragmentIndex = -1;

    /**
     * Filled from userInfo in onCreate and may be replaced later by CheckValidVersion. The pay
     * button's dialog reads this field when it is clicked, so a later update affects every click
     * that follows.
     */
    private String payNowURL = "";
    private String referralURL = "";
    private ApiSender apiSender;
    private ApiSender apiSenderFilter;
    LinearLayout mainView;
    private Utils utils;
    SessionManager session;
    public ImageView headImage;
    private TextView uname,unameNew;
    private TextView validateDateTextView;
    private RelativeLayout tutorView;
    private Button payNowButton;


    ArrayList<SideMenuItem> sideMenuItems;
    TypedArray menuIcon;
    String[] menuTitle;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Static, so one value is shared by every instance. onBackPressed asks it whether unsaved data
     * exists and sets it back to null once the user agrees to leave.
     */
    public static CreateLead createLead;
    Menu globalMenu;

    /**
     * Builds the screen in a fixed order. The layout is set first; a failure there only shows a
     * toast, and the lookups that follow then return null. The rating dialog is offered before the
     * login check. The header, drawer and tabs are built only for a logged-in session. The
     * connectivity check runs in every case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
         setContentView(R.layout.activity_main_unqualified);
        }
        catch (Exception ex){
            Toast.makeText(MainActivityUnqualified.this, "Oops..Something went wrong!! Please try again", Toast.LENGTH_SHORT).show();
        }
        Log.v("onCreate", "maxMemory:"+ Runtime.getRuntime().maxMemory());
        Log.v("onCreate", "memoryClass:"+((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass());

        showRatingDialog();
        session= new SessionManager(this);
        if(session.checkLogin()){
            uname = findViewById(R.id.user_name);
            unameNew = findViewById(R.id.user_name_new);

            validateDateTextView = findViewById(R.id.validityTextView);
            payNowButton = findViewById(R.id.payNowButton);

            String privilegeID="";
            String userDisplayInfo = "";
            String firstTime = "NO";
            if(SessionManager.getFromSession("username")!=null){
                userDisplayInfo =SessionManager.getFromSession("username");
            }

            // The value returned here is not used.
            SessionManager.getFromSession("userId");
            if(!userDisplayInfo.isEmpty()) {
                userDisplayInfo=userDisplayInfo.charAt(0)+ "";
                // userDisplayInfo holds only its first character at this point, so the result is
                // that character upper-cased. For example, "alice" becomes "A". It is overwritten
                // by userDisplayName below if userInfo parses.
                userDisplayInfo=userDisplayInfo.toUpperCase()+userDisplayInfo.substring(1,userDisplayInfo.length());
            }

            // If "firstTime" is missing from the session, the comparison below throws a
            // NullPointerException, which the empty catch swallows, so nothing is stored.
            firstTime = SessionManager.getFromSession("firstTime");
            try {
                if(firstTime.equalsIgnoreCase("YES")){
                    firstTime = "NO";
                    SessionManager.storeInSession("firstTime",firstTime);
                }
            } catch (Exception ex) {
            }

            // Reads every key through get, so a missing key throws a JSONException. The header,
            // the expiry text and the pay button listener are then left unset, and the drawer and
            // tabs are still built after the catch.
            try {
                JSONObject jsonObject = new JSONObject(SessionManager.getFromSession("userInfo"));
                userDisplayInfo = jsonObject.get("userDisplayName").toString();
                jsonObject.get("userName").toString();
                String subscriptionExpiryDate = jsonObject.get("subscriptionExpiryDate").toString();
                privilegeID = jsonObject.get("privilegeID").toString();
                payNowURL = jsonObject.get("payNow").toString();
                referralURL = jsonObject.get("referralURL").toString();
                uname.setText(userDisplayInfo);
                uname.setAllCaps(true);
                uname.setSelected(true);
                uname.setSingleLine(false);

                validateDateTextView.setText(subscriptionExpiryDate);

                // Copied into a final local so the click lambda can capture it. The value is fixed
                // now, while payNowURL is read at click time.
                String finalPrivilegeID = privilegeID;
                payNowButton.setOnClickListener(v -> {

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityUnqualified.this);
                    builder.setTitle("Pay Now?")
                            .setMessage("You will now be redirected to OneDollarCRM Payment Screen..")
                            .setCancelable(false)
                            .setPositiveButton("OK", (dialog, id) -> {
                                dialog.cancel();
                                Intent i = new Intent(MainActivityUnqualified.this, PaymentScreen.class);
                                // The privilege is added as one more query parameter. For example,
                                // a payNow of "P" and a privilegeID of "3" produce the extra
                                // "P&privilegeID=3".
                                i.putExtra("PAYMENT_URL", payNowURL + "&privilegeID=" + finalPrivilegeID);
                                startActivity(i);
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                });

            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }

            // buildSideMenu has to run first because it installs the toolbar through initHeader.
            // getSupportActionBar, used a few lines below, depends on that.
            buildSideMenu();
            tabBarActionSetup();

            // Tab 0 is highlighted here, but resetTabs at the end of this block clears every
            // highlight again. The pipeline fragment therefore opens with no tab shown as
            // selected.
            changeTabBarItem(0);

            getFragmentManager().beginTransaction().replace(R.id.content_frame, new PipeLineFragmentUnqualified()).commit();

            getSupportActionBar().setTitle("All Assigned");
            getString(R.string.app_name);
            ImageView imageView = findViewById(R.id.head_image);
            imageView.setVisibility(View.GONE);
            resetTabs();
        }
        // Uses the same active-network test as isNetworkAvailable and passes the result to
        // changeTextStatus.
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        if(isConnected) {
            changeTextStatus(true);
        } else {
            changeTextStatus(false);
        }
    }


    /**
     * The form listener passes the text the user types in the rating dialog's feedback form to
     * sendFeedback. Submitting the form is the only path to the feedback request.
     */
    private void showRatingDialog() {
         RatingDialog ratingDialog = new RatingDialog.Builder(this)
                .threshold(4)
                .session(5)
                .title("How was your experience with us?")
                .positiveButtonText("Not Now")
                .positiveButtonBackgroundColor(R.color.bar_color)
                .negativeButtonText("Never")
                .negativeButtonBackgroundColor(R.color.title_color)
                .formTitle("Submit Feedback")
                .formHint("Tell us where we can improve and what more features you would like to see in the app")
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    public void onFormSubmitted(String feedback) {
                        sendFeedback(feedback);
                    }
                }).build();

        ratingDialog.show();
    }

    /**
     * Nothing is sent while offline. Otherwise the default parameters plus "feedback" go to
     * Config.sendFeedback as a GET request.
     */
    public void sendFeedback(String feedback) {
        if(Utils.isInternetConnected(MainActivityUnqualified.this)) {
            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
            nameValuePairs.add(new BasicNameValuePair("feedback", feedback));
            new ApiSender(MainActivityUnqualified.this, new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String response) {
                    try {
                        JSONObject the_jsonobject = new JSONObject (response);
                        Log.e("Response", response);
                        // A statusCode of 1 is the only value that shows the thank-you toast; any
                        // other value passes silently.
                        int responseCode = Integer.parseInt(the_jsonobject.getString("statusCode"));
                        if(responseCode == 1) {
                            Toast.makeText(MainActivityUnqualified.this, "Thanks for the feedback..", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, nameValuePairs).execute(Config.sendFeedback, "GET");
        }
    }

    /**
     * Parameters are read from the "MeldeRix" preferences' userInfo JSON. A missing key or
     * missing userInfo ends in the catch, and no request is sent. The raw response is stored under
     * "todaysdata" without being checked.
     */
    public void loadContacts(){
        if (Utils.isInternetConnected(MainActivityUnqualified.this)){
            try{
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                SharedPreferences sharedPreferences = getSharedPreferences("MeldeRix", Context.MODE_PRIVATE);
                JSONObject prefsObject = new JSONObject(sharedPreferences.getString("userInfo", ""));
                nameValuePairs.add(new BasicNameValuePair("orgID", prefsObject.get("orgID").toString()));
                nameValuePairs.add(new BasicNameValuePair("outletID", prefsObject.get("outletID").toString()));
                nameValuePairs.add(new BasicNameValuePair("crmVersion", "2.4"));
                nameValuePairs.add(new BasicNameValuePair("username", prefsObject.get("userName").toString()));
                nameValuePairs.add(new BasicNameValuePair("apiKey", prefsObject.get("apiKey").toString()));
                nameValuePairs.add(new BasicNameValuePair("privilegeID", prefsObject.get("privilegeID").toString()));
                nameValuePairs.add(new BasicNameValuePair("deviceDate", Utils.getDeviceDate()));
                nameValuePairs.add(new BasicNameValuePair("deviceTime", Utils.getDeviceTimeLocation()));
                nameValuePairs.add(new BasicNameValuePair("timeZone", Utils.getDeviceTimezone()));

                new ApiSenderNoPd(MainActivityUnqualified.this, new ApiCallback() {
                    @Override
                    public void responseCallback(Context context, Activity activity, String response) {
                        Log.e("RES",response+"res");
                        SessionManager.storeInSession("todaysdata", response);
                    }
                }, nameValuePairs).execute(Config.GetTodaysFollowupsAPIJSONUnqualified, "GET");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Paired with showTabs. displayView and updateTabCounts also make this bar visible again.
     */
    public void hideTabs(){
        findViewById(R.id.tab_bar_unqualified).setVisibility(View.GONE);
    }

    public void showTabs(){
        findViewById(R.id.tab_bar_unqualified).setVisibility(View.VISIBLE);
    }

    /**
     * Called from buildSideMenu. The toolbar has to be set as the support action bar here before
     * anything sets a title or the drawer toggle reads the home button.
     */
    private void initHeader() {
        headerLayout = findViewById(R.id.header_layout);
        headerLayout.setTitle("");
        headImage = findViewById(R.id.head_image);
        headImage.setVisibility(View.VISIBLE);
        setSupportActionBar(headerLayout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_menu, menu);
        return true;
    }

    /**
     * menuToggle is created in buildSideMenu, so this handler assumes that the logged-in branch of
     * onCreate has run.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // The toggle handles the home button first and opens or closes the drawer. Only clicks it
        // does not consume reach the settings check.
        if (menuToggle.onOptionsItemSelected(item))
            return true;

        if (itemId == R.id.action_settings_unq) {
            Toast.makeText(this, "CLICKED in Main Act", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(MainActivityUnqualified.this,SettingsNew.class));

            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * After the activity state is restored, syncState brings the drawer indicator in line with
     * whether the drawer is open. The null check covers the case where buildSideMenu never ran
     * because no login was found.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (menuToggle != null) {
            menuToggle.syncState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_LOCATION is handled by the attendance fragment shown in the content frame
        Fragment current = getFragmentManager().findFragmentById(R.id.content_frame);
        // The location result is handed on only while an AttendanceStartEnd is the fragment in
        // content_frame. Every other result, or the same code with another fragment showing, goes
        // to the default handling.
        if (requestCode == AttendanceStartEnd.REQUEST_LOCATION && current instanceof AttendanceStartEnd) {
            current.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sets up the toolbar, fills the drawer list from paired title and icon arrays, and attaches
     * the toggle. That toggle is what onOptionsItemSelected and onPostCreate rely on.
     */
    public void buildSideMenu() {

        initHeader();
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);

        // A null, "1", "2" or "3" privillageID all load the same unqualified_1 title and icon
        // arrays.
        if(SessionManager.getFromSession("privillageID")==null || SessionManager.getFromSession("privillageID").equalsIgnoreCase("1")){
            menuTitle = getResources().getStringArray(R.array.menu_title_unqualified_1);
            menuIcon = getResources().obtainTypedArray(R.array.menu_icon_unqualified_1);
        }
        else if(SessionManager.getFromSession("privillageID").equalsIgnoreCase("2")){
            menuTitle = getResources().getStringArray(R.array.menu_title_unqualified_1);
            menuIcon = getResources().obtainTypedArray(R.array.menu_icon_unqualified_1);
        }else if(SessionManager.getFromSession("privillageID").equalsIgnoreCase("3")) {
            menuTitle = getResources().getStringArray(R.array.menu_title_unqualified_1);
            menuIcon = getResources().obtainTypedArray(R.array.menu_icon_unqualified_1);
        }
        // Titles and icons are paired by index. If the icon array is shorter than the title array,
        // getResourceId returns the default -1 for the missing entries.
        sideMenuItems = new ArrayList<>();
        for(int i=0; i < menuTitle.length; i++){
            sideMenuItems.add(new SideMenuItem(menuTitle[i],menuIcon.getResourceId(i, -1)));
        }
        SideMenuAdapter adapter = new SideMenuAdapter(this, R.layout.slide_menu_item,sideMenuItems);

        drawerList.setAdapter(adapter);
        // The clicked row position goes straight to displayView, whose switch handles positions 0
        // to 6.
        drawerList.setOnItemClickListener((parent, view, position, id) -> displayView(position));
        // Both overrides call invalidateOptionsMenu, so the options menu is rebuilt each time the
        // drawer opens or closes.
        menuToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }
        };

        drawerLayout.setDrawerListener(menuToggle);
    }

    public void refreshMenu() {
        invalidateOptionsMenu();
    }

    /**
     * Hides the header image, as displayView and handleTabAction also do before they change the
     * content.
     */
    public void hideTitle(){
         ImageView imageView = findViewById(R.id.head_image);
        imageView.setVisibility(View.GONE);
    }

    /**
     * Handles a drawer pick. Every privillageID branch maps positions the same way. Position 0
     * opens the landing-page chooser, 1 shows the pipeline fragment and 2 shows the attendance
     * fragment with calledFrom "unqualified". Positions 3, 4 and 5 open the call tracker, settings
     * and drawer settings activities, and 6 asks to log out. Whatever the choice, the tab
     * highlights are cleared, the tab bar is shown and the drawer is closed.
     */
    private void displayView(int position) {

        Fragment pageFragment = null;
        Bundle bundle;
        ImageView imageView = findViewById(R.id.head_image);
        imageView.setVisibility(View.GONE);
        resetTabs();
        if(SessionManager.getFromSession("privillageID")==null || SessionManager.getFromSession("privillageID").equalsIgnoreCase("1")) {
            switch (position) {
                case 0:
                    selectedFragmentIndex = position;
                    Intent intent = new Intent(this, ChooseLandingPageActivity.class);
                    startActivity(intent);
                    break;
                case 1:
                    selectedFragmentIndex = position;
                    pageFragment = new PipeLineFragmentUnqualified();
                    getFragmentManager().beginTransaction().replace(R.id.content_frame, pageFragment).commit();
                    getSupportActionBar().setTitle("All Assigned(Unq)");
                    break;
                case 2:
                    selectedFragmentIndex = position;
                    bundle = new Bundle();
                    bundle.putString("calledFrom", "unqualified");
                    pageFragment = new AttendanceStartEnd();
                    pageFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.content_frame, pageFragment).commit();
                    getSupportActionBar().setTitle("Attendance");
                    break;
                case 3:
                    selectedFragmentIndex = position;
                    Intent callTrackerInt = new Intent(this, DownloadCallTracker.class);
                    startActivity(callTrackerInt);
                    break;

                case 4:
                    selectedFragmentIndex = position;
                    Intent settingsIntent = new Intent(this, SettingsNew.class);
                    startActivity(settingsIntent);
                    break;
                case 5:
                    selectedFragmentIndex = position;
                    startActivity(new Intent(this, DrawerSettingsActivity.class));
                    break;

                case 6:
                    selectedFragmentIndex = position;
                    // The header image is shown again only if the toolbar title is blank, before
                    // the logout prompt appears.
                    if (getSupportActionBar().getTitle().toString().trim().length() == 0) {
                        imageView.setVisibility(View.VISIBLE);
                    }
                    showLogoutAlert();
                    break;

                default:
                    break;
            }
        }
        else if(SessionManager.getFromSession("privillageID").equalsIgnoreCase("2")) {
            switch (position) {
                case 0:
                    selectedFragmentIndex = position;
                    Intent intent = new Intent(this, ChooseLandingPageActivity.class);
                    startActivity(intent);
                    break;
                case 1:
                    selectedFragmentIndex = position;
                    pageFragment = new PipeLineFragmentUnqualified();
                    getFragmentManager().beginTransaction().replace(R.id.content_frame, pageFragment).commit();
                    getSupportActionBar().setTitle("All Assigned(Unq)");
                    break;
                case 2:
                    selectedFragmentIndex = position;
                    bundle = new Bundle();
                    bundle.putString("calledFrom", "unqualified");
                    pageFragment = new AttendanceStartEnd();
                    pageFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.content_frame, pageFragment).commit();
                    getSupportActionBar().setTitle("Attendance");
                    break;
                case 3:
                    selectedFragmentIndex = position;
                    Intent callTrackerInt = new Intent(this, DownloadCallTracker.class);
                    startActivity(callTrackerInt);
                    break;

                case 4:
                    selectedFragmentIndex = position;
                    Intent settingsIntent = new Intent(this, SettingsNew.class);
                    startActivity(settingsIntent);
                    break;
                case 5:
                    selectedFragmentIndex = position;
                    startActivity(new Intent(this, DrawerSettingsActivity.class));
                    break;

                case 6:
                    selectedFragmentIndex = position;
                    if (getSupportActionBar().getTitle().toString().trim().length() == 0) {
                        imageView.setVisibility(View.VISIBLE);
                    }
                    showLogoutAlert();
                    break;

                default:
                    break;
            }
        }
        else if(SessionManager.getFromSession("privillageID").equalsIgnoreCase("3")) {
            switch (position) {
                case 0:
                    selectedFragmentIndex = position;
                    Intent intent = new Intent(this, ChooseLandingPageActivity.class);
                    startActivity(intent);
                    break;
                case 1:
                    selectedFragmentIndex = position;
                    pageFragment = new PipeLineFragmentUnqualified();
                    getFragmentManager().beginTransaction().replace(R.id.content_frame, pageFragment).commit();
                    getSupportActionBar().setTitle("All Assigned(Unq)");
                    break;
                case 2:
                    selectedFragmentIndex = position;
                    bundle = new Bundle();
                    bundle.putString("calledFrom", "unqualified");
                    pageFragment = new AttendanceStartEnd();
                    pageFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.content_frame, pageFragment).commit();
                    getSupportActionBar().setTitle("Attendance");
                    break;
                case 3:
                    selectedFragmentIndex = position;
                    Intent callTrackerInt = new Intent(this, DownloadCallTracker.class);
                    startActivity(callTrackerInt);
                    break;

                case 4:
                    selectedFragmentIndex = position;
                    Intent settingsIntent = new Intent(this, SettingsNew.class);
                    startActivity(settingsIntent);
                    break;
                case 5:
                    selectedFragmentIndex = position;
                    startActivity(new Intent(this, DrawerSettingsActivity.class));
                    break;

                case 6:
                    selectedFragmentIndex = position;
                    if (getSupportActionBar().getTitle().toString().trim().length() == 0) {
                        imageView.setVisibility(View.VISIBLE);
                    }
                    showLogoutAlert();
                    break;

                default:
                    break;
            }
        }
        // Only positions 1 and 2 create a fragment. For those, the replacement is also recorded on
        // the back stack, which is the count that onBackPressed checks. The other positions start
        // an activity or a dialog and reach the else branch, which logs.
        if (pageFragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, pageFragment).addToBackStack(null).commit();
            drawerList.setItemChecked(position, true);
            drawerList.setSelection(position);
        } else {
            Log.e("MainActivityUnqualified", "Error in creating fragment");
        }

        // Shows the tab bar again even if a fragment hid it through hideTabs.
        findViewById(R.id.tab_bar_unqualified).setVisibility(View.VISIBLE);
        drawerLayout.closeDrawers();
    }


    /**
     * Registers the four tabs in order, so tab index 0 is today, 1 is pipeline, 2 is overdue and 3
     * is qualified. These indices match the cases in handleTabAction. Each call appends to the
     * lists, so a second call would add duplicate entries after index 3.
     */
    public void tabBarActionSetup() {
        RelativeLayout todayTab = findViewById(R.id.deal_today_tab);
        setTabBarItemToArray(todayTab,
                getResources().getDrawable(R.drawable.tab_today),
                getResources().getDrawable(R.drawable.tab_today_selected), 0);

        RelativeLayout pipelineTab = findViewById(R.id.pipeline_tab);
        setTabBarItemToArray(pipelineTab,
                getResources().getDrawable(R.drawable.tab_pipeline),
                getResources().getDrawable(R.drawable.tab_pipeline_selected), 1);

        RelativeLayout recentTab = findViewById(R.id.recent_leads_tab);
        setTabBarItemToArray(recentTab,
                getResources().getDrawable(R.drawable.tab_missed_followups),
                getResources().getDrawable(R.drawable.tab_missed_followups_selected), 2);

        RelativeLayout missedTab = findViewById(R.id.deal_missed_tab);
        setTabBarItemToArray(missedTab,
                getResources().getDrawable(R.drawable.tab_deals_won),
                getResources().getDrawable(R.drawable.tab_deals_won_selected), 3);

    }


    /**
     * Adds one entry to each of the three parallel lists and binds a click on the view to
     * handleTabAction with the index captured here.
     */
    public void setTabBarItemToArray(RelativeLayout item, Drawable unselectedImage, Drawable selectedImage, int index) {
        tabBarItems.add(item);
        tabbarSelectedImage.add(selectedImage);
        tabbarUnSelectedImage.add(unselectedImage);

        item.setOnClickListener(v -> handleTabAction( index));
    }

    /**
     * Every tab layout is expected to hold its icon as child 0 and its label as child 1; the casts
     * fail with another layout.
     */
    public void resetTabs() {
        for(int i=0; i<tabBarItems.size(); i++) {
            RelativeLayout currentItem =tabBarItems.get(i);
            TextView itemLabel =(TextView) currentItem.getChildAt(1);
            ImageView itemIcon = (ImageView) currentItem.getChildAt(0);

            itemIcon.setImageDrawable(tabbarUnSelectedImage.get(i));
                    itemLabel.setTextColor(getResources().getColor(R.color.normalColor));
        }
    }

    /**
     * Gives the selected icon and theme colour to the tab whose index equals selected, and the
     * plain look to every other tab. An index outside 0 to 3, such as -1, leaves every tab plain,
     * the same result as resetTabs.
     */
    public void changeTabBarItem(int selected) {
        for(int i=0; i<tabBarItems.size(); i++) {
            RelativeLayout currentItem = tabBarItems.get(i);
            TextView itemLabel = (TextView) currentItem.getChildAt(1);
            ImageView itemIcon = (ImageView) currentItem.getChildAt(0);

            if(i==selected) {
                itemIcon.setImageDrawable(tabbarSelectedImage.get(i));
                itemLabel.setTextColor(getResources().getColor(R.color.app_theme_color));
            } else {
                itemIcon.setImageDrawable(tabbarUnSelectedImage.get(i));
                        itemLabel.setTextColor(getResources().getColor(R.color.normalColor));
            }
        }
    }


    /**
     * The highlight changes before the switch, so an unknown action still clears every highlight
     * even though no fragment is replaced. For example, action 2 shows OverdueFragmentUnqualified
     * with the title "Overdue". Tab switches are not put on the back stack.
     */
    public void handleTabAction(int action) {
        Fragment pageFragment = null;
        changeTabBarItem(action);
        String strCurrentTitle = getString(R.string.app_name);
        ImageView imageView = findViewById(R.id.head_image);
        imageView.setVisibility(View.GONE);
        switch (action) {
            case 0:
                pageFragment = new TodaysFragmentUnqualified();
                strCurrentTitle = "Today";
                break;
            case 1:
                pageFragment = new PipeLineFragmentUnqualified();
                strCurrentTitle = "All Assigned";
                break;
            case 2:
                pageFragment = new OverdueFragmentUnqualified();
                strCurrentTitle = "Overdue";
                break;
            case 3:
                pageFragment = new QualifiedLeadsFragment();
                strCurrentTitle = "Qualified";
                break;
            default:
                break;
        }

        if (pageFragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, pageFragment).commit();
            getSupportActionBar().setTitle(strCurrentTitle);
        }
    }

    /**
     * Wraps the base context so that view inflation in this activity goes through ViewPump.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. OK finishes the activity and then ends
     * the whole process with System.exit(0).
     */
    public void showAlert(String msg) {
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(MainActivityUnqualified.this);
        alert.setTitle(Config.AppName);
        alert.setMessage(msg);

        alert.setCancelable(false);
        alert.setPositiveButton("OK", (dialog, which) -> {

            MainActivityUnqualified.this.finish();
            System.exit(0);
        });
        alert.show();
    }

    /**
     * Handles the back button. Unsaved CreateLead data takes priority and asks for confirmation
     * before popping. Otherwise the back stack count decides what happens. With 3 entries one is
     * popped and the title stays. With 2 the title is cleared first and then one is popped. With 1
     * or 0 the exit prompt is shown. super.onBackPressed is never called.
     */
    public void onBackPressed() {
        if (createLead != null && createLead.hasData()) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivityUnqualified.this);
            builder1.setMessage("Are you sure you want to leave this screen without saving changes?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", (dialog, id) -> {
                        dialog.cancel();
                        // Popping the second-to-last entry leaves the base screen, so the title is
                        // cleared first, the same rule as in the else branch.
                        if (getFragmentManager().getBackStackEntryCount() == 2) {
                            getSupportActionBar().setTitle("");
                        }
                        getFragmentManager().popBackStack();
                        createLead = null;
                    })
                    .setNegativeButton("No", (dialog, id) -> dialog.cancel());
            AlertDialog alert11 = builder1.create();
            alert11.show();

        } else {
            System.out.println("BACK PRESSED : COUNT : " + getFragmentManager().getBackStackEntryCount());

            if (getFragmentManager().getBackStackEntryCount() > 1) {
                if (getFragmentManager().getBackStackEntryCount() == 2) {
                    getSupportActionBar().setTitle("");
                }
                getFragmentManager().popBackStack();
            } else {
                showExitAlert();
            }
        }
    }


    /**
     * Yes finishes the activity and ends the process. No does nothing, and the dialog simply
     * closes.
     */
    public void showExitAlert(){
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(this);
        alert.setTitle(Config.AppName);
        alert.setMessage("Are you sure you want to exit?");

        alert.setPositiveButton("Yes", (dialog, which) -> {

            MainActivityUnqualified.this.finish();
            System.exit(0);
        });
        alert.setNegativeButton("No", (dialog,id) ->{

        });
        alert.show();
    }

    /**
     * Ok logs the session out, clears the five singleton data savers so cached lists are not kept
     * for the next login, and finishes this activity. Cancel leaves everything unchanged.
     */
    public void showLogoutAlert() {
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(MainActivityUnqualified.this);
        alert.setTitle(Config.AppName);
        alert.setMessage("Are you sure you want to logout of MeldeRix?");

        alert.setPositiveButton("Ok", (dialog, which) -> {
            session.logoutUser(MainActivityUnqualified.this);
            CalenderTabDataSaver.getInstance().resetData();
            OverdueFragmentDataSaver.getInstance().resetData();
            PipelineFragmentDataSaver.getInstance().resetData();
            StarredFragmentDataSaver.getInstance().resetData();
            TodaysFragmentDataSaver.getInstance().resetData();
            MainActivityUnqualified.this.finish();
        });
        alert.setNegativeButton("Cancel", (dialog, which) -> {
        });
        alert.show();
    }

    /**
     * Shows the tab bar and fills four count badges from the JSON. A value of "0" hides its badge,
     * and any other value is shown as text. The keys are read in a fixed order: converted,
     * todaysFollowups, missedFollowups, totalPipeline, then tasks. A missing key throws and ends
     * the update, so badges earlier in that order are already changed and later ones are not.
     */
    public void updateTabCounts(JSONObject jsonObject){
        try {


            System.out.println("Received info : " + jsonObject);

            View tabBar = findViewById(R.id.tab_bar_unqualified);
            tabBar.setVisibility(View.VISIBLE);

            TextView todaysFollowupCount =  tabBar.findViewById(R.id.todays_count);
            TextView missedFollowupCount = tabBar.findViewById(R.id.overdue_count);
            TextView pipelineCount =  tabBar.findViewById(R.id.pipeline_count);
            TextView closedCount =  tabBar.findViewById(R.id.converted_count);

            // org.json's getString turns a numeric 0 into "0" as well, so a number or a string
            // zero both hide the badge.
            if(jsonObject.getString("converted").equalsIgnoreCase("0")){
                closedCount.setVisibility(View.GONE);
            }
            else{
                closedCount.setText(jsonObject.getString("converted"));
                closedCount.setVisibility(View.VISIBLE);
            }

            if(jsonObject.getString("todaysFollowups").equalsIgnoreCase("0")){
                todaysFollowupCount.setVisibility(View.GONE);
            }
            else {
                todaysFollowupCount.setText(jsonObject.getString("todaysFollowups"));
                todaysFollowupCount.setVisibility(View.VISIBLE);
            }

            if(jsonObject.getString("missedFollowups").equalsIgnoreCase("0")){
                missedFollowupCount.setVisibility(View.GONE);
            }
            else {
                missedFollowupCount.setVisibility(View.VISIBLE);
                missedFollowupCount.setText(jsonObject.getString("missedFollowups"));
            }
            if(jsonObject.getString("totalPipeline").equalsIgnoreCase("0")){
                pipelineCount.setVisibility(View.GONE);
            }
            else {
                pipelineCount.setVisibility(View.VISIBLE);
                pipelineCount.setText(jsonObject.getString("totalPipeline"));
            }
            // Only the tasks key is checked with isNull first, so a missing or JSON-null value
            // becomes "0" instead of throwing.
            if(jsonObject.isNull("tasks")||jsonObject.getString("tasks").equalsIgnoreCase("0")){
                taskCount="0";
            }
            else {
                taskCount = "" + jsonObject.getString("tasks");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Does nothing offline. Otherwise it starts CheckValidVersion, which posts buildParams to the
     * dashboard endpoint and applies the reply on the UI thread.
     */
    public void versionCheck() {
        if(Utils.isInternetConnected(MainActivityUnqualified.this)) {

            new CheckValidVersion().execute();

        }
    }

    /**
     * Returns a copy of the session userInfo with userName renamed to username and the device
     * date, time, timezone and token added. Without userInfo the result is an empty object. If
     * parsing fails, the empty object is returned. If userName is missing, the parsed object is
     * returned without the additions.
     */
    public JSONObject buildParams() {

        JSONObject jsonObject = new JSONObject();
        if (SessionManager.getFromSession("userInfo") != null) {

            try {
                jsonObject = new JSONObject(SessionManager.getFromSession("userInfo"));
                String userName = jsonObject.getString("userName");
                // The old key is removed before accumulate runs, and accumulate on an absent key
                // just stores the value. For example, {"userName":"a"} becomes {"username":"a"}.
                jsonObject.remove("userName");
                jsonObject.accumulate("username", userName);
                jsonObject.accumulate("deviceDate", Utils.getDeviceDate());
                jsonObject.accumulate("deviceTime", Utils.getDeviceTime());
                jsonObject.accumulate("timeZone", Utils.getDeviceTimezone());
                jsonObject.accumulate("deviceToken", SessionManager.getFromSession("deviceToken"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Sends the request off the UI thread and applies the result on it. The inner class reads
     * buildParams and writes the enclosing activity's validity text and its pay and referral URLs.
     */
    public class CheckValidVersion extends AsyncTask<Void, Void, String> {
        String jsonStr;

        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Posts the buildParams JSON as a UTF-8 body to Config.DashboardInfo. Any exception is
         * logged, jsonStr stays null, and onPostExecute then returns early.
         */
        protected String doInBackground(Void... arg0) {

            try {
                Log.d("doInBackground", "inside doin backgroud");
                JSONObject jsonObject = buildParams();
                String json = jsonObject.toString();
                HttpClient client = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(Config.DashboardInfo);

                System.out.println("API URL : " + httpPost.getURI());

                StringEntity se = new StringEntity(json, "UTF-8");

                httpPost.setEntity(se);
                httpPost.setHeader("Content-Type", "application/json");
                httpPost.setHeader("Accept-Encoding", "application/json");
                httpPost.setHeader("Accept-Language", "en-US");

                HttpResponse httpResponse = client.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                jsonStr = EntityUtils.toString(httpEntity);
                Log.d("doInBackground response", jsonStr);
            } catch (Exception e) {
                Log.d("InputStream", e.getLocalizedMessage());
            }
            return jsonStr;
        }

        /**
         * Each field is applied only when the reply has a non-null value for it, so a partial
         * reply keeps the earlier expiry text and URLs.
         */
        protected void onPostExecute(String result) {
            if (result == null) {
                return;
            }
            try {
                final JSONObject jsonObject = new JSONObject(result);

                if(!jsonObject.isNull("subscriptionExpiryDate")){
                    validateDateTextView.setText(jsonObject.getString("subscriptionExpiryDate"));
                }
                if(!jsonObject.isNull("payNow")){
                    payNowURL = jsonObject.getString("payNow");
                }
                if(!jsonObject.isNull("referralURL")){
                    referralURL = jsonObject.getString("referralURL");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.w("API Response",jsonStr);

        }
    }

    public void changeTextStatus(boolean isConnected){
    }

    /**
     * Paired with MyApplication.activityResumed in onResume, so every pause reported here is
     * matched by a resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.activityPaused();// On Pause notify the Application
    }

    /**
     * Logs three named intent extras when extras are present. If no network is active it shows the
     * no-network dialog, then reports the resume to MyApplication.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent().getExtras() != null) {
            System.out.println("ONRESUME_Actv_Name-" + getIntent().getExtras().getString("Activity_to_be_opened"));
            System.out.println("ONRESUME_CUSTOMER_ID_IN_IT-" + getIntent().getExtras().getString("CUSTOMER_ID_IN_IT"));
            System.out.println("ONRESUME_SOME_EXTRA_PARAM-" + getIntent().getExtras().getString("SOME_EXTRA_PARAM"));

            for (String key : getIntent().getExtras().keySet()) {
                String value = getIntent().getExtras().getString(key);
            }
        }
        if (!isNetworkAvailable()) {
            Utils.showNonetworkDialog(MainActivityUnqualified.this);
        }
        MyApplication.activityResumed();
    }

    /**
     * True only when an active network exists and reports that it is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Reads the app's preferences through SessionManager's static context, so that context must
     * already be set. Nothing is fetched offline.
     */
    public void loadAllThree(){
        sharedPreferences = SessionManager.context.getSharedPreferences("MeldeRix", Context.MODE_PRIVATE);
        if(Utils.isInternetConnected(MainActivityUnqualified.this)) {
            List<NameValuePair> nameValuePairs = Utils.getDefaultParams();
            new ApiSender(MainActivityUnqualified.this, (context, activity, response) -> {
                try {
                    // The response is saved only after it parses as JSON. A reply that is not JSON
                    // throws here, and the earlier saved copy is kept.
                    JSONObject the_jsonobject = new JSONObject (response);
                    editor = sharedPreferences.edit();
                    editor.putString("all_three_offline_cl",response);
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, nameValuePairs).execute(Config.GetAllThree, "GET");
        }
    }
}
