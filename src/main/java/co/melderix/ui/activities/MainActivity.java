/*
 * Runs the app's main logged-in screen: a content frame whose fragment is swapped by a bottom tab
 * bar and a side drawer, under a toolbar and a tutorial overlay. onCreate shows the rating prompt
 * first, then, only when SessionManager.checkLogin passes, stores the push token, fetches offline
 * data, reads the cached userInfo JSON for the header and the Pay Now button, builds the drawer
 * and tab lists, and opens Today's or the dashboard. tabBarActionSetup must fill the parallel tab
 * lists before changeTabBarItem or resetTabs can style anything. updateTabCounts sets taskCount,
 * which updateHotCount later shows on the toolbar badge. Network calls go through ApiSender or
 * ApiSenderNoPd callbacks, plus one raw HTTP POST in CheckValidVersion, and logout resets the
 * per-tab data savers.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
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
import co.melderix.calendar.CalendarTab;
import co.melderix.internetDetector.MyApplication;
import co.melderix.models.SideMenuItem;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.services.ApiSenderNoPd;
import co.melderix.ui.fragments.AttendanceStartEnd;
import co.melderix.ui.fragments.Contacts;
import co.melderix.ui.fragments.CreateLead;
import co.melderix.ui.fragments.HomeFragment;
import co.melderix.ui.fragments.Lost;
import co.melderix.ui.fragments.OverdueFragment;
import co.melderix.ui.fragments.PipeLineFragment;
import co.melderix.ui.fragments.SubmitReport;
import co.melderix.ui.fragments.StarredFragment;
import co.melderix.ui.fragments.Task.MyTasks;
import co.melderix.ui.fragments.TodaysFragment;
import co.melderix.ui.fragments.Won;
import co.melderix.utils.Config;
import co.melderix.utils.DataSaverHelper.CalenderTabDataSaver;
import co.melderix.utils.DataSaverHelper.OverdueFragmentDataSaver;
import co.melderix.utils.DataSaverHelper.PipelineFragmentDataSaver;
import co.melderix.utils.DataSaverHelper.StarredFragmentDataSaver;
import co.melderix.utils.DataSaverHelper.TodaysFragmentDataSaver;
import co.melderix.utils.FCMDataHandler;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Most view fields are looked up only inside the checkLogin branch of onCreate. Methods that use
 * them, such as onOptionsItemSelected with menuToggle or showTutor with tutorView, therefore
 * assume that branch ran.
 */
public class MainActivity extends AppCompatActivity {


    /**
     * Sequence ID passed to MaterialShowcaseSequence in showHelpTips; the library keys its record
     * of which tips were already shown by this ID.
     */
    private static final String SHOWCASE_ID = "OneDollarCRMHelp Sequence";
    /**
     * Static, so one value is shared by every instance of this activity. onBackPressed reads it to
     * decide whether Back needs a discard confirmation, and sets it to null after a confirmed
     * leave.
     */
    public static CreateLead createLead;
    /**
     * Task badge text kept as a string; "0" means the badge is hidden. updateTabCounts writes it
     * and updateHotCount reads it at the moment it runs.
     */
    public String taskCount = "0";
    /**
     * Created in buildSideMenu, so it stays null on a logged-out start; onPostCreate checks for
     * that before syncing.
     */
    private ActionBarDrawerToggle menuToggle = null;
    private DrawerLayout drawerLayout = null;
    private ListView drawerList = null;
    private ArrayList<String> menus = null;
    /**
     * Parallel lists indexed by tab position: entry i of each belongs to the same tab.
     * tabBarActionSetup appends to all three at once, in the order 0 to 5.
     */
    private ArrayList<RelativeLayout> tabBarItems = new ArrayList<>();
    private ArrayList<Drawable> tabbarSelectedImage = new ArrayList<>();
    private ArrayList<Drawable> tabbarUnSelectedImage = new ArrayList<>();
    /**
     * Set by displayView to the drawer position just handled; -1 until a drawer row is tapped.
     */
    private int selectedFragmentIndex = -1;
    private Button tutorNext;
    private RelativeLayout tutorView;

    SessionManager session;
    /**
     * Filled from userInfo in onCreate and refreshed by CheckValidVersion. The Pay Now OK handler
     * reads the field when tapped, so a later refresh is picked up without rebuilding the dialog.
     */
    private String payNowURL = "";
    /**
     * Appended to the share text in displayView's refer-a-friend rows; it comes from the same two
     * sources as payNowURL.
     */
    private String referralURL = "";
    private TextView validateDateTextView;
    private ApiSender apiSender, apiSenderFilter;


    LinearLayout mainView;
    /**
     * Assigned in loadAllThree and used from its API callback to store the offline response;
     * editor is opened fresh in that callback each time.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    public ImageView headImage;
    Menu globalMenu;

    /**
     * Chosen together by buildSideMenu from the privilege level. Both are read with the same
     * index, so each title needs an icon at the same position.
     */
    String[] menuTitle;
    TypedArray menuIcon;
    ArrayList<SideMenuItem> sideMenuItems;
    private Utils utils;
    private TextView uname, unameNew;

    AttendanceStartEnd aeFragment;

    private Button payNowButton;
    /**
     * Created in checkReferrer and read by getReferrerData from inside that connection's setup
     * callback, which ends the connection after any result.
     */
    private InstallReferrerClient referrerClient;

    /**
     * Held as fields so the review request's completion callback can launch the flow with the same
     * manager and the ReviewInfo it received.
     */
    ReviewManager manager;
    ReviewInfo reviewInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A layout failure is reported with a toast instead of stopping onCreate, and the code
        // below still runs.
        try {
            setContentView(R.layout.activity_main);
        } catch (Exception e) {
            Toast.makeText(this, "Oops..Something went wrong!! Please try again", Toast.LENGTH_SHORT).show();
        }

        // maxMemory is the heap ceiling in bytes, while getMemoryClass below reports megabytes, so
        // the two logged figures use different units.
        Log.v("onCreate", "maxMemory:" + Runtime.getRuntime().maxMemory());

        Log.v("onCreate", "memoryClass:" + ((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass());

        // Shown before the login check, so it also runs on logged-out starts; whether the dialog
        // actually appears is left to the session and threshold settings in showRatingDialog.
        showRatingDialog();

        session = new SessionManager(this);
        // Everything that needs a logged-in user sits in this branch. When checkLogin fails, only
        // the connectivity check and the aeFragment setup below run.
        if (session.checkLogin()) {

            // The token arrives asynchronously and is stored as deviceToken, which buildParams
            // reads later; a request built before this fires goes out without it. Passing this
            // activity scopes the listener to the activity's lifecycle, so it is dropped if the
            // activity stops first.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String deviceToken = instanceIdResult.getToken();
                    SessionManager.storeInSession("deviceToken", deviceToken);
                }
            });
            // the lookups and today's follow-ups that the offline screens read
            loadAllThree();
            // Like loadAllThree, this returns at once when offline, and then whatever cache is
            // already stored stays in place.
            loadContacts();

