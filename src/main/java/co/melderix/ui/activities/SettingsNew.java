/*
 * Builds the account settings screen, a list of rows that each open another activity, and a switch
 * that turns location tracking on or off. onCreate binds the views, hides rows by the privilege ID
 * from Utils, and wires one click handler per row. The switch keeps its state in the
 * SessionManager key "trackme" as "yes" or "no". Turning it on asks for a location permission,
 * tries to enable GPS, and on success saves "yes" and sends the current coordinates to the server
 * through updateLatlongtoServer. onRequestPermissionsResult re-checks the switch once the
 * permission is granted.
 */
package co.melderix.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import co.melderix.R;
import co.melderix.location.GpsTracker;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSenderNoPd;
import co.melderix.utils.Config;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;
import co.melderix.utils.Whatsapp;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field is bound once in onCreate, and the click listeners and permission callback read
 * these fields afterwards.
 */
public class SettingsNew extends AppCompatActivity {
    TextView profile, changepassword, biz_settings, estimate_settings, ttsLanguage, defaultScreenChange, priceEstimateTV, messageTemplateTV, branchManageTV, userManageTV;
    Switch trackLocation;
    RelativeLayout rlBusinessSetting, rlEstimateSetting, rlEmailTemplate, rlTextTemplate, rlLocationTracking, rlUserManagement, rlBranchManagement, rlWhatsappSupport;
    /**
     * A separate text view beside the tracking switch; tapping it opens the GPS map screen and
     * does not change the switch.
     */
    TextView locationTrackDummy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        profile = findViewById(R.id.profile_button);
        changepassword = findViewById(R.id.cPassword_button);
        biz_settings = findViewById(R.id.biz_settings);
        estimate_settings = findViewById(R.id.estimate_settings);
        trackLocation = findViewById(R.id.switchTrackLocation);
        locationTrackDummy = findViewById(R.id.trackLocation);
        ttsLanguage = findViewById(R.id.tts_language_setting);
        defaultScreenChange = findViewById(R.id.default_screen_setting);
        priceEstimateTV = findViewById(R.id.price_estimate_tv);
        messageTemplateTV = findViewById(R.id.message_template_tv);
        rlBusinessSetting = findViewById(R.id.rl_business_settings);
        rlEstimateSetting = findViewById(R.id.rl_estimate_settings);
        rlEmailTemplate = findViewById(R.id.rl_email_template);
        rlTextTemplate = findViewById(R.id.rl_text_template);
        rlLocationTracking = findViewById(R.id.rl_location_tracking);
        rlUserManagement = findViewById(R.id.rl_user_management);
        rlBranchManagement = findViewById(R.id.rl_branch_management);
        branchManageTV = findViewById(R.id.branch_management_tv);
        userManageTV = findViewById(R.id.user_management_tv);
        rlWhatsappSupport = findViewById(R.id.rl_whatsapp_support);

        // Privilege IDs other than "2" and "3", or a null ID, leave every row visible. ID "3"
        // hides the same rows as "2" plus the price estimate label and user management.
        String privID = Utils.getPrivilegeID();
        if (privID != null && privID.equals("2")) {
            rlLocationTracking.setVisibility(View.GONE);
            messageTemplateTV.setVisibility(View.GONE);
            rlEstimateSetting.setVisibility(View.GONE);
            rlBusinessSetting.setVisibility(View.GONE);
            rlEmailTemplate.setVisibility(View.GONE);
            rlTextTemplate.setVisibility(View.GONE);
            rlBranchManagement.setVisibility(View.GONE);
        }

        if (privID != null && privID.equals("3")) {
            rlLocationTracking.setVisibility(View.GONE);
            priceEstimateTV.setVisibility(View.GONE);
            messageTemplateTV.setVisibility(View.GONE);
            rlEstimateSetting.setVisibility(View.GONE);
            rlBusinessSetting.setVisibility(View.GONE);
            rlEmailTemplate.setVisibility(View.GONE);
            rlTextTemplate.setVisibility(View.GONE);
            rlUserManagement.setVisibility(View.GONE);
            rlBranchManagement.setVisibility(View.GONE);
        }

