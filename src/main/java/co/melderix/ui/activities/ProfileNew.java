/*
 * Shows and edits the user's profile settings. onCreate makes the toolbar's back arrow close the
 * screen, binds the fields and click handlers in initializeAll, then loadSettings fetches the
 * current settings and setSettings fills the form from the reply. Saving runs validate first; only
 * when every check passes is the keyboard hidden and updateSettingsAPI sent. The screen closes
 * only after the server answers with statusCode 1. Country and currency are picked through a
 * dialog rather than typed, and the same EditText fields are read and written by every step.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.Utils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileNew extends AppCompatActivity {

    /**
     * Bound in initializeAll and null until it runs, so every later method depends on onCreate
     * having called it first.
     */
    private  EditText montlyTarget,name,phone,email,orgName,country,currency;
    private  Button btnSubmit;
    private Boolean redirectFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // initializeAll must come before loadSettings, because the settings reply is written
        // straight into these fields.
        initializeAll();
        loadSettings();
    }
    public void initializeAll(){
        montlyTarget =(EditText) findViewById(R.id.monthly_target);
        orgName =(EditText) findViewById(R.id.org_name);
        phone=(EditText)findViewById(R.id.phone);
        name=(EditText)findViewById(R.id.name);
        email=(EditText)findViewById(R.id.email);
        btnSubmit=(Button)findViewById(R.id.btn_save);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validate returns at the first failing field, so the request is sent only when
                // all fields pass.
                if (validate()){
                    Utils.hideKeyboard(ProfileNew.this);
                    updateSettingsAPI();
                }
            }
        });
        country=(EditText) findViewById(R.id.country);
        currency=(EditText) findViewById(R.id.currency);
        // Country and currency open a selection dialog over Utils.Countries or Utils.Currencies
        // for that field, so their values come from fixed lists.
        country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.buildSpinnerWithDialog(ProfileNew.this,Utils.Countries,"Choose Country",country);
            }
        });
        currency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.buildSpinnerWithDialog(ProfileNew.this,Utils.Currencies,"Choose Currency",currency);
            }
        });

    }
    public void loadSettings(){
        // When no connection is detected no request is made, and the form stays empty with no
        // message shown.
        if(Utils.isInternetConnected(this)){
            List<NameValuePair> postData = Utils.getDefaultParams();
            ApiCallback back = new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity selfActivity, String Response) {
                    try {

                        JSONObject jsonObject = new JSONObject(Response);
                        // statusCode arrives as a string and is parsed; 1 means success, and any
                        // other number shows the server's statusMessage as a toast.
                        int status = Integer.parseInt(jsonObject.getString("statusCode"));

                        if (status == 1) {
                            JSONObject userSettingsEnt = jsonObject.getJSONObject("userSettings");
                            setSettings(userSettingsEnt);
                        }else {
                            Utils.showToast(context,jsonObject.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            // ApiSender gets this activity, the callback and the parameters; execute then passes
            // the endpoint and the method string.
            ApiSender sender = new ApiSender(this,back,postData);
            sender.execute(Config.GetSettings,"GET");
        }
    }
    public void updateSettingsAPI(){

        // Starts from the default parameters and appends one pair per form field, keyed by the
        // names the server expects.
        List<NameValuePair> postData = Utils.getDefaultParams();
        postData.add(new BasicNameValuePair("monthlySalesTarget",montlyTarget.getText().toString()));
        postData.add(new BasicNameValuePair("name",name.getText().toString()));
        postData.add(new BasicNameValuePair("email",email.getText().toString()));
        postData.add(new BasicNameValuePair("orgName",orgName.getText().toString()));
        // Only country and currency are trimmed; the other fields are sent exactly as typed.
        postData.add(new BasicNameValuePair("country",country.getText().toString().trim()));
        postData.add(new BasicNameValuePair("currency",currency.getText().toString().trim()));

        postData.add(new BasicNameValuePair("mobileNumber",phone.getText().toString()));

        ApiCallback back = new ApiCallback() {
            @Override
            public void responseCallback(Context context, Activity selfActivity, String Response) {
                try {

                    JSONObject jsonObject = new JSONObject(Response);
                    System.out.println("RESULT : "+jsonObject);
                    int status = Integer.parseInt(jsonObject.getString("statusCode"));
                    if (status == 1) {
                        Utils.showToast(context, "Saved");
                        // Closing only on success keeps the form open with the user's input after
                        // an error message, so they can correct it and retry.
                        finish();
                    } else {
                        Utils.showToast(context, jsonObject.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        ApiSender sender = new ApiSender(this,back,postData);
        sender.execute(Config.SetSettings,"GET");
    }
    public void setSettings(JSONObject userSettingsEnt) {

        try {

            // Only name and email are checked with has(); the other keys are read unconditionally,
            // and getString throws when a key is missing, so the fields after it stay unset.
            if (userSettingsEnt.has("name"))
            name.setText(userSettingsEnt.getString("name"));
            
            if (userSettingsEnt.has("email"))
                email.setText(userSettingsEnt.getString("email"));

            montlyTarget.setText(userSettingsEnt.getString("monthlySalesTarget"));
            currency.setText(userSettingsEnt.getString("currency"));
            country.setText(userSettingsEnt.getString("country"));            
            orgName.setText(userSettingsEnt.getString("orgName"));
            
        phone.setText(userSettingsEnt.getString("mobileNumber"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public boolean validate(){
        // Each Utils.validate call passes the field, a label and bounds taken from Utils; the
        // first failure returns false, so later fields are not checked.
        if (!Utils.validate(montlyTarget,"Monthly",false,0, Utils.maxLength))
            return false;

        if (!Utils.validate(name,"Name",false, Utils.minLength, Utils.maxLength))
            return false;

        // Runs only after the name has passed its length check, and shows the error on the name
        // field itself.
        if (Utils.containsSpecialCharacters(name.getText().toString())){
            name.setError("Name cannot have special characters");
            return false;
        }

        if (!Utils.validate(phone,"Mobile Number",false, Utils.phoneMinLength, Utils.phoneMaxLength))
            return false;

        if (!Utils.validate(email,"Email",true, 5, Utils.maxLength))
            return false;

        if (!Utils.validate(orgName,"Company Name",false, Utils.minLength, Utils.maxLength))
            return false;

        // Country and currency are checked only for emptiness and report through a toast, because
        // their values come from the selection dialogs.
        if (country.getText().toString().trim().length()==0){
            Utils.showToast(ProfileNew.this,"Please choose your country");
            return false;
        }

        if (currency.getText().toString().trim().length()==0){
            Utils.showToast(ProfileNew.this,"Please choose your currency");
            return false;
        }
        return true;
    }
}