            // Tips are anchored to tab views found by id, so they need only the inflated layout,
            // not tabBarActionSetup.
            showHelpTips();


            uname = (TextView) findViewById(R.id.user_name);
            unameNew = (TextView) findViewById(R.id.user_name_new);
            validateDateTextView = findViewById(R.id.validityTextView);
            payNowButton = findViewById(R.id.payNowButton);

            String fullname = "";
            String first = "";
            String after = "";
            // fullname starts empty, so with no stored username the split below is skipped.
            if (SessionManager.getFromSession("username") != null) {
                fullname = SessionManager.getFromSession("username");
            }


            // Splits the name into a capitalised first letter and the rest, e.g. "admin" gives
            // first "A" and after "dmin"; a one-letter name gives an empty after.
            if (fullname.length() > 0) {
                first = String.valueOf(fullname.charAt(0)).toUpperCase();
                after = fullname.substring(1, fullname.length());
            }


            String userId = SessionManager.getFromSession("userId");
            // A "YES" starts the install-referrer check and is flipped to "NO" straight away,
            // before the asynchronous referrer result arrives, so a lookup that fails or is
            // skipped offline is not tried again on the next launch.
            String isFirstTime = SessionManager.getFromSession("firstTime");
            if (isFirstTime != null) {
                try {
                    if (isFirstTime.equalsIgnoreCase("YES")) {
                        checkReferrer();
                        SessionManager.storeInSession("firstTime", "NO");
                    }
                } catch (Exception e) {
                }
            }

