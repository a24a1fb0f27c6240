/*
 * Runs the full-screen sign-in screen. It validates the username and password fields and posts
 * them, with the device date, time and time zone, to the sign-in endpoint through ApiSender. A
 * reply with statusCode 1 stores the returned user data in SessionManager, creates the login
 * session, opens the landing page chooser and closes this screen. Any other reply, or unparsable
 * JSON, shows an error dialog. Forgot password and sign up also close this screen, and the back
 * button does nothing, so those buttons and a successful login are the only ways to leave it.
 */
package co.melderix.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.melderix.R;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignIn extends Activity implements View.OnClickListener {

    private static final int PERMISSION_EXT_STORAGE = 1011;
    private EditText username, password;
    private Button signIn;
    private TextView signUp;
    CheckBox showPassword;
    private SessionManager session;
    private TextView forgotPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_new);
        // Hides the status bar, and keeps the soft keyboard hidden until the user taps a field.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initializeAll();
    }

    /**
     * Must run after setContentView, since every lookup here returns null without the inflated
     * layout. The SessionManager instance made at the end is the one login uses to create the
     * session.
     */
    public void initializeAll() {
        //select all the elements from layout to manipulate in the activity
        username = findViewById(R.id.username);

        password = findViewById(R.id.password);

        signIn = findViewById(R.id.btn_login);
        signUp = findViewById(R.id.btn_sign_up);
        showPassword = findViewById(R.id.checkBox);

        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // When unchecked, the input type is text with the password variation, so input is
                // masked. When checked, the password variation flag is set alone, without the text
                // class.
                if (isChecked == false) {
                    password.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        forgotPassword = findViewById(R.id.btn_forgot);
        // Clearing the transformation method shows the link text exactly as set, without
        // transformations such as all caps.
        forgotPassword.setTransformationMethod(null);

        signIn.setOnClickListener(this);
        signUp.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);

        session = new SessionManager(this);
    }

    private void requestPermission() {
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            if (ContextCompat.checkSelfPermission( this,Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setData(Uri.parse(String.format("package:%s",getApplicationContext().getPackageName())));
                    startActivityForResult(intent, 2296);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    startActivityForResult(intent, 2296);
                }

            }
        }else{
            ActivityCompat.requestPermissions( this,
                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1013);
        }

    }

    /**
     * Stops at the first failing field, so only the username is reported when both are invalid.
     * Both fields use the same Utils length bounds.
     */
    public boolean validate() {
        if (!Utils.validate(username, "Username", false, Utils.minLength, Utils.maxLength))
            return false;
        if (!Utils.validate(password, "Password", false, Utils.minLength, Utils.maxLength))
            return false;
        return true;
    }

    /**
     * Does nothing unless Utils reports a connection and both fields pass validation. The field
     * values are read again inside the callback, so edits made while the request runs end up in
     * the stored session.
     */
    private void login() {
        if(Utils.isInternetConnected(this)) {
            if (validate()) {
                Utils.hideKeyboard(this);
                // Build Params
                List<NameValuePair> postData = new ArrayList<NameValuePair>();
                postData.add(new BasicNameValuePair("username", username.getText().toString()));
                postData.add(new BasicNameValuePair("password", password.getText().toString()));
                postData.add(new BasicNameValuePair("deviceDate", Utils.getDeviceDate()));
                postData.add(new BasicNameValuePair("deviceTime", Utils.getDeviceTime()));
                postData.add(new BasicNameValuePair("timeZone",Utils.getDeviceTimezone()));
                ApiSender jsonParser = new ApiSender(SignIn.this, new ApiCallback() {
                    @Override
                    public void responseCallback(Context context, Activity activity, String result) {
                        JSONObject json;
                        try {
                            json = new JSONObject(result);
                            // statusCode arrives as a string and is parsed. Only 1 is success;
                            // other codes show the server's statusMessage in the error dialog.
                            int statusCode = Integer.parseInt(json.getString("statusCode"));
                            if (statusCode == 1) {
                                JSONObject userInfo = json.getJSONObject("userInfo");
                                System.out.println("API Response : "+userInfo);
                                // userInfo and allInfo must both be present. If allInfo is
                                // missing, the JSONException handler shows the unexpected-response
                                // dialog after userInfo has already been stored.
                                SessionManager.storeInSession("userInfo", json.getJSONObject("userInfo").toString());
                                SessionManager.storeInSession("allInfo", json.getJSONObject("allInfo").toString());
                                SessionManager.storeInSession("firstTime", "YES");
                                // The first argument appends "1" to the username, so "alice"
                                // becomes "alice1". The privilege ID comes from the userInfo
                                // object of the reply.
                                session.createLoginSession(username.getText().toString() + "1", username.getText().toString(), password.getText().toString(), userInfo.getString("privilegeID"));

                                // Open the landing page chooser
                                Intent i = new Intent(SignIn.this, ChooseLandingPageActivity.class);
                                startActivity(i);
                                // Finishing removes the sign-in screen from the back stack, so
                                // Back on the landing chooser does not return here.
                                finish();
                            } else {
                                Utils.showErrorDialog(json.getString("statusMessage"), "Login Failed !!", SignIn.this);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.showErrorDialog("Unexpected response from server. Please try again.", "Login Failed !!", SignIn.this);
                        }
                    }
                }, postData);
                jsonParser.execute(Config.signIn, "POST");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's ID. Forgot password and sign up finish this screen
        // after starting the next one, using the enter and exit animations.
        switch (v.getId()) {
            case R.id.btn_forgot:
                startActivity(new Intent(this, ForgotPassword.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
                finish();
                break;
            case R.id.btn_sign_up:
                startActivity(new Intent(this, SignUp.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
                finish();
                break;
            case R.id.btn_login:
                login();
                break;
        }
    }

    /**
     * Wraps the base context with ViewPump so that its view interceptors apply to every view this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    // Back button is disabled on this screen
    @Override
    public void onBackPressed() {
    }
}
