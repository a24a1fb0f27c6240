/*
 * Lets a user request a password reset by email. The reset button validates the email field, then
 * sends it with the device date, time and time zone as a GET request, and shows the server's
 * status message as a toast. The sign-in link, the toolbar home button and the back button each
 * open SignIn and finish this screen. The base context is wrapped by ViewPump so that inflated
 * views pass through it.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity implements View.OnClickListener {

    EditText email;
    Button reset;
    private TextView signInLink;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgotpassword);

        // Fullscreen flags hide the status bar while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        email = (EditText) findViewById(R.id.email);
        reset = (Button) findViewById(R.id.btn_reset);
        signInLink = (TextView) findViewById(R.id.btn_signIn_fgt);

        // Both the reset button and the sign-in link route to onClick, which tells them apart by
        // view id.
        reset.setOnClickListener(this);
        signInLink.setOnClickListener(this);
    }

    //Creating the back button in the toolbar--------------------------

    public void enableToolbar(){
        mToolbar = (Toolbar) findViewById(R.id.header);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle("");
        ImageView headImage = (ImageView) findViewById(R.id.head_image);
        headImage.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    //Wraps the base context for ViewPump inflation-------------------------------------------------
    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump only affects views inflated through the wrapped context, so the wrap happens
        // here, before onCreate inflates the layout.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The home button opens SignIn as a new activity and finishes this one.
            case android.R.id.home:
                startActivity(new Intent(ForgotPassword.this, SignIn.class));
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Validations for reset password fields----------------------------------------

    public boolean validate() {
        boolean valid = true;
        // Checks the email field with label "Email", the flag true, a minimum of 5 and
        // Utils.maxLength; a failed check returns false and no request is sent.
        if (!Utils.validate(email, "Email", true, 5, Utils.maxLength)) {
            return false;
        }
        return valid;
    }

    //Sending the reset password request to backend on click of reset button-----------------------------------------------------------------

    private void resetPassword() {
        // With no connection, or when validation fails, no request is sent.
        if (Utils.isInternetConnected(ForgotPassword.this)) {
            // check for validations
            if (validate()) {

                // Starts from an empty list rather than Utils.getDefaultParams, so only these four
                // values are sent.
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("emailID", email.getText().toString()));
                params.add(new BasicNameValuePair("deviceDate", Utils.getDeviceDate()));
                params.add(new BasicNameValuePair("deviceTime", Utils.getDeviceTime()));
                params.add(new BasicNameValuePair("timeZone", Utils.getDeviceTimezone()));

                new ApiSender(ForgotPassword.this, new ApiCallback() {
                    @Override
                    public void responseCallback(Context context, Activity activity, String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // Status 1 shows the message, clears the field and hides the keyboard;
                            // any other status shows the message and keeps the typed address.
                            if (Integer.parseInt(jObj.getString("statusCode")) == 1) {
                                Utils.showToast(ForgotPassword.this, jObj.getString("statusMessage"));
                                email.setText("");
                                Utils.hideKeyboard(ForgotPassword.this);
                            } else {
                                Utils.showToast(ForgotPassword.this, jObj.getString("statusMessage"));
                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON, or lacks statusCode or
                            // statusMessage, shows a generic retry toast instead.
                            e.printStackTrace();
                            Utils.showToast(ForgotPassword.this, "Something went wrong. Please try again.");
                        }
                    }
                }, params).execute(Config.forgotPassword, "GET");
            }
        }
    }

    //Navigating to the sign in page on back button click
    @Override
    public void onBackPressed() {
        // super finishes this activity by default; SignIn is then started so back leads to the
        // sign-in screen.
        super.onBackPressed();
        Intent intent = new Intent(ForgotPassword.this, SignIn.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        int currentid = view.getId();
        switch (currentid) {
            case R.id.btn_reset:
                resetPassword();
                break;
            case R.id.btn_signIn_fgt:
                Intent i = new Intent(ForgotPassword.this, SignIn.class);
                startActivity(i);
                // Called right after startActivity so the enter and exit animations replace the
                // default transition.
                overridePendingTransition(R.anim.enter, R.anim.exit);
                finish();
                break;
        }
    }
}