            // Everything in this block depends on the cached userInfo JSON. A missing key throws
            // JSONException and skips the remaining lines, including the Pay Now click listener.
            try {
                JSONObject userInfo = new JSONObject(SessionManager.getFromSession("userInfo"));

                // get(...).toString() turns a JSON null into the text "null" instead of throwing,
                // so a null userDisplayName is shown as that word.
                String userDisplayName = userInfo.get("userDisplayName").toString();
                String userName = userInfo.get("userName").toString();
                String subscriptionExpiryDate = userInfo.get("subscriptionExpiryDate").toString();
                String privilegeId = userInfo.get("privilegeID").toString();
                // Read here so the Pay Now and share actions work before CheckValidVersion
                // refreshes these fields.
                payNowURL = userInfo.get("payNow").toString();
                referralURL = userInfo.get("referralURL").toString();

                uname.setText(userDisplayName);
                uname.setAllCaps(true);
                uname.setSelected(true);
                uname.setSingleLine(false);

                validateDateTextView.setText(subscriptionExpiryDate);

                // privilegeId is captured as the value read above, while payNowURL is read when OK
                // is tapped.
                payNowButton.setOnClickListener(view -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Pay Now?")
                            .setMessage("You will now be redirected to OneDollarCRM Payment Screen..")
                            .setCancelable(false)
                            .setPositiveButton("OK", (dialog, id) -> {
                                dialog.cancel();
                                Intent intent = new Intent(MainActivity.this, PaymentScreen.class);
                                // The privilege is appended with a plain "&", e.g. payNow "P?u=1"
                                // and privilegeID "2" give "P?u=1&privilegeID=2", so the stored
                                // payNow is expected to carry a query part already.
                                intent.putExtra("PAYMENT_URL", payNowURL + "&privilegeID=" + privilegeId);
                                startActivity(intent);
                            })
                            .setNegativeButton("Cancel", new CancelDialogListener(MainActivity.this));
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                });


            } catch (JSONException e) {
                e.printStackTrace();
            }


            // buildSideMenu also installs the toolbar as the support action bar through
            // initHeader, and the getSupportActionBar calls further down need that.
            buildSideMenu();
            // Fills the tab lists that changeTabBarItem and resetTabs loop over below; without it
            // those calls style nothing.
            tabBarActionSetup();


            FCMDataHandler fcmDataHandler = new FCMDataHandler(MainActivity.this);
            // true when the launch came from a push message; in that case Today's opens first and
            // the flag is cleared afterwards with setFCMData(false).
            boolean isFromNotification = fcmDataHandler.getFCMData();

            Bundle b = getIntent().getExtras();
            if (b != null) {
                System.out.println("Actv_Name-" + b.getString("Activity_to_be_opened"));
                System.out.println("CUSTOMER_ID_IN_IT-" + b.getString("CUSTOMER_ID_IN_IT"));
                System.out.println("SOME_EXTRA_PARAM-" + b.getString("SOME_EXTRA_PARAM"));

                Bundle data = getIntent().getExtras();
                for (String key : data.keySet()) {
                    String value = data.getString(key);
                }
            }
            Log.d("FCMMessagingService", String.valueOf(isFromNotification));
            if (isFromNotification) {
                TodaysFragment fragment = new TodaysFragment();
                // Not added to the back stack, so this first fragment is the base that
                // onBackPressed's entry count is measured against.
                getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();

                getSupportActionBar().setTitle("Today's");
                changeTabBarItem(2);

                // Cleared so a later launch without a push opens the dashboard instead.
                fcmDataHandler.setFCMData(false);
            } else {
                changeTabBarItem(0);
                getString(R.string.app_name);
                ImageView headImage = (ImageView) findViewById(R.id.head_image);
                headImage.setVisibility(View.GONE);
                // The dashboard is also replaced in without a back-stack entry, so Back from it
                // goes to the exit prompt.
                HomeFragment fragment = new HomeFragment();
                getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                getSupportActionBar().setTitle("Dashboard");

            }

            resetTabs();


            // Only wires the tutorial's Next button; the overlay itself is made visible separately
            // by showTutor.
            handleTutor();
        }

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        // The same connected test that isNetworkAvailable applies in onResume.
        if (networkInfo != null && networkInfo.isConnected()) {

            changeTextStatus(true);
        } else {
            changeTextStatus(false);
        }
        // Kept so onActivityResult can pass REQUEST_LOCATION results to it when no AttendanceStartEnd is
        // shown in the content frame.
        aeFragment = AttendanceStartEnd.newInstance();
    }

    /**
     * In-app review through Play's ReviewManager: requestReviewFlow must succeed first, because
     * launchReviewFlow needs the ReviewInfo it returns. A failed request shows a toast. The
     * success listener only marks that the flow finished, since the API does not report whether
     * the user left a review.
     */
    private void showRatingDialogNew() {
        manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    reviewInfo = task.getResult();

                    Task<Void> flow = manager.launchReviewFlow(MainActivity.this, reviewInfo);
                    flow.addOnSuccessListener(new com.google.android.play.core.tasks.OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {

                        }
                    });

                } else {
                    Toast.makeText(MainActivity.this, "Error - Rating dialog", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Must run only while referrerClient is connected, which is why checkReferrer calls it from
     * the OK case of its setup callback. getInstallReferrer throws RemoteException if the service
     * call fails, and the caller catches it. The referrer string is sent on to the server through
     * sendReferrerToServer.
     */
    private void getReferrerData() throws RemoteException {

        ReferrerDetails response = referrerClient.getInstallReferrer();
        String referrerUrl = response.getInstallReferrer();
        Log.d("~~~REFERRER URL~~~~", referrerUrl);
        sendReferrerToServer(referrerUrl);
        long referrerClickTime = response.getReferrerClickTimestampSeconds();
        long appInstallTime = response.getInstallBeginTimestampSeconds();
        boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
    }

    /**
     * Builds and shows the rating dialog on each call. With threshold 4, a low star rating leads
     * to the feedback form, and the text submitted there goes to sendFeedback.
     */
    private void showRatingDialog() {
        new RatingDialog.Builder(this)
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
                    @Override
                    public void onFormSubmitted(String feedback) {
                        sendFeedback(feedback);
                    }
                }).build().show();
    }

    /**
     * Returns silently when offline; with firstTime already set to "NO", the referrer is then not
     * sent on a later launch. Otherwise it sends the default params plus the referrer as a GET,
     * and the callback only logs and parses the reply.
     */
    public void sendReferrerToServer(String url) {

        if (!Utils.isInternetConnected(this)) {
            return;
        }

        List<NameValuePair> params = Utils.getDefaultParams();
        params.add(new BasicNameValuePair("referrer", url));
        ApiSender apiSender = new ApiSender(MainActivity.this, new ApiCallback() {
            @Override
            public void responseCallback(Context context, Activity activity, String response) {


                try {
                    JSONObject jsonObj = new JSONObject(response);
                    Log.e("Response", response);
                    int statusCode = Integer.parseInt(jsonObj.getString("statusCode"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, params);
        apiSender.execute(Config.sendReferrerInfoAPIJSON, "GET");
    }

    /**
     * Sends the text as a GET parameter with the default params. statusCode arrives as a string
     * and is parsed to an int; only 1 gives the thanks toast, and any other code is silent.
     */
    public void sendFeedback(String feedback) {

        if (!Utils.isInternetConnected(this)) {
            return;
        }

        List<NameValuePair> params = Utils.getDefaultParams();
        params.add(new BasicNameValuePair("feedback", feedback));
        ApiSender apiSender = new ApiSender(MainActivity.this, new ApiCallback() {
            @Override
            public void responseCallback(Context context, Activity activity, String response) {


                try {
                    JSONObject jsonObj = new JSONObject(response);
                    Log.e("Response", response);
                    int statusCode = Integer.parseInt(jsonObj.getString("statusCode"));
                    if (statusCode == 1) {
                        Toast.makeText(MainActivity.this, "Thanks for the feedback..", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, params);
        apiSender.execute(Config.sendFeedback, "GET");
    }

    /**
     * Tips run in the order today, pipeline, overdue, won, calendar, which is tab indices 2, 0, 1,
     * 3, 4 in tabBarActionSetup rather than index order. Each anchor view must exist in the layout
     * for its tip to point at something.
     */
    public void showHelpTips() {
        View view = findViewById(R.id.deal_today_tab);
        View view1 = findViewById(R.id.pipeline_tab);
        View view2 = findViewById(R.id.deal_missed_tab);
        View view3 = findViewById(R.id.recent_leads_tab);
        View view4 = findViewById(R.id.deal_calendar_tab);
        View view5 = findViewById(R.id.edit_monthly_target);


        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(MainActivity.this, SHOWCASE_ID);

        sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow(MaterialShowcaseView itemView, int position) {

            }
        });

        sequence.setConfig(config);


        sequence.addSequenceItem(view,
                "Today's Follow-ups", "All your followups and reminders set for today will be displayed here. \n " +
                        "You do not have to look for it in multiple screens \n \n " +
                        "All the follow-ups/reminders for Open, Won  and lost leads are listed on this screen", "GOT IT");

        sequence.addSequenceItem(view1,
                "Your Pipeline", "This screen shows all the leads in your Pipeline which are in Open state. \n" +
                        "You can check the size and worth of your Pipeline on this screen ", "Got IT");

        // view3 is recent_leads_tab, the Overdue tab, and view2 is deal_missed_tab, the Won tab,
        // matching handleTabAction indices 1 and 3, so the numbered names are added out of order
        // here.
        sequence.addSequenceItem(view3,
                "Overdue", "All the followups which are overdue/missed are shown on this screen", "Got IT");


        sequence.addSequenceItem(view2,
                "Deals that are won", "You can view all the deals that you or your team have WON on this screen", "Got IT");

        sequence.addSequenceItem(view4,
                "Calendar View of Pipeline", "All the follow-ups to be done is shown on a calendar. This will help you to plan your work better", "Got IT");

        sequence.start();
    }

    /**
     * Opens an asynchronous connection to the install-referrer service. The result arrives in
     * onInstallReferrerSetupFinished, which reads data only on OK and ends the connection after
     * every response code, including codes not listed in the switch.
     */
    public void checkReferrer() {
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int i) {
                switch (i) {

                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established
                        Log.d("****REFERRER****", "Connection Established");
                        try {
                            getReferrerData();
                        } catch (RemoteException e) {
                            e.printStackTrace();

                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available in the current Play Store app
                        Log.d("****REFERRER****", "API not available on the current Play Store app");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established
                        Log.d("****REFERRER****", "Connection couldn't be established");
                }
                // getReferrerData reads synchronously in the OK case above, so the connection is
                // finished with by the time this closes it.
                referrerClient.endConnection();
            }

            // Left empty: no reconnect is attempted if the service drops.
            @Override
            public void onInstallReferrerServiceDisconnected() {

            }
        });
    }

    /**
     * Builds its parameters by hand from the "MeldeRix" preferences instead of using
     * Utils.getDefaultParams. The raw response is cached in the session as "todaysdata" without
     * being parsed.
     */
    public void loadContacts() {
        // Returns before reading preferences when offline, so the previous todaysdata stays in the
        // session.
        if (!Utils.isInternetConnected(this)) {
            return;
        }
        try {
            List<NameValuePair> publicParams = new ArrayList<>();
            SharedPreferences sharedPreferences = getSharedPreferences("MeldeRix", Context.MODE_PRIVATE);
            // An empty or missing userInfo makes this constructor throw, and the outer catch then
            // drops the whole request, as it does for any of the keys below that are missing.
            JSONObject jsonObject = new JSONObject(sharedPreferences.getString("userInfo", ""));
            publicParams.add(new BasicNameValuePair("orgID", jsonObject.get("orgID").toString()));
            publicParams.add(new BasicNameValuePair("outletID", jsonObject.get("outletID").toString()));
            publicParams.add(new BasicNameValuePair("crmVersion", "2.4"));
            publicParams.add(new BasicNameValuePair("username", jsonObject.get("userName").toString()));
            publicParams.add(new BasicNameValuePair("apiKey", jsonObject.get("apiKey").toString()));
            publicParams.add(new BasicNameValuePair("privilegeID", jsonObject.get("privilegeID").toString()));
            // Uses getDeviceTimeLocation for the time, whereas buildParams uses getDeviceTime.
            publicParams.add(new BasicNameValuePair("deviceDate", Utils.getDeviceDate()));
            publicParams.add(new BasicNameValuePair("deviceTime", Utils.getDeviceTimeLocation()));
            publicParams.add(new BasicNameValuePair("timeZone", Utils.getDeviceTimezone()));


            ApiSenderNoPd apiSender = new ApiSenderNoPd(MainActivity.this, new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String response) {
                    Log.e("RES", response + "res");

                    // Stored as received, so any reply, including an error body, replaces the
                    // previously cached value.
                    SessionManager.storeInSession("todaysdata", response);

                }
            }, publicParams);
            apiSender.execute(Config.GetTodaysFollowupsAPIJSONWithFlag, "GET");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the tutorial's Next button: it hides the overlay and the head image, then opens
     * Settings with redirectFlag true. That transaction is added to the back stack, so Back
     * returns to the screen underneath.
     */
    public void handleTutor() {
        mainView = (LinearLayout) findViewById(R.id.mainView);
        tutorView = (RelativeLayout) findViewById(R.id.tutor);
        tutorNext = (Button) findViewById(R.id.btn_next);
        tutorNext.setOnClickListener(view -> {
            tutorView.setVisibility(View.GONE);

            ImageView headImage = (ImageView) findViewById(R.id.head_image);
            headImage.setVisibility(View.GONE);

            Fragment fragment = new co.melderix.ui.fragments.Settings();
            Bundle bundle = new Bundle();
            bundle.putBoolean("redirectFlag", true);
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();

        });
    }

    /**
     * Relies on handleTutor having looked up tutorView first.
     */
    public void showTutor() {
        tutorView.setVisibility(View.VISIBLE);
    }

    /**
     * displayView shows the tab bar again after every drawer choice, which undoes this.
     */
    public void hideTabs() {
        findViewById(R.id.tab_bar).setVisibility(View.GONE);
    }

    public void showTabs() {
        findViewById(R.id.tab_bar).setVisibility(View.VISIBLE);
    }


    /**
     * Toolbar installed as the support action bar by initHeader.
     */
    private Toolbar headerLayout;

    /**
     * Must run before any getSupportActionBar call in this class, which all go through this
     * toolbar. The title is emptied so the head image, made visible here, takes its place, and the
     * up button shown here is what the drawer toggle uses.
     */
    private void initHeader() {
        headerLayout = (Toolbar) findViewById(R.id.header_layout);
        headerLayout.setTitle("");

        headImage = (ImageView) findViewById(R.id.head_image);
        headImage.setVisibility(View.VISIBLE);


        setSupportActionBar(headerLayout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    /**
     * Only inflates; the task badge and settings click wiring live in checkTaskCount, which
     * receives a menu from its caller.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);

        return true;
    }

    /**
     * The drawer toggle is asked first, so the home button opens or closes the drawer. Settings
     * returns false so the selection keeps going to other handlers, such as fragments.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (menuToggle.onOptionsItemSelected(item))
            return true;

        if (id == R.id.action_settings) {
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onRestoreInstanceState, so syncState matches the toolbar icon to the drawer's
     * restored open or closed state. menuToggle is null when onCreate skipped the login branch.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (menuToggle != null) {
            menuToggle.syncState();
        }
    }

    /**
     * Picks the title and icon arrays from the session key privillageID, which is separate from
     * userInfo's privilegeID field: null or "1" gives set 1, "2" set 2, "3" set 3. The order of
     * each array must match displayView's switch for the same privilege.
     */
    public void buildSideMenu() {
        initHeader();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        if (SessionManager.getFromSession("privillageID") == null || SessionManager.getFromSession("privillageID").equalsIgnoreCase("1")) {

            menuTitle = getResources().getStringArray(R.array.menu_title_1);
            menuIcon = getResources().obtainTypedArray(R.array.menu_icon_1);

        } else if (SessionManager.getFromSession("privillageID").equalsIgnoreCase("2")) {
            menuTitle = getResources().getStringArray(R.array.menu_title_2);
            menuIcon = getResources().obtainTypedArray(R.array.menu_icon_2);


        } else if (SessionManager.getFromSession("privillageID").equalsIgnoreCase("3")) {
            menuTitle = getResources().getStringArray(R.array.menu_title_3);
            menuIcon = getResources().obtainTypedArray(R.array.menu_icon_3);

        }

        sideMenuItems = new ArrayList<SideMenuItem>();

        for (int i = 0; i < menuTitle.length; i++) {
            // getResourceId(i, -1) yields -1 when the icon entry at i is missing or is not a
            // resource.
            sideMenuItems.add(new SideMenuItem(menuTitle[i], menuIcon.getResourceId(i, -1)));
        }

        SideMenuAdapter adapter = new SideMenuAdapter(MainActivity.this, R.layout.slide_menu_item, sideMenuItems);
        drawerList.setAdapter(adapter);

        // position is the drawer row index, which displayView matches against its per-privilege
        // switch.
        drawerList.setOnItemClickListener((parent, view, position, id) -> {
            // update selected item and title, then close the drawer
            displayView(position);
        });
        // Both overrides call invalidateOptionsMenu so the toolbar menu is rebuilt whenever the
        // drawer settles.
        menuToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();

            }

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }


        };
        // setDrawerListener replaces any listener set before instead of adding another one.
        drawerLayout.setDrawerListener(menuToggle);


    }

    /**
     * invalidateOptionsMenu makes the system rebuild the menu, calling onCreateOptionsMenu again.
     */
    public void refreshMenu() {
        invalidateOptionsMenu();
    }

    /**
     * Makes the tab bar visible, then sets each badge from a string count: "0" hides it and
     * anything else is shown as text. The view names cross over: missed_count shows wonDeals and
     * recent_count shows missedFollowups. A missing count key throws JSONException after the
     * earlier badges are already updated, leaving taskCount as it was.
     */
    public void updateTabCounts(JSONObject jsonObject) {
        try {
            System.out.println("Received info : " + jsonObject);
            View tabBar = findViewById(R.id.tab_bar);
            tabBar.setVisibility(View.VISIBLE);
            TextView todaysCount = (TextView) tabBar.findViewById(R.id.todays_count);
            TextView wonCount = (TextView) tabBar.findViewById(R.id.missed_count);
            TextView pipelineCount = (TextView) tabBar.findViewById(R.id.pipeline_count);
            TextView missedCount = (TextView) tabBar.findViewById(R.id.recent_count);
            if (jsonObject.getString("wonDeals").equalsIgnoreCase("0")) {
                wonCount.setVisibility(View.GONE);
            } else {
                wonCount.setText(jsonObject.getString("wonDeals"));
                wonCount.setVisibility(View.VISIBLE);
            }

            if (jsonObject.getString("todaysFollowups").equalsIgnoreCase("0")) {
                todaysCount.setVisibility(View.GONE);
            } else {
                todaysCount.setText(jsonObject.getString("todaysFollowups"));
                todaysCount.setVisibility(View.VISIBLE);
            }
            if (jsonObject.getString("missedFollowups").equalsIgnoreCase("0")) {
                missedCount.setVisibility(View.GONE);
            } else {
                missedCount.setVisibility(View.VISIBLE);
                missedCount.setText(jsonObject.getString("missedFollowups"));
            }
            if (jsonObject.getString("totalPipeline").equalsIgnoreCase("0")) {
                pipelineCount.setVisibility(View.GONE);
            } else {
                pipelineCount.setVisibility(View.VISIBLE);
                pipelineCount.setText(jsonObject.getString("totalPipeline"));
            }

            // isNull covers both an absent key and JSON null, so either gives "0" instead of
            // throwing, e.g. {"tasks":"3"} sets "3" and {"tasks":null} sets "0".
            if (!jsonObject.isNull("tasks") && !jsonObject.getString("tasks").equalsIgnoreCase("0")) {
                taskCount = "" + jsonObject.getString("tasks");
            } else {
                taskCount = "0";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void hideTitle() {
        ImageView headImage = (ImageView) findViewById(R.id.head_image);
        headImage.setVisibility(View.GONE);
    }

    /**
     * Starts fragment using index of list item.
     *
     * @param positon
     */
    private void displayView(int positon) {
        // Hidden first and shown again only for the dashboard row, or on logout when the title is
        // blank.
        ImageView headImage = (ImageView) findViewById(R.id.head_image);
        headImage.setVisibility(View.GONE);

        Fragment fragment = null;

        // Drawer screens are not tabs, so every tab is drawn unselected.
        resetTabs();


        // Routing by privilege: "3" has rows 0 to 11, "2" has rows 0 to 12, and null or "1" falls
        // to the last branch with rows 0 to 13. The rows must line up with the title arrays that
        // buildSideMenu chose for the same value.
        if (SessionManager.getFromSession("privillageID") != null && !SessionManager.getFromSession("privillageID").equalsIgnoreCase("1")) {

            if (SessionManager.getFromSession("privillageID").equalsIgnoreCase("3")) {

                switch (positon) {


                    case 0: // Landing Page
                        selectedFragmentIndex = positon;

                        // Opening another activity leaves fragment null, so nothing is replaced in
                        // the content frame and no drawer row is checked.
                        startActivity(new Intent(MainActivity.this, ChooseLandingPageActivity.class));

                        break;

                    case 1:
                        selectedFragmentIndex = positon;


                        // The dashboard row clears the title so the head image stands in for it.
                        fragment = new HomeFragment();
                        getSupportActionBar().setTitle("");
                        headImage.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        selectedFragmentIndex = positon;
                        fragment = new AttendanceStartEnd();
                        getSupportActionBar().setTitle("Attendance");
                        break;

                    case 3:
                        selectedFragmentIndex = positon;
                        startActivity(new Intent(this, DownloadCallTracker.class));
                        break;


                    case 4:

                        selectedFragmentIndex = positon;
                        startActivity(new Intent(this, LeadsNearMeActivity.class));
                        break;

                    case 5:
                        selectedFragmentIndex = positon;
                        fragment = new Contacts();
                        getSupportActionBar().setTitle("One$CRM Contacts");
                        break;

                    case 6:
                        selectedFragmentIndex = positon;
                        getSupportActionBar().setTitle("Send Report");
                        fragment = new SubmitReport();
                        break;


                    case 7:
                        selectedFragmentIndex = positon;
                        startActivity(new Intent(MainActivity.this, DealsHistory.class));
                        break;


                    case 8:

                        selectedFragmentIndex = positon;
                        getSupportActionBar().setTitle("Lost Deals");
                        fragment = new Lost();
                        break;


                    case 9: // user Settings/Regional Preferences/User Management
                        selectedFragmentIndex = positon;

                        startActivity(new Intent(MainActivity.this, DrawerSettingsActivity.class));
                        break;


                    case 10: // refer a friend

                        selectedFragmentIndex = positon;
                        String shareBody = "Hey there!! Try OneDollarCRM . My sales rocketed in just a month: \n" + referralURL;
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Refer a Friend");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        // The chooser lets the user pick any app that accepts plain text;
                        // referralURL is used as it stands at the time of the tap.
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));


                        break;


                    case 11: // logout

                        selectedFragmentIndex = positon;

                        // The head image was hidden at the start of this method, so it is shown
                        // again only when the title is blank, as it is on the dashboard.
                        if (getSupportActionBar().getTitle().toString().trim().length() == 0) {
                            headImage.setVisibility(View.VISIBLE);
                        }
                        // Logout itself happens only after the user confirms in the dialog.
                        showLogoutAlert();
                        break;

                    default:
                        break;
                }
            } else if (SessionManager.getFromSession("privillageID").equalsIgnoreCase("2")) {

                // Rows 0 to 5 match privilege 3. Row 6 here opens AssignAllLeads, so reports,
                // history, lost, settings, share and logout each sit one row lower than for
                // privilege 3.
                switch (positon) {
                    case 0: // Landing Page
                        selectedFragmentIndex = positon;

                        startActivity(new Intent(MainActivity.this, ChooseLandingPageActivity.class));
                        break;
                    case 1:
                        selectedFragmentIndex = positon;


                        fragment = new HomeFragment();
                        getSupportActionBar().setTitle("");
                        headImage.setVisibility(View.VISIBLE);


                        break;

                    case 2:
                        selectedFragmentIndex = positon;
                        fragment = new AttendanceStartEnd();
                        getSupportActionBar().setTitle("Attendance");

                        break;

                    case 3:

                        selectedFragmentIndex = positon;
                        startActivity(new Intent(MainActivity.this, DownloadCallTracker.class));

                        break;


                    case 4:

                        selectedFragmentIndex = positon;
                        startActivity(new Intent(this, LeadsNearMeActivity.class));
                        break;


                    case 5:
                        selectedFragmentIndex = positon;

                        fragment = new Contacts();
                        getSupportActionBar().setTitle("One$CRM Contacts");
                        break;

                    case 6:
                        selectedFragmentIndex = positon;

                        startActivity(new Intent(this, AssignAllLeads.class));

                        break;

                    case 7:
                        selectedFragmentIndex = positon;

                        getSupportActionBar().setTitle("Reports");
                        fragment = new SubmitReport();
                        break;


                    case 8:
                        selectedFragmentIndex = positon;

                        startActivity(new Intent(MainActivity.this, DealsHistory.class));

                        break;


                    case 9:
                        selectedFragmentIndex = positon;
                        getSupportActionBar().setTitle("Lost Deals");
                        fragment = new Lost();
                        break;


                    case 10: // user Settings/Regional Preferences/User Management
                        selectedFragmentIndex = positon;

                        startActivity(new Intent(MainActivity.this, DrawerSettingsActivity.class));
                        break;

                    case 11: // refer a friend

                        selectedFragmentIndex = positon;
                        String shareBody1 = "Hey there!! Try OneDollarCRM . My sales rocketed in just a month: \n" + referralURL;
                        Intent shareIntent1 = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent1.setType("text/plain");
                        shareIntent1.putExtra(Intent.EXTRA_SUBJECT, "Refer a Friend");
                        shareIntent1.putExtra(Intent.EXTRA_TEXT, shareBody1);
                        startActivity(Intent.createChooser(shareIntent1, getResources().getString(R.string.share_using)));

                        break;


                    case 12: // logout

                        selectedFragmentIndex = positon;
                        if (getSupportActionBar().getTitle().toString().trim().length() == 0) {
                            headImage.setVisibility(View.VISIBLE);
                        }

                        showLogoutAlert();
                        break;
                }
            }
        } else {

            // Privilege "1" or none stored: rows 6 DealStagesNew and 7 AssignAllLeads are added,
            // so the later rows sit two lower than for privilege 3, ending with logout at 13.
            switch (positon) {
                case 0: // Landing Page
                    selectedFragmentIndex = positon;

                    startActivity(new Intent(MainActivity.this, ChooseLandingPageActivity.class));
                    break;
                case 1:
                    selectedFragmentIndex = positon;


                    fragment = new HomeFragment();
                    getSupportActionBar().setTitle("");
                    headImage.setVisibility(View.VISIBLE);


                    break;

                case 2:
                    selectedFragmentIndex = positon;
                    fragment = new AttendanceStartEnd();
                    getSupportActionBar().setTitle("Attendance");

                    break;

                case 3:

                    selectedFragmentIndex = positon;
                    startActivity(new Intent(MainActivity.this, DownloadCallTracker.class));

                    break;


                case 4:

                    selectedFragmentIndex = positon;
                    startActivity(new Intent(this, LeadsNearMeActivity.class));
                    break;


                case 5:
                    selectedFragmentIndex = positon;

                    fragment = new Contacts();
                    getSupportActionBar().setTitle("One$CRM Contacts");
                    break;

                case 6:
                    selectedFragmentIndex = positon;

                    startActivity(new Intent(this, DealStagesNew.class));

                    break;

                case 7:
                    selectedFragmentIndex = positon;

                    startActivity(new Intent(this, AssignAllLeads.class));

                    break;

                case 8:
                    selectedFragmentIndex = positon;

                    getSupportActionBar().setTitle("Reports");
                    fragment = new SubmitReport();
                    break;


                case 9:
                    selectedFragmentIndex = positon;

                    startActivity(new Intent(MainActivity.this, DealsHistory.class));

                    break;


                case 10:
                    selectedFragmentIndex = positon;
                    getSupportActionBar().setTitle("Lost Deals");
                    fragment = new Lost();
                    break;


                case 11: // user Settings/Regional Preferences/User Management
                    selectedFragmentIndex = positon;

                    startActivity(new Intent(MainActivity.this, DrawerSettingsActivity.class));
                    break;

                case 12: // refer a friend

                    selectedFragmentIndex = positon;
                    String shareBody2 = "Hey there!! Try OneDollarCRM CRM. My sales rocketed in just a month: \n" + referralURL;
                    Intent shareIntent2 = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent2.setType("text/plain");
                    shareIntent2.putExtra(Intent.EXTRA_SUBJECT, "Refer a Friend");
                    shareIntent2.putExtra(Intent.EXTRA_TEXT, shareBody2);
                    startActivity(Intent.createChooser(shareIntent2, getResources().getString(R.string.share_using)));

                    break;


                case 13: // logout

                    selectedFragmentIndex = positon;
                    if (getSupportActionBar().getTitle().toString().trim().length() == 0) {
                        headImage.setVisibility(View.VISIBLE);
                    }

                    showLogoutAlert();
                    break;
            }
        }


        if (fragment != null) {
            // Drawer fragments go on the back stack, unlike tab fragments, so Back pops back to
            // the previous content.
            getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();

            // update selected item, then close the drawer
            drawerList.setItemChecked(positon, true);
            drawerList.setSelection(positon);


        } else {
            // error in creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }
        // Shown after every drawer choice, including those that only opened another activity.
        findViewById(R.id.tab_bar).setVisibility(View.VISIBLE);

        // Runs for every position, including activity launches and the logout prompt.
        drawerLayout.closeDrawers();
    }


    /**
     * Registers the six tabs in index order 0 to 5: pipeline, overdue, today, won, calendar,
     * starred. The indices must match handleTabAction's switch. Call it once, since each call
     * appends another full set to the three lists.
     */
    public void tabBarActionSetup() {
        RelativeLayout tab = (RelativeLayout) findViewById(R.id.pipeline_tab);
        setTabBarItemToArray(tab, getResources().getDrawable(R.drawable.tab_pipeline), getResources().getDrawable(R.drawable.tab_pipeline_selected), 0);


        tab = (RelativeLayout) findViewById(R.id.recent_leads_tab);
        setTabBarItemToArray(tab, getResources().getDrawable(R.drawable.tab_missed_followups), getResources().getDrawable(R.drawable.tab_missed_followups_selected), 1);

        tab = (RelativeLayout) findViewById(R.id.deal_today_tab);
        setTabBarItemToArray(tab, getResources().getDrawable(R.drawable.tab_today), getResources().getDrawable(R.drawable.tab_today_selected), 2);

        tab = (RelativeLayout) findViewById(R.id.deal_missed_tab);
        setTabBarItemToArray(tab, getResources().getDrawable(R.drawable.tab_deals_won), getResources().getDrawable(R.drawable.tab_deals_won_selected), 3);

        tab = (RelativeLayout) findViewById(R.id.deal_calendar_tab);
        setTabBarItemToArray(tab, getResources().getDrawable(R.drawable.tab_calendar), getResources().getDrawable(R.drawable.tab_calendar_selected), 4);

        tab = (RelativeLayout) findViewById(R.id.starred_tab);
        setTabBarItemToArray(tab, getResources().getDrawable(R.drawable.un_star), getResources().getDrawable(R.drawable.star), 5);
    }

    /**
     * Appends to the three lists together so their positions stay aligned. The index is only
     * captured for the click handler, while changeTabBarItem compares it with the list position,
     * so callers must pass each tab's index in the same order the tabs are added.
     */
    public void setTabBarItemToArray(RelativeLayout tab, Drawable unSelected, Drawable selected, int index) {
        tabBarItems.add(tab);
        tabbarSelectedImage.add(selected);
        tabbarUnSelectedImage.add(unSelected);

        tab.setOnClickListener(view -> {
            handleTabAction(index);
        });
    }


    /**
     * Each tab layout must hold its icon at child 0 and its label at child 1, or these casts fail.
     */
    public void resetTabs() {
        for (int i = 0; i < tabBarItems.size(); i++) {
            RelativeLayout layout = tabBarItems.get(i);
            TextView textView = (TextView) layout.getChildAt(1);
            ImageView tabImage = (ImageView) layout.getChildAt(0);
            tabImage.setImageDrawable(tabbarUnSelectedImage.get(i));
            textView.setTextColor(getResources().getColor(R.color.normalColor));
        }
    }

    /**
     * Highlights the tab whose list position equals index and resets the rest; an index outside 0
     * to 5, e.g. -1, leaves every tab unselected, as resetTabs does.
     */
    public void changeTabBarItem(int index) {
        for (int i = 0; i < tabBarItems.size(); i++) {
            RelativeLayout layout = tabBarItems.get(i);
            TextView textView = (TextView) layout.getChildAt(1);
            ImageView tabImage = (ImageView) layout.getChildAt(0);

            if (i == index) {
                tabImage.setImageDrawable(tabbarSelectedImage.get(i));
                textView.setTextColor(getResources().getColor(R.color.app_theme_color));
            } else {
                tabImage.setImageDrawable(tabbarUnSelectedImage.get(i));
                textView.setTextColor(getResources().getColor(R.color.normalColor));
            }
        }
    }

    /**
     * Tab fragments replace the content without a back-stack entry, so switching tabs never grows
     * the count that onBackPressed checks. title starts as the app name, but each handled index
     * overwrites it; an unknown index only changes the highlight.
     */
    public void handleTabAction(int selectedTabIndex) {
        changeTabBarItem(selectedTabIndex);

        Fragment fragment = null;
        String title = getString(R.string.app_name);

        ImageView headImage = (ImageView) findViewById(R.id.head_image);
        headImage.setVisibility(View.GONE);

        switch (selectedTabIndex) {
            case 0:  // pipeline
                fragment = new PipeLineFragment();
                title = "Open";
                break;
            case 1:
                fragment = new OverdueFragment();
                title = "Overdue";

                break;
            case 2:
                fragment = new TodaysFragment();
                title = "Today's";

                break;
            case 3:
                fragment = new Won();
                title = "Won";

                break;
            case 4:
                fragment = new CalendarTab();
                title = "Calendar";
                break;
            case 5:
                fragment = new StarredFragment();
                title = "Starred";
                break;

            default:
                break;
        }

        if (fragment != null) {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();

            getSupportActionBar().setTitle(title);
        }
    }


    /**
     * Wraps the base context so ViewPump can intercept view inflation for this activity; this has
     * to happen before any view is inflated.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    public void changeTextStatus(boolean isInternetOn) {
    }


    /**
     * Not cancelable. OK finishes the activity and then ends the whole process with
     * System.exit(0).
     */
    public void showAlert(String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(Config.AppName);
        builder.setMessage(message);


        builder.setCancelable(false);
        builder.setPositiveButton("OK",
                (dialog, which) -> {
                    finish();
                    System.exit(0);
                });


        builder.show();
    }

    /**
     * Back-stack rule: with more than one entry, Back pops one, e.g. 3 pops to 2 and keeps the
     * title, while 2 pops to 1 and blanks the title. With 1 or 0 entries it shows the exit prompt
     * instead.
     */
    @Override
    public void onBackPressed() {
        // An unsaved lead takes priority. Yes pops one entry and clears createLead so the next
        // Back is not stopped again; No just closes the dialog.
        if (createLead != null && createLead.hasData()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to leave this screen without saving changes?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", (dialog, id) -> {
                        dialog.cancel();
                        if (getFragmentManager().getBackStackEntryCount() == 2) {
                            getSupportActionBar().setTitle("");
                        }
                        getFragmentManager().popBackStack();
                        createLead = null;
                    })
                    .setNegativeButton("No", (dialog, id) -> {
                        dialog.cancel();
                    });
            AlertDialog alert11 = builder.create();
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
     * Yes finishes the activity and ends the process; No only dismisses the dialog.
     */
    public void showExitAlert() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(Config.AppName);
        builder.setMessage("Are you sure you want to exit?");

        builder.setPositiveButton("Yes",
                (dialog, arg1) -> {
                    finish();
                    finish();
                    System.exit(0);

                });
        builder.setNegativeButton("No", (dialog, id) -> {


        });
        builder.show();
    }

    /**
     * On Ok the session is logged out and all five tab data savers are reset before finish, so
     * those singletons hold nothing from this session.
     */
    public void showLogoutAlert() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(Config.AppName);
        builder.setMessage("Are you sure you want to logout of MeldeRix?");

        builder.setPositiveButton("Ok",
                (dialog, arg1) -> {
                    session.logoutUser(MainActivity.this);
                    CalenderTabDataSaver.getInstance().resetData();
                    OverdueFragmentDataSaver.getInstance().resetData();
                    PipelineFragmentDataSaver.getInstance().resetData();
                    StarredFragmentDataSaver.getInstance().resetData();
                    TodaysFragmentDataSaver.getInstance().resetData();
                    finish();
                });
        builder.setNegativeButton("Cancel", (dialog, id) -> {

        });
        builder.show();
    }


    /**
     * Does nothing for a null menu. Otherwise both items need action views with the expected ids,
     * or getActionView or findViewById return null. Tapping the count refreshes it from taskCount
     * and opens MyTasks on the back stack; tapping the surrounding layout opens MyTasks without
     * refreshing. The settings action view starts SettingsNew.
     */
    public void checkTaskCount(Menu menu) {
        if (menu != null) {
            this.globalMenu = menu;
            MenuItem item = menu.findItem(R.id.action_task);
            View taskCountLayout = item.getActionView();

            TextView txtViewCount = (TextView) taskCountLayout.findViewById(R.id.txtCount);
            updateHotCount(txtViewCount);
            txtViewCount.setOnClickListener(view -> {
                updateHotCount(txtViewCount);
                FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = new MyTasks();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
            });
            taskCountLayout.setOnClickListener(view -> {
                FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = new MyTasks();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
            });

            item = menu.findItem(R.id.action_settings);
            View settingsLayout = item.getActionView();
            settingsLayout.setOnClickListener(view -> {
                startActivity(new Intent(this, SettingsNew.class));
            });
        }
    }


    /**
     * Posted through runOnUiThread so it can be called from a background thread; on the main
     * thread it runs at once. taskCount is read when the runnable runs, not when it is posted.
     */
    public void updateHotCount(final TextView txtViewCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (taskCount.equalsIgnoreCase("0")) {
                    txtViewCount.setVisibility(View.GONE);
                } else {
                    txtViewCount.setVisibility(View.VISIBLE);
                    txtViewCount.setText(taskCount);
                }
            }
        });


    }


    /**
     * Non-static inner AsyncTask, so it holds this activity while running. It posts buildParams as
     * a JSON body to Config.DashboardInfo in the background, then on the main thread updates the
     * validity text, payNowURL and referralURL from the reply.
     */
    public class CheckValidVersion extends AsyncTask<Void, Void, String> {
        String apiResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                Log.d("doInBackground", "inside doin backgroud");
                // buildParams runs on the background thread here and reads the session from there.
                String jsonInput = buildParams().toString();
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(Config.DashboardInfo);
                System.out.println("API URL : " + httppost.getURI());
                StringEntity se = new StringEntity(jsonInput, HTTP.UTF_8);
                httppost.setEntity(se);
                httppost.setHeader("Content-Type", "application/json");
                httppost.setHeader("Accept-Encoding", "application/json");
                httppost.setHeader("Accept-Language", "en-US");

                HttpResponse resp = httpclient.execute(httppost);
                HttpEntity respEntity = resp.getEntity();

                apiResponse = EntityUtils.toString(respEntity);

                Log.d("doInBackground response", apiResponse);

            } catch (Exception e) {
                // getLocalizedMessage can be null, so it goes through String.valueOf for Log.d. On
                // failure apiResponse stays null.
                Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            }
            return apiResponse;
        }


        @Override
        protected void onPostExecute(String response) {
            // nothing to parse when the request failed
            if (response == null) {
                return;
            }
            try {
                JSONObject responseJSON = new JSONObject(response);
                // Each field is applied only when present and non-null, so a partial reply leaves
                // the other values as they were.
                if (!responseJSON.isNull("subscriptionExpiryDate")) {
                    validateDateTextView.setText(responseJSON.getString("subscriptionExpiryDate"));
                }if (!responseJSON.isNull("payNow")){
                    payNowURL = responseJSON.getString("payNow");
                }
                if(!responseJSON.isNull("referralURL")){
                    referralURL = responseJSON.getString("referralURL");
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


            Log.w("API Response", apiResponse);
        }
    }

    /**
     * Starts the refresh only when online. Each call creates a new task, since an AsyncTask
     * instance can execute only once.
     */
    public void versionCheck() {
        if (Utils.isInternetConnected(this)) {
            new CheckValidVersion().execute();
        }
    }

    public void updateTaskCount() {
    }

    /**
     * Starts from the cached userInfo, renames userName to username, and adds device date, time,
     * time zone and deviceToken, e.g. {"userName":"u1","orgID":"7"} gives orgID, username "u1" and
     * the device fields. With no userInfo it returns an empty object. If userName is missing,
     * getString throws and the parsed userInfo is returned unchanged.
     */
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        String userInfoSession = SessionManager.getFromSession("userInfo");
        if (userInfoSession != null) {
            try {
                params = new JSONObject(userInfoSession);
                String userName = params.getString("userName");
                params.remove("userName");
                // accumulate behaves like put only for keys not already present; if userInfo
                // already held one of these keys, e.g. timeZone, the value would become a JSON
                // array holding both.
                params.accumulate("username", userName);
                params.accumulate("deviceDate", Utils.getDeviceDate());
                params.accumulate("deviceTime", Utils.getDeviceTime());
                params.accumulate("timeZone", Utils.getDeviceTimezone());
                String deviceToken = SessionManager.getFromSession("deviceToken");
                params.accumulate("deviceToken", deviceToken);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return params;
    }

    /**
     * Reports pause and resume to MyApplication in matching pairs.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.activityPaused();
    }

    /**
     * getIntent still returns the launching intent unless setIntent was called, so these are the
     * same extras seen in onCreate. The no-network dialog appears on every resume while offline.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Bundle b = getIntent().getExtras();
        if (b != null) {
            System.out.println("ONRESUME_Actv_Name-" + b.getString("Activity_to_be_opened"));
            System.out.println("ONRESUME_CUSTOMER_ID_IN_IT-" + b.getString("CUSTOMER_ID_IN_IT"));
            System.out.println("ONRESUME_SOME_EXTRA_PARAM-" + b.getString("SOME_EXTRA_PARAM"));

            Bundle data = getIntent().getExtras();
            for (String key : data.keySet()) {
                String value = data.getString(key);
            }
        }

        if (!isNetworkAvailable()) {
            Utils.showNonetworkDialog(MainActivity.this);
        }

        MyApplication.activityResumed();
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, hence the null check
     * before isConnected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The raw reply is stored under all_three_offline_cl only if it parses as JSON; a non-JSON
     * reply keeps the old cached value. commit writes synchronously, unlike apply.
     */
    public void loadAllThree() {
        sharedPreferences = SessionManager.context.getSharedPreferences("MeldeRix", Context.MODE_PRIVATE);

        if (!Utils.isInternetConnected(this)) {
            return;
        } else {
            List<NameValuePair> params = Utils.getDefaultParams();
            ApiSender apiSender = new ApiSender(MainActivity.this, new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String response) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        editor = sharedPreferences.edit();
                        editor.putString("all_three_offline_cl", response);
                        editor.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, params);
            apiSender.execute(Config.GetAllThree, "GET");
        }
    }

    /**
     * Results for REQUEST_LOCATION go only to the AttendanceStartEnd in the content frame, or to aeFragment when
     * none is shown, and skip super, so other fragments never receive them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_LOCATION is handled by the attendance fragment
        if (requestCode == AttendanceStartEnd.REQUEST_LOCATION) {
            // findFragmentById returns the fragment now in the content frame, or null, which fails
            // instanceof and sends the result to aeFragment.
            Fragment current = getFragmentManager().findFragmentById(R.id.content_frame);
            if (current instanceof AttendanceStartEnd) {
                current.onActivityResult(requestCode, resultCode, data);
            } else {
                aeFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
