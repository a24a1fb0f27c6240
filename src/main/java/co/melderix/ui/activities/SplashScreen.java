/*
 * Runs the launch screen: it starts the animations, checks the local tables and network state,
 * then decides where to go. Offline, it shows a no-network dialog and a reload control that
 * repeats the same checks. A logged-in user goes through authenticate, which sends the stored
 * userInfo to a validity endpoint. On success it merges the returned fields into the stored
 * userInfo and opens the landing screen saved in a second preference file; on failure it sends the
 * user to SignIn. A logged-out user sees the intro screens once, on the first launch.
 */
package co.melderix.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.melderix.R;
import co.melderix.database.DatabaseHandler;
import co.melderix.services.ApiSenderNoPd;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.aviran.cookiebar2.CookieBar;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    Animation bouncing;
    ImageView loading;
    Context context;
    SessionManager session;
    SharedPreferences sharedPreferences, sharedPreferencesNew;
    DatabaseHandler db;
    RelativeLayout reloadNow_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Hides the status bar for the splash.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Mode 0 is a private preference file; the same file is read again in authenticate for
        // userInfo.
        sharedPreferences = getSharedPreferences("MeldeRix", 0);
        session = new SessionManager(this);
        loading = (ImageView) findViewById(R.id.loading);
        ImageView logo = (ImageView) findViewById(R.id.logo);

        // The target lets Glide play the animated drawable in the loading view, not just its first
        // frame.
        final GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(loading);
         Glide.with(this).load(R.drawable.rip).into(imageViewTarget);

        bouncing = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bouncing);
        logo.setVisibility(View.VISIBLE);
        logo.startAnimation(bouncing);

         ImageView reloadScreenImg = findViewById(R.id.reload_screen_img);
         reloadNow_rl = findViewById(R.id.reload_now_rl);
         db = new DatabaseHandler(this);

        // These table checks run before the login check, so they happen on every launch whatever
        // the session state.
        if (db.getDataCountCreateLead() == 0){
            db.truncateTableCreateLead();
        }
        if (db.getDataCount() == 0){
            db.truncateTableReschedule();
        }

        // Read once and made final so the reload listener can use it. A reload reuses this value
        // and does not check the session again.
        final boolean isLoggedIn = session.checkLogin();
        Bundle extras = getIntent().getExtras();
        // The pushNotification extra is only printed; it does not change which screen opens.
        if (extras != null) {
            String param = extras.getString("pushNotification");
            System.out.println("*** Splash Screen--- Param --->" + param);
        }

        // A reload tap shows the loading animation and hides the reload control at once, then puts
        // them back if the network is still down.
        reloadScreenImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loading.setVisibility(View.VISIBLE);
                reloadNow_rl.setVisibility(View.GONE);

                if (!isNetworkAvailable()){
                    Utils.showNonetworkDialog(SplashScreen.this);
                    loading.setVisibility(View.GONE);
                    reloadNow_rl.setVisibility(View.VISIBLE);
                }else {

                    if (isLoggedIn) {
                        System.out.println("LOGGED IN....");
                        authenticate();
                    }
                }
            }
        });

        if (!isNetworkAvailable()){
            Utils.showNonetworkDialog(SplashScreen.this);
            loading.setVisibility(View.GONE);
            reloadNow_rl.setVisibility(View.VISIBLE);
        }else {

            // Only a logged-in user is authenticated; the else branch handles the intro for
            // everyone else.
            if (isLoggedIn) {
                System.out.println("LOGGED IN....");
                authenticate();
            } else {

                try {

                    // The flag is set only after the intro activity has been started, and the
                    // return skips any later setup. If SessionManager throws here, a toast is
                    // shown and the intro is not marked as displayed.
                    if (!session.getIntroScreensDisplayed()) {
                        showIntroScreens();
                        session.setIntroScreensDisplayed(true);
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(SplashScreen.this, "Oops..ERROR LOADING APP INTRO - ", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    private void showIntroScreens() {
        Intent intent = new Intent(this, PCAppIntroActivity.class);
        startActivity(intent);
    }

    /**
     * Returns false when there is no active network, and also when the active network exists but
     * is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Builds the validity request from the stored userInfo, sends it, and routes to the next
     * screen from the response. Errors while building the request end in SignIn.
     */
    private void authenticate() {

        boolean isCorrectNetwork = Utils.isInternetConnected(SplashScreen.this);

        if (isCorrectNetwork) {

            // A slow link only triggers a warning and shows the reload control; there is no
            // return, so the request below is still sent.
            if (!(ConnectivityUtil.isConnectedFast(SplashScreen.this))) {
                Utils.showCookieBar(SplashScreen.this, "Error", "Slow Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
                loading.setVisibility(View.GONE);
                reloadNow_rl.setVisibility(View.VISIBLE);
            }

            try {
                List<NameValuePair> datas = new ArrayList<>();

                SharedPreferences sp = getSharedPreferences("MeldeRix", 0);
                // With no stored userInfo the default is an empty string. new JSONObject("") then
                // throws, so control goes to the catch below, which finishes this screen and opens
                // SignIn. A stored object missing any of the keys read below fails the same way.
                String userInfo = sp.getString("userInfo", "");

                JSONObject jsonObject = new JSONObject(userInfo);
                datas.add(new BasicNameValuePair("orgID", jsonObject.get("orgID").toString()));
                datas.add(new BasicNameValuePair("outletID", jsonObject.get("outletID").toString()));
                datas.add(new BasicNameValuePair("crmVersion", "2.4"));
                datas.add(new BasicNameValuePair("username", jsonObject.get("userName").toString()));
                datas.add(new BasicNameValuePair("apiKey", jsonObject.get("apiKey").toString()));
                datas.add(new BasicNameValuePair("privilegeID", jsonObject.get("privilegeID").toString()));
                datas.add(new BasicNameValuePair("deviceDate", Utils.getDeviceDate()));
                datas.add(new BasicNameValuePair("deviceTime", Utils.getDeviceTimeLocation()));
                datas.add(new BasicNameValuePair("timeZone", Utils.getDeviceTimezone()));

                ApiSenderNoPd checkAPiKeyValidityAsyncTask = new ApiSenderNoPd(SplashScreen.this, (context, activity, response) -> {

                    String statusCode = new JSONObject(response).getString("statusCode");
                    String msg = new JSONObject(response).getString("statusMessage");
                    String subscriptionExpiryDate = new JSONObject(response).getString("subscriptionExpiryDate");
                    String userDisplayName = new JSONObject(response).getString("userDisplayName");
                    String payNowKey = new JSONObject(response).getString("payNow");
                    String referralURL = new JSONObject(response).getString("referralURL");
                    String organizationType = new JSONObject(response).getString("orgType");


                    if (statusCode == null) {
                        goToSignIn();
                        return;
                    } else if (statusCode.equals("1")) {
                        Toast.makeText(SplashScreen.this, msg, Toast.LENGTH_SHORT).show();

                        if (SessionManager.getFromSession("userInfo") != null) {
                            try {
                                JSONObject userInfoObject = new JSONObject(SessionManager.getFromSession("userInfo"));
                                Log.d("****OLD OBJECT---", "userInfo fields: " + userInfoObject.length());
                                // Each key is removed before accumulate. On a key that already
                                // exists, accumulate turns the value into a JSONArray of old and
                                // new values; after remove it just stores the new string.
                                userInfoObject.remove("userDisplayName");
                                userInfoObject.accumulate("userDisplayName", userDisplayName);
                                userInfoObject.remove("subscriptionExpiryDate");
                                userInfoObject.accumulate("subscriptionExpiryDate", subscriptionExpiryDate);
                                userInfoObject.remove("payNow");
                                userInfoObject.accumulate("payNow", payNowKey);
                                userInfoObject.remove("referralURL");
                                userInfoObject.accumulate("referralURL", referralURL);
                                userInfoObject.remove("orgType");
                                userInfoObject.accumulate("orgType", organizationType);
                                SessionManager.storeInSession("userInfo", userInfoObject.toString());

                            } catch (JSONException e) {
                                System.out.println("***********EXCEPTION Line 205");
                                e.printStackTrace();
                                Toasty.error(context, "Sorry, Something went wrong. Please check your internet connectivity", Toast.LENGTH_LONG).show();
                            }
                        }

                        // Reads userInfo back after the merge, so the logged field count reflects
                        // the updated object.
                        JSONObject newObject = new JSONObject(SessionManager.getFromSession("userInfo"));

                        Log.d("****NEW OBJECT---", "userInfo fields: " + newObject.length());

                        // The landing screen comes from a second preference file. An empty or
                        // unknown value opens ChooseLandingPageActivity, and the comparison
                        // ignores case.
                        sharedPreferencesNew = getSharedPreferences("MELDERIX", 0);
                        String defaultLandingScreenKey = sharedPreferencesNew.getString("defaultLandingScreen", "");

                        if (defaultLandingScreenKey.equalsIgnoreCase("qualifiedLeadsScreen")){
                            Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                            startActivity(intent);
                        } else if (defaultLandingScreenKey.equalsIgnoreCase("unqualifiedLeadsScreen")){
                            Intent intent = new Intent(SplashScreen.this, MainActivityUnqualified.class);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(SplashScreen.this, ChooseLandingPageActivity.class);
                            startActivity(intent);
                        }

                    } else {
                        Toast.makeText(SplashScreen.this, msg, Toast.LENGTH_SHORT).show();
                        goToSignIn();
                    }
                    // Reached after both the success and the non-"1" branch; the null branch above
                    // returns before it and does not finish.
                    finish();
                }, datas);
                // The endpoint is called with the GET method; the callback above handles the
                // response.
                checkAPiKeyValidityAsyncTask.execute(new String[]{Config.checkUserValidityAPIJSON, "GET"});

            } catch (Exception e) {
                System.out.println("***********EXCEPTION Line 224");
                finish();
                goToSignIn();
                e.printStackTrace();

            }
        } else {
           // With no connection nothing is sent and the splash stays open behind a ten-second
           // offline notice.
           CookieBar.build(SplashScreen.this)
                    .setTitle("You are Offline!!")
                    .setMessage("Please check your internet connection. You need to be online to access MeldeRix!!")
                    .setCookiePosition(CookieBar.BOTTOM)
                    .setAnimationIn(android.R.anim.slide_in_left, android.R.anim.slide_in_left)
                    .setAnimationOut(android.R.anim.slide_out_right, android.R.anim.slide_out_right)
                    .setBackgroundColor(R.color.md_red_700)
                    .setMessageColor(R.color.md_white_1000)
                    .setDuration(10000) // 10 second
                    .show();

        }
    }
    /**
     * Clears any activities above SignIn and starts it as a new task. It does not finish the
     * splash; callers do that themselves.
     */
    public void goToSignIn() {
        Intent intent = new Intent(SplashScreen.this, SignIn.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