        locationTrackDummy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingsNew.this, GpsMapView.class);
                startActivity(i);
            }
        });

        ttsLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsNew.this, ChangeTTSLanguage.class);
                startActivity(intent);
            }
        });

        userManageTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsNew.this, TeamManagement.class);
                startActivity(intent);
            }
        });

        branchManageTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsNew.this, BranchManagementActivity.class);
                startActivity(intent);
            }
        });

        defaultScreenChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsNew.this, SetDefaultLandingScreenActivity.class);
                startActivity(intent);
            }
        });

        // Both template rows open the same list activity. The TEMPLATE_TYPE extra picks email or
        // WhatsApp templates, and pageTitle sets the heading text.
        rlEmailTemplate.setOnClickListener(view -> {
            Intent emailTemplate = new Intent(SettingsNew.this, TemplateListActivity.class);
            emailTemplate.putExtra("TEMPLATE_TYPE","TEMPLATE_EMAIL");

            emailTemplate.putExtra("pageTitle","Email Templates");
            startActivity(emailTemplate);
        });

        rlTextTemplate.setOnClickListener(view -> {
            Intent textTemplates = new Intent(SettingsNew.this, TemplateListActivity.class);
            textTemplates.putExtra("TEMPLATE_TYPE","TEMPLATE_WHATSAPP");
            textTemplates.putExtra("pageTitle","Text/Whatsapp Templates");
            startActivity(textTemplates);
        });

        profile.setOnClickListener(view -> {
            Intent i = new Intent(SettingsNew.this, ProfileNew.class);
            startActivity(i);
        });

        changepassword.setOnClickListener(view -> {
            Intent i = new Intent(SettingsNew.this, ChangePassword.class);
            startActivity(i);
        });

        biz_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingsNew.this, BusinessDetails.class);
                startActivity(i);
            }
        });


        estimate_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingsNew.this, EstimateSettings.class);
                startActivity(i);
            }
        });

        // Country code, number and greeting are fixed here and handed to the Whatsapp helper
        // together with an ACTION_VIEW intent it fills and starts.
        rlWhatsappSupport.setOnClickListener(view -> {
            final Intent whatsAppIntent = new Intent(Intent.ACTION_VIEW);
            String countryCode = "+91";
            Whatsapp whatsapp = new Whatsapp();
            String whatMessage = "Hello";
            String num = "5550100123";
            whatsapp.handleWhatsapp(SettingsNew.this, whatsAppIntent, countryCode, num, whatMessage);

        });



        // The initial state is set before the listener is attached, so restoring it does not run
        // the tracking logic. Any stored value other than "yes", case-insensitive, including none,
        // starts the switch off.
        trackLocation.setChecked("yes".equalsIgnoreCase(SessionManager.getFromSession("trackme")));
        // setChecked calls inside this listener fire it again whenever they change the state.
        // Unchecking from the on branch therefore runs the off branch a second time, which again
        // stores "no" and shows the OFF toast.
        trackLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (trackLocation.isChecked()) {
                    // If fine location is already granted, request background location; otherwise
                    // request fine location. Request code 1 is matched in
                    // onRequestPermissionsResult. The request is asynchronous, so the permission
                    // checks below still see the state from before the user answers.
                    ActivityCompat.requestPermissions(SettingsNew.this,
                            new String[]{checkLocationPermission() ? Manifest.permission.ACCESS_BACKGROUND_LOCATION : Manifest.permission.ACCESS_FINE_LOCATION},
                            1);
                    // Runs before the permission check, so a GPS enable attempt is made even when
                    // tracking is then refused.
                    turnGPSOn();
                    GpsTracker gps = new GpsTracker(SettingsNew.this);
                    // check location permission, then whether a location can be obtained
                    if (checkLocationPermission()) {
                        // With permission granted but no location available, the tracker's
                        // settings dialog is shown and the switch is unchecked.
                        if (gps.canGetLocation()) {
                            String trackLocationString = SessionManager.getFromSession("trackme");
                            // Only the first change from not-"yes" to "yes" saves the state, shows
                            // the toast and uploads coordinates. If the session already holds
                            // "yes", turning the switch on does nothing more.
                            if (!"yes".equalsIgnoreCase(trackLocationString)) {
                                SessionManager.storeInSession("trackme", "yes");
                                trackLocation.setChecked(true);
                                Toast.makeText(SettingsNew.this, "Location Tracking is turned ON", Toast.LENGTH_SHORT).show();
                                updateLatlongtoServer();
                            }
                        } else {
                            gps.showSettingsAlert();
                            trackLocation.setChecked(false);
                        }
                    } else {
                        // Without fine location permission, tracking is forced off. Once the user
                        // later grants the permission, onRequestPermissionsResult re-checks the
                        // switch and this listener runs again with the permission in place.
                        turnGPSOff();
                        Toast.makeText(SettingsNew.this, "Location Tracking has been turned OFF", Toast.LENGTH_SHORT).show();
                        SessionManager.storeInSession("trackme", "no");
                        trackLocation.setChecked(false);
                    }
                } else {
                    turnGPSOff();
                    SessionManager.storeInSession("trackme", "no");
                    trackLocation.setChecked(false);
                    Toast.makeText(SettingsNew.this, "Location Tracking has been turned OFF", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Only request code 1, the tracking switch request, is handled. Setting the switch to checked
     * when it is unchecked re-enters the switch listener. When it is already checked nothing
     * fires, so a grant that arrives while the switch is still on does not start the upload by
     * itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array, which happens when the request is interrupted, is treated
                // like a denial and leaves the switch unchanged.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    trackLocation.setChecked(true);
                } else {
                    // permission was not granted
                }
        }
    }

    /**
     * Checks only fine location, for this process or its caller, and returns true only on
     * PERMISSION_GRANTED. The switch listener uses it both to pick which permission to request and
     * to decide whether tracking may turn on.
     */
    public boolean checkLocationPermission() {
        String permission = "android.permission.ACCESS_FINE_LOCATION";
        int res = this.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Reads the allowed location providers from secure settings and sends the broadcast only when
     * that list does not contain "gps".
     */
    private void turnGPSOn() {
        String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        if (!provider.contains("gps")) { //if gps is disabled
            final Intent poke = new Intent();
            poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
            poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
            poke.setData(Uri.parse("3"));
            sendBroadcast(poke);
        }
    }

    /**
     * Mirror of turnGPSOn: the same broadcast is sent, but only when the provider list does
     * contain "gps".
     */
    private void turnGPSOff() {
        String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (provider.contains("gps")) { //if gps is enabled
            final Intent poke = new Intent();
            poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
            poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
            poke.setData(Uri.parse("3"));
            sendBroadcast(poke);
        }
    }

    /**
     * Runs on every return to this screen, including after a launched settings activity closes, so
     * a lost connection shows the no-network dialog each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isNetworkAvailable()) {
            Utils.showNonetworkDialog(SettingsNew.this);
        }
    }

    /**
     * True only when there is an active network and it reports connected. A null active network,
     * for example in airplane mode, gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Sends the tracker's current coordinates to the server once. Network errors and other
     * exceptions are printed and not reported to the user. The callback result does not change the
     * switch or the session.
     */
    public void updateLatlongtoServer() {
        try {
            GpsTracker gps = new GpsTracker(SettingsNew.this);
            // Starts from the shared default request parameters and appends "lat" and "lon". Each
            // value is turned into its decimal string by concatenation, for example 12.97 becomes
            // "12.97".
            List<NameValuePair> postData = Utils.getDefaultParams();
            String latval = gps.getLatitude() + "";
            String lonval = gps.getLongitude() + "";
            // Add GPS Params
            postData.add(new BasicNameValuePair("lat", latval));
            postData.add(new BasicNameValuePair("lon", lonval));
            // With no connection the request is skipped silently, and no retry is scheduled.
            if (Utils.isInternetConnected(SettingsNew.this)) { // If Internet is Connected, Execute API
                ApiSenderNoPd jsonParser = new ApiSenderNoPd(SettingsNew.this, new ApiCallback() {
                    @Override
                    public void responseCallback(Context context, Activity activity, String result) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(result);
                            Log.e("RES", result);
                            // The server sends statusCode as a string field, which is parsed to an
                            // int. Only 1 counts as success; any other value shows statusMessage
                            // as a toast.
                            int statusCode = Integer.parseInt(json.getString("statusCode"));
                            if (statusCode == 1) {
                                Log.e("RES", "Trace1");
                                // On success a runnable runs one second later on the handler's
                                // thread. It only reads "trackme" and logs, and it swallows any
                                // exception.
                                final Handler handler = new Handler();
                                final Runnable r = new Runnable() {
                                    public void run() {
                                        try {
                                            Log.e("RES", "Trace2");
                                            String trackLocation = SessionManager.getFromSession("trackme");
                                            if ("yes".equalsIgnoreCase(trackLocation)) {
                                                Log.e("RES", "Trace3");
                                            }
                                        } catch (Exception e) {
                                            // Do Nothing
                                        }
                                    }
                                };

                                handler.postDelayed(r, 1000);

                            } else {
                                Utils.showToast(context, json.getString("statusMessage"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, postData);
                // Sends the parameter list to the save-location endpoint using the "GET" method
                // string passed to the sender.
                jsonParser.execute(Config.saveUserLocationAPIJSONNew, "GET");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both info popups take an unused View argument and show a fixed title and message through
     * Utils.displayInfoDialog.
     */
    public void showInfoPopupSettings(View view) {
        String title = "Settings";
        String msg = "All your Account related settings can be done here";
        Utils.displayInfoDialog(msg, title, SettingsNew.this);
    }

    public void showInfoPopupEditProfile(View view) {
        String title = "Profile Settings";
        String msg = "Modify your profile here";
        Utils.displayInfoDialog(msg, title, SettingsNew.this);
    }
}
