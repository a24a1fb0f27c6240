/*
 * Collects a new team member's details in an androidx fragment, checks them and posts them to the
 * add-user endpoint. onCreateView binds the views and requests the outlet list, whose JSON array
 * is kept in outletResults. That array feeds the branch picker and later supplies the chosen
 * branch's outletID. The userType and branchName fields act as pickers whose view tags hold the
 * chosen index, with -1 meaning nothing is chosen. A submit tap runs the connectivity check, then
 * validate, then makeAddUserAPI, whose success callback empties the form through clearData.
 */
package co.melderix.ui.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import co.melderix.R;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTeamMember extends Fragment {


    View view;
    private EditText fullname, mobile, email, userID, password, confirmPassword, userType, branchName;
    private Button btnSubmit;
    /**
     * Outlet objects from the last successful outlet response; null until that response arrives,
     * so the branch picker shows nothing before then or when the device was offline at load time.
     */
    private JSONArray outletResults;
    CheckBox checkBox1,checkBox2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every findViewById in initializeAll runs on this root, so it must be assigned before
        // initializeAll is called.
        view = inflater.inflate(R.layout.add_user, container, false);

        initializeAll();

        loadOutletNames();

        return view;
    }

    public void initializeAll() {
        fullname = (EditText) view.findViewById(R.id.name);
        mobile = (EditText) view.findViewById(R.id.mobile);
        email = (EditText) view.findViewById(R.id.email);
        userID = (EditText) view.findViewById(R.id.user_id);
        password = (EditText) view.findViewById(R.id.password);
        confirmPassword = (EditText) view.findViewById(R.id.confirm_password);
        userType = (EditText) view.findViewById(R.id.user_type);
        branchName = (EditText) view.findViewById(R.id.branch_office);
        btnSubmit = (Button) view.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(v -> {

            // An offline tap ends here before validation, so no field errors are shown.
            if (!Utils.isInternetConnected(getActivity()))
                return;
            boolean valid = validate();
            if (valid) {
                // The form keeps its values after sending; only the success callback clears them.
                makeAddUserAPI();
                Utils.hideKeyboard(getActivity());
            }
        });
        checkBox1= (CheckBox) view.findViewById(R.id.checkBox1);
        checkBox2= (CheckBox) view.findViewById(R.id.checkBox2);

        // Without an input class the text is shown in clear
        checkBox1.setOnCheckedChangeListener((buttonView, isChecked)-> {
            if (!isChecked) {
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });

        checkBox2.setOnCheckedChangeListener((buttonView, isChecked)-> {
            if (!isChecked) {
                confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                confirmPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });

        userType.setOnClickListener(v -> sowUserType());

        branchName.setOnClickListener(v -> showBranchNames());
        // -1 marks no selection. validate unboxes these tags as Integer, so they must be set
        // before any submit. makeAddUserAPI treats any other value as an index into outletResults.
        userType.setTag(-1);
        branchName.setTag(-1);
    }

    public boolean validate() {

        if ((Integer) userType.getTag() == -1) {
            Utils.showToast(getActivity(), "Please choose User Type");
            return false;
        }

        if ((Integer) branchName.getTag() == -1) {
            Utils.showToast(getActivity(), "Please choose Branch name");
            return false;
        }

        if (!Utils.validate(fullname, "Name", false, Utils.minLength, Utils.maxLength))
            return false;

        if (!Utils.validate(mobile, "Mobile Number", false, Utils.phoneMinLength, Utils.phoneMaxLength))
            return false;

        if (!Utils.validate(email, "Email", true, 5, Utils.maxLength))
            return false;

        if (!Utils.validate(password, "Password", false, Utils.minLength, Utils.maxLength))
            return false;

        // Both values are trimmed before comparing, so "abc" and "abc " count as equal; the error
        // is shown on the password field, not the confirmation.
        if (!password.getText().toString().trim().equals(confirmPassword.getText().toString().trim())) {
            password.setError("Password mismatched");
            return false;
        }

        return true;
    }

    private void clearData() {
        fullname.setText("");
        mobile.setText("");
        email.setText("");
        userID.setText("");
        password.setText("");
        confirmPassword.setText("");
        userType.setText("");
        // Tags return to -1 along with the text, so validate demands a fresh user type and branch
        // for the next member.
        userType.setTag(-1);
        branchName.setText("");
        branchName.setTag(-1);
    }


    private void sowUserType() {
        String userRole[];
        // A null privillageID or the value "2" offers only the executive role; any other value,
        // such as "1", adds the branch manager role. These labels must match the strings
        // makeAddUserAPI compares.
        if (SessionManager.getFromSession("privillageID") == null || SessionManager.getFromSession("privillageID").equalsIgnoreCase("2")) {
            userRole = new String[]{"Normal User ( Executive )"};
        } else {
            userRole = new String[]{"Admin ( Branch Manager )", "Normal User ( Executive )"};
        }

        Utils.buildSpinnerWithDialog(getActivity(), userRole,
                "Choose User Type", userType);
    }

    private void showBranchNames() {
        try {
            // With no outlets loaded the tap does nothing, so the branch tag stays -1 and validate
            // keeps rejecting the form.
            if (outletResults != null && outletResults.length() > 0) {

                // Names keep array order, so picker position i matches outletResults entry i,
                // which makeAddUserAPI relies on when it reads the tag back.
                String branchname[] = new String[outletResults.length()];

                for (int i = 0; i < outletResults.length(); i++) {

                    JSONObject objJson = outletResults.getJSONObject(i);
                    branchname[i] = objJson.getString("outletName");

                }

                Utils.buildSpinnerWithDialog(getActivity(), branchname,
                        "Choose a Branch", branchName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadOutletNames() {

        if (!Utils.isInternetConnected(getActivity()))
            return;

        List<NameValuePair> params = Utils.getDefaultParams();

        new ApiSender(getActivity(), (context, activity, response)-> {
            try {
                JSONObject obj;
                obj = new JSONObject(response);
                // Only a statusCode of 1 counts as success; anything else shows the server's
                // statusMessage and leaves outletResults unchanged.
                if (Integer.parseInt(obj.getString("statusCode")) == 1) {
                    if (obj.getJSONArray("outlets") != null)
                        outletResults = obj.getJSONArray("outlets");
                } else {
                    Utils.showToast(context, obj.getString("statusMessage"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, params).execute(Config.GetOutletNames, "GET");
    }

    private void makeAddUserAPI() {

        List<NameValuePair> params = Utils.getDefaultParams();
        params.add(new BasicNameValuePair("name", fullname.getText().toString()));
        params.add(new BasicNameValuePair("phone", mobile.getText().toString()));
        params.add(new BasicNameValuePair("email", email.getText().toString()));
        params.add(new BasicNameValuePair("userName", userID.getText().toString()));
        params.add(new BasicNameValuePair("password", password.getText().toString()));
        params.add(new BasicNameValuePair("confirmPassword", confirmPassword.getText().toString()));
        try {
            // The tag is the picker position: with tag 1, the second outlet's outletID is sent.
            int selectedBranch = Integer.parseInt(branchName.getTag().toString());
            if (selectedBranch > -1) {
                JSONObject objInside = outletResults.getJSONObject(Integer.parseInt(branchName.getTag().toString()));
                params.add(new BasicNameValuePair("outletID", objInside.getString("outletID")));
            }

            // Labels map to privilege IDs: branch manager to "2", executive to "3"; a label
            // matching neither adds no newUserPrivilegeID.
            if (userType.getText().toString().equalsIgnoreCase("Admin ( Branch Manager )")) {
                params.add(new BasicNameValuePair("newUserPrivilegeID", "2"));
            } else if (userType.getText().toString().equalsIgnoreCase("Normal User ( Executive )")) {
                params.add(new BasicNameValuePair("newUserPrivilegeID", "3"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        new ApiSender(getActivity(), (context, activity, response)-> {
            try {
                JSONObject obj = new JSONObject(response);
                if (Integer.parseInt(obj.getString("statusCode")) == 1) {
                    Utils.showToast(context, "User successfully added");
                    clearData();
                } else {
                    Utils.showToast(context, obj.getString("statusMessage"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, params).execute(Config.AddUser, "POST");
    }
}
