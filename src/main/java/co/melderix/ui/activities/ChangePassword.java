/*
 * Lets a signed-in user change their password. The submit button checks connectivity, runs
 * validate, then POSTs the new password and its confirmation through ApiSender. validate compares
 * the entered current password against a digest of username and password kept in the session.
 * After the server accepts the change, that digest is replaced with one for the new password so
 * later checks use it. Three checkboxes switch the input type of the three password fields.
 */
package co.melderix.ui.activities;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity {

    public EditText newPassword, currentPassword, confirmPassword;
    private Button btnSubmit;
    CheckBox showPassword0, showPassword1, showPassword2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> finish());

        initializeAll();
    }

    public void initializeAll(){
        newPassword = (EditText) findViewById(R.id.new_password);
        currentPassword = (EditText) findViewById(R.id.current_password);
        showPassword0 = (CheckBox) findViewById(R.id.checkBox0);
        showPassword1 = (CheckBox) findViewById(R.id.checkBox1);
        showPassword2 = (CheckBox) findViewById(R.id.checkBox2);
        confirmPassword = (EditText) findViewById(R.id.confirm_password);
        btnSubmit = (Button) findViewById(R.id.btn_change_password);

        // Offline, the no-network dialog shows and validation is skipped; otherwise the keyboard
        // is hidden only after the request has been started.
        btnSubmit.setOnClickListener(view -> {

            if (Utils.isInternetConnected(ChangePassword.this)) {
                if (validate()) {
                    changePasswordAPI();
                    Utils.hideKeyboard(ChangePassword.this);
                }
            } else {
                Utils.showNonetworkDialog(ChangePassword.this);
            }
            });

        showPassword0.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(!isChecked) {
                currentPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }else{
                currentPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });

        showPassword1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(!isChecked){
                newPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }else{
                newPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });

        showPassword2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(!isChecked){
                confirmPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }else{
                confirmPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });
    }

    // Check for all validations
    public  boolean validate(){

        // Checks run in a fixed order and stop at the first failure: current password length,
        // current password match, new password length, then new against confirmation. Each failure
        // marks a single field.
        SessionManager sessionManager = new SessionManager(ChangePassword.this);
        String password = sessionManager.getFromSession("password");
        String userName = sessionManager.getFromSession("username");

        // The current password must first pass Utils.validate with the shared minimum and maximum
        // lengths.
        if(!Utils.validate(currentPassword, "Password", false, Utils.minLength, Utils.maxLength))return false;

        // With no stored digest the current password is only length-checked, never compared.
        if(password != null){
            // check if the current password is correct
            if(!SessionManager.passwordDigest(userName, currentPassword.getText().toString()).equals(password)){
                // The digest of the session username and the typed text must equal the stored
                // digest exactly.
                currentPassword.setError("Incorrect password");
                currentPassword.requestFocus();
                return false;
            }
        }

        //validation for password matching
        if(!Utils.validate(newPassword, "Password", false, Utils.minLength, Utils.maxLength))return false;
        // Both sides are trimmed before comparing, so entries differing only in outer spaces pass;
        // the mismatch error is shown on the new-password field.
        if(!newPassword.getText().toString().trim().equals(confirmPassword.getText().toString().trim())){
            newPassword.setError("Password mismatched");
            return false;
        }


        return true;
    }

    // clear or resets the textbox
    public void clearData(){
        // Called after a successful change, just before the screen closes.
        currentPassword.setText("");
        newPassword.setText("");
        confirmPassword.setText("");
    }

    public void changePasswordAPI() {

        // check the connectivity of the internet
        if(Utils.isInternetConnected(ChangePassword.this)) {
            // check the connectivity of the internet speed
            if (!ConnectivityUtil.isConnectedFast(ChangePassword.this)) {
                // A slow connection only shows a warning bar; the request is still sent.
                String message = "Sorry, Poor Internet connection!! Try to find a stronger signal";
                Utils.showCookieBar(ChangePassword.this, "Error", "Weak Internet", message);
            }

            // prepare the request
            List<NameValuePair> params = Utils.getDefaultParams();
            // Beyond the default params, only the new password and its confirmation are sent; the
            // current password is checked locally in validate.
            params.add(new BasicNameValuePair("confirmPassword", confirmPassword.getText().toString()));
            params.add(new BasicNameValuePair("password", newPassword.getText().toString()));

            new ApiSender(this, (context, activity, response) -> {

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // A statusCode of 1 means the server accepted the change; any other value
                    // shows statusMessage and leaves the session digest unchanged.
                    if (Integer.parseInt(jsonObject.getString("statusCode")) == 1) {

                        Utils.showToast(context, "Password successfully changed");
                        // The digest is rebuilt from the session username and the new password.
                        // newPassword must be read here, before clearData empties it, or the
                        // digest would be computed from an empty string.
                        SessionManager.storeInSession("password", SessionManager.passwordDigest(
                                SessionManager.getFromSession("username"), newPassword.getText().toString()));
                        clearData();
                        finish();

                    } else {
                        Utils.showToast(context, jsonObject.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON leaves the session digest unchanged and
                    // the screen open for another try.
                    e.printStackTrace();
                    Utils.showToast(context, "Unable to confirm password change, please try again");
                }
            }, params).execute(Config.ChangePassword, "POST");

        } else {

            Utils.showNonetworkDialog(ChangePassword.this);
        }
    }
}
