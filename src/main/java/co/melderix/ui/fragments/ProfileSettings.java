/*
 * Fragment for viewing and editing the user's profile settings. On view creation it binds the form
 * fields and click handlers, then requests the current settings and fills the form from the reply.
 * Tapping save runs validate, hides the keyboard and sends every field back; on success the
 * returned userInfo replaces the copy held by SessionManager. Country and currency are picked
 * through a chooser dialog built by Utils. Both requests treat a statusCode of 1 as success;
 * otherwise they show the server's statusMessage as a toast.
 */
package co.melderix.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import co.melderix.R;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public  class ProfileSettings extends Fragment{

    private EditText montlyTarget, orgName,email,name,phone, country,currency, city,timeZone;
    private Button btnSubmit;
    private Boolean redirectFlag;
    /**
     * Inflated layout, assigned in onCreateView; every findViewById in initializeAll goes through
     * it, so it must be set first.
     */
    View view;

    /**
     * Order matters: view is inflated before initializeAll looks up fields in it, and fields are
     * bound before loadSettings, whose reply writes into them through setSettings.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.settings, container, false);
        this.initializeAll();
        this.loadSettings();
        return  view;
    }




    public void initializeAll(){
        montlyTarget = (EditText) view.findViewById(R.id.monthly_target);
        orgName = (EditText) view.findViewById(R.id.org_name);
        phone = (EditText) view.findViewById(R.id.phone);
        name = (EditText) view.findViewById(R.id.name);
        email = (EditText) view.findViewById(R.id.email);
        btnSubmit = (Button) view.findViewById(R.id.btn_save);
        // The save request is sent only when every check in validate passes; a failed check leaves
        // its own error or toast and sends nothing.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {
                    Utils.hideKeyboard(getActivity());
                    updateSettingsAPI();
                }
            }
        });

        country = (EditText) this.view.findViewById(R.id.country);
        currency = (EditText)  this.view.findViewById(R.id.currency);
        // The shared dialog helper receives the target EditText, so the chosen country is written
        // straight into this field.
        country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.buildSpinnerWithDialog(getActivity(), Utils.Countries, "Choose Country", country);
            }
        });

        currency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.buildSpinnerWithDialog(getActivity(), Utils.Currencies, "Choose Currency", currency);
            }
        });
    }


    public void loadSettings(){
        // When offline no request is made and the form stays empty apart from any layout defaults.
        if(Utils.isInternetConnected(getActivity())){
            List<NameValuePair> params = Utils.getDefaultParams();
            ApiSender apiSender = new ApiSender(getActivity(), new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String result) {
                    JSONObject resultObj;
                    try {
                        resultObj = new JSONObject(result);
                        // statusCode arrives as a string and is parsed to an int before comparing,
                        // so "1" means success.
                        if (Integer.parseInt(resultObj.getString("statusCode")) == 1) {
                            setSettings(resultObj.getJSONObject("userSettings"));
                        } else {
                            Utils.showToast(context, resultObj.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, params);
            apiSender.execute(Config.GetSettings,"GET");
        }else{
            Utils.showNonetworkDialog(getActivity());
        }

    }


    /**
     * Each field becomes one name/value pair appended after the default params; only country and
     * currency are trimmed, so a picked value of " X " is sent as "X" while the others go as
     * typed.
     */
    public void updateSettingsAPI() {
        List<NameValuePair> params = Utils.getDefaultParams();
        params.add(new BasicNameValuePair("monthlySalesTarget", montlyTarget.getText().toString()));
        params.add(new BasicNameValuePair("name", name.getText().toString()));
        params.add(new BasicNameValuePair("email", email.getText().toString()));
        params.add(new BasicNameValuePair("orgName", orgName.getText().toString()));
        params.add(new BasicNameValuePair("country", country.getText().toString().trim()));
        params.add(new BasicNameValuePair("currency", currency.getText().toString().trim()));
        params.add(new BasicNameValuePair("mobileNumber", phone.getText().toString()));
        ApiSender apiSender = new ApiSender(getActivity(), new ApiCallback() {
            @Override
            public void responseCallback(Context context, Activity activity, String result) {
                JSONObject resultObj;
                try {
                    resultObj = new JSONObject(result);
                    System.out.println("RESULT : "+resultObj);
                    if (Integer.parseInt(resultObj.getString("statusCode")) == 1) {
                        Utils.showToast(context, "Saved");
                        // The server's userInfo object is stored as its JSON text under the
                        // "userInfo" session key, replacing any earlier value.
                        SessionManager.storeInSession("userInfo", resultObj.getJSONObject("userInfo").toString());
                    } else {
                        Utils.showToast(context, resultObj.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, params);
        apiSender.execute(Config.SetSettings,"GET");
    }



    /**
     * name and email are filled only when present; the other five keys are read unconditionally. A
     * missing required key throws at that getString, and the single catch stops the rest, so if
     * "currency" is absent the sales target is set but currency, country, orgName and phone keep
     * their previous text.
     */
    public void setSettings(JSONObject userSettings) {
        try {
            if(userSettings.has("name")){
                this.name.setText(userSettings.getString("name"));
            }

            if(userSettings.has("email")){
                this.email.setText(userSettings.getString("email"));
            }
            this.montlyTarget.setText(userSettings.getString("monthlySalesTarget"));
            this.currency.setText(userSettings.getString("currency"));
            this.country.setText(userSettings.getString("country"));
            orgName.setText(userSettings.getString("orgName"));
            this.phone.setText(userSettings.getString("mobileNumber"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks run in a fixed order and return at the first failure, so the user sees one problem at
     * a time, starting with sales target and ending with currency.
     */
    public boolean validate() {
        if(!Utils.validate(montlyTarget, "Sales target", false, 0, Utils.maxLength)){
            return false;
        }
        if(!Utils.validate(name, "Name", false, Utils.minLength, Utils.maxLength)){
            return false;
        }
        // Runs only after name has passed its length check, and sets the error on the name field
        // itself rather than showing a toast.
        if(Utils.containsSpecialCharacters(name.getText().toString())){
            name.setError("Name cannot have special characters");
            return false;
        }
        if(!Utils.validate(phone, "Mobile Number", false, Utils.phoneMinLength, Utils.phoneMaxLength)){
            return false;
        }

        if(!Utils.validate(email, "Email", true, 5, Utils.maxLength)){
            return false;
        }
        if(!Utils.validate(orgName, "Company Name", false, Utils.minLength, Utils.maxLength)){
            return false;
        }
        // Text is trimmed first, so a value of only spaces counts as not chosen; country and
        // currency report through a toast instead of a field error.
        if(country.getText().toString().trim().length()==0){
            Utils.showToast(getActivity(), "Please choose your country");
            return false;
        }
        if(currency.getText().toString().trim().length()==0){
            Utils.showToast(getActivity(), "Please choose your currency");
            return false;
        }
        return true;
    }



}
