/*
 * Offers the same change-password form as ChangePassword, but as an androidx Fragment without an
 * action-bar menu, adding two checkboxes that change the input type of each password field. The
 * button's click listener checks connectivity, runs validate, then changePasswordAPI, which POSTs
 * both values and reports the outcome in a toast. Unlike ChangePassword, the match check trims
 * both values before comparing them.
 */
package co.melderix.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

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

public class ChangePasswordSettings extends Fragment
{

    View view;
    public EditText newPassword, confirmPassword;
    /**
     * showPassword1 controls the new-password field and showPassword2 the confirmation field.
     */
    CheckBox showPassword1, showPassword2;
    private Button btnSubmit;


    public ChangePasswordSettings()
    {
    }


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Reuses the change_password layout and also looks up checkBox1 and checkBox2 in it.
        view = inflater.inflate(R.layout.change_password, container, false);
        initializeAll();
        return view;

    }


    public void initializeAll()
    {

        newPassword = (EditText)view.findViewById(R.id.new_password);
        showPassword1 = (CheckBox)view.findViewById(R.id.checkBox1);
        showPassword2 = (CheckBox)view.findViewById(R.id.checkBox2);


        confirmPassword = (EditText)view.findViewById(R.id.confirm_password);
        btnSubmit = (Button)view.findViewById(R.id.btn_change_password);
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (!Utils.isInternetConnected(getActivity())) {

                } else {
                    if (validate()) {
                        changePasswordAPI();
                        Utils.hideKeyboard(getActivity());
                    }

                }

            }
        });

        // Rewrites the field's input type on every toggle: checked sets
        // TYPE_TEXT_VARIATION_PASSWORD alone, unchecked combines it with TYPE_CLASS_TEXT.
        showPassword1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if(isChecked)
                {
                    //Show Password
                    newPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                else
                {
                    //Hide Password
                    newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });

        // Same toggle for the confirmation field, independent of the first checkbox.
        showPassword2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if(isChecked)
                {
                    //Show Password
                    confirmPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                else
                {
                    //Hide Password
                    confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });
    }

    /**
     * Trims both values before comparing, so "abc " and "abc" match here; the length check is left
     * to Utils.validate on the field itself.
     */
    public boolean validate() {

        boolean valid = true;

        if (!Utils.validate(newPassword, "Password", false, Utils.minLength, Utils.maxLength))
            return false;

        if (!(newPassword.getText().toString().trim().equals((confirmPassword.getText().toString().trim())))) {
            newPassword.setError("Password mismatched");
            return false;
        }

        return valid;
    }


    /**
     * Called after a successful reply so the form is empty for another attempt.
     */
    public void clearData() {

        newPassword.setText("");
        confirmPassword.setText("");
    }


    /**
     * The untrimmed text is sent, even though validate compared trimmed values.
     */
    public void changePasswordAPI() {

        if (Utils.isInternetConnected(getActivity())) {

            List<NameValuePair> nameValuePairs = null;
            nameValuePairs = Utils.getDefaultParams();

            nameValuePairs.add(new BasicNameValuePair("confirmPassword", confirmPassword.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("password", newPassword.getText().toString()));

            ApiCallback apiSenderCallback = new ApiCallback() {

                @Override
                public void responseCallback(Context context, Activity activity, String responseStr) {

                    try {
                        JSONObject json = new JSONObject(responseStr);
                        String Status = json.getString("statusCode");

                        // Only a parsed statusCode of 1 counts as success; otherwise the server's
                        // statusMessage is shown.
                        if (Integer.parseInt(Status) == 1) {

                            Utils.showToast(context, "Password successfully changed");
                            clearData();

                        } else {
                            Utils.showToast(context, json.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        // Parse failures show a fixed failure message, worded differently from
                        // ChangePassword's.
                        e.printStackTrace();
                        Utils.showToast(context, "Password change failed");
                    }

                }

            };

            ApiSender apiSender = new ApiSender(getActivity(), apiSenderCallback, nameValuePairs);
            // POSTs to the same Config.ChangePassword endpoint as ChangePassword.
            apiSender.execute(Config.ChangePassword, "POST");

        } else {

            // When offline, the no-network dialog is shown and no request is made.
            Utils.showNonetworkDialog(getActivity());
        }

    }

}
