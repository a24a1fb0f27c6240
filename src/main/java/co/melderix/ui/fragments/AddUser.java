/*
 * Adds a team member from a platform (android.app) fragment that must be hosted by MainActivity,
 * because several calls cast the activity to it. It binds the form, loads outlets for the branch
 * picker and posts the new member to the add-user endpoint. It also owns the options menu, routing
 * the plus, task and search items to other screens, and can show a dialog that opens lead, task or
 * user creation. One onClick handles submit and both pickers by view id. The picker tags carry the
 * selected index, -1 for none, and outletResults turns the branch index into its outletID when the
 * request is built.
 */
package co.melderix.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.melderix.R;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.ui.activities.MainActivity;
import co.melderix.ui.fragments.Task.MyTasks;
import co.melderix.ui.fragments.Task.TaskCreate;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.SessionManager;
import co.melderix.utils.Utils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddUser extends Fragment implements View.OnClickListener {

    SessionManager session;

    View view;
    public EditText fullname, mobile, email, userID, password, confirmPassword, userType, branchName;
    private Button btnSubmit;
    /**
     * Outlets from the last successful GetOutletNames response, in picker order; null until then
     * or if the device was offline when the view was created.
     */
    private JSONArray outletResults;
    CheckBox checkBox1,checkBox2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.add_user, container, false);


        initializeAll();
        // Refresh menu
        getActivity().invalidateOptionsMenu();

        // Menu events are handled in this fragment
        setHasOptionsMenu(true);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Add Team Member");

        // The list is requested each time the view is created, so coming back to this screen
        // fetches the branches again.
        loadOutletNames();

        ((MainActivity) getActivity()).updateTaskCount();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the activity or earlier fragments, so only
        // task_menu items remain. checkTaskCount then works on the inflated menu, so it must run
        // after inflation.
        menu.clear();
        inflater.inflate(R.menu.task_menu, menu);
        ((MainActivity) getActivity()).checkTaskCount(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // Hands this fragment and the session privilege to the shared alert helper in Utils.
        if (itemId == R.id.action_plus) {
            Utils.showTaskAlert(getActivity(), this, SessionManager.getFromSession("privillageID"));
            return true;

        } else if (itemId == R.id.action_task) {
            FragmentManager fragmentManager1 = getFragmentManager();
            MyTasks myTasks = new MyTasks();
            // Added to the back stack, so Back returns to this form.
            fragmentManager1.beginTransaction().replace(R.id.content_frame,
                    myTasks).addToBackStack(null).commit();
            return true;

        } else if (itemId == R.id.action_search) {
            ((MainActivity) getActivity()).headImage.setVisibility(View.GONE);
            SearchLead searchLead = new SearchLead();
            // The search screen replaces this one with no back-stack entry. This instance is kept
            // in Utils.backToFragment instead.
            Utils.backToFragment = this;
            getFragmentManager().beginTransaction().replace(R.id.content_frame,
                    searchLead).commit();
            return true;
        }
        // Items not handled here fall through to the framework default, which returns false so the
        // activity can still handle them.
        return super.onOptionsItemSelected(item);
    }

    public void showTaskAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Choose your option");
        // Each label's position decides the branch in onClick: 0 opens lead creation, 1 task
        // creation, 2 a new user form.
        String[] types = {"Create Lead","Create Task","Create User"};

        builder.setItems(types, new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                FragmentManager fragmentManager = getFragmentManager();

                int index = which;

                if(index ==0)
                {
                    CreateLead createLead = new CreateLead();

                    fragmentManager.beginTransaction().replace(
                            R.id.content_frame, createLead)
                            .addToBackStack(null).commit();
                }
                else if(index ==1)
                {
                    TaskCreate taskCreate = new TaskCreate();

                    fragmentManager.beginTransaction().replace(
                            R.id.content_frame, taskCreate)
                            .addToBackStack(null).commit();

                    // Task and user creation record this instance in Utils.backToFragment; lead
                    // creation does not.
                    Utils.backToFragment= AddUser.this;
                }
                else if(index ==2)
                {
                    // A fresh AddUser is pushed even from this screen, which gives an empty form
                    // with its own back-stack entry.
                    AddUser addUser = new AddUser();

                    fragmentManager.beginTransaction().replace(
                            R.id.content_frame, addUser)
                            .addToBackStack(null).commit();

                    Utils.backToFragment= AddUser.this;
                }


                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }

        });

        AlertDialog alert = builder.create();
        ListView listView = alert.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
        listView.setDividerHeight(1); // set height
        alert.show();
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

        checkBox1= (CheckBox) view.findViewById(R.id.checkBox1);
        checkBox2= (CheckBox) view.findViewById(R.id.checkBox2);

        // Without an input class the text is shown in clear
        checkBox1.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        checkBox2.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    confirmPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        btnSubmit = (Button) view.findViewById(R.id.btn_submit);

        // One listener serves the submit button and both picker fields; onClick tells them apart
        // by view id.
        btnSubmit.setOnClickListener(this);
        userType.setOnClickListener(this);
        branchName.setOnClickListener(this);

        // -1 marks no selection. validate unboxes these tags as Integer, so they must be set
        // before any submit. makeAddUserAPI reads any other value as an outletResults index.
        userType.setTag(-1);
        branchName.setTag(-1);
    }

    public boolean validate() {
        // Checks stop at the first failure, so one submit shows a single message, pickers before
        // text fields.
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

        // The login ID gets the length check and then a character check on its trimmed text; the
        // error message names . - _ @ as the only symbols allowed.
        if (!Utils.validate(userID, "User ID/Login ID", false, Utils.minLength, Utils.maxLength))
            return false;
        if (Utils.containsSpecialCharactersForUsername(userID.getText().toString().trim())) {
            userID.setError("User ID/Login ID should not contains special characters except . - _ @");
            return false;
        }

        if (!Utils.validate(password, "Password", false, Utils.minLength, Utils.maxLength))
            return false;
        // Trimmed values are compared, so "abc" and "abc " count as equal; the mismatch error is
        // placed on the password field.
        if (!password.getText().toString().trim().equals(confirmPassword.getText().toString().trim())) {
            password.setError("Password mismatched");
            return false;
        }

        return true;
    }

    public void clearData() {
        fullname.setText("");
        mobile.setText("");
        email.setText("");
        userID.setText("");
        password.setText("");
        confirmPassword.setText("");
        userType.setText("");
        // Tags return to -1 with the text, so the next member needs a fresh user type and branch.
        userType.setTag(-1);
        branchName.setText("");
        branchName.setTag(-1);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_submit) {
            // Offline taps end here, before validation, so no field errors appear.
            if (!Utils.isInternetConnected(getActivity()))
                return;
            boolean valid = validate();
            if (valid) {
                makeAddUserAPI();
                Utils.hideKeyboard(getActivity());
            }
        } else if (id == R.id.user_type) {
            sowUserType();
        } else if (id == R.id.branch_office) {
            showBranchNames();
        }

    }

    public void sowUserType() {
        String userRole[];
        // A null privillageID or the value "2" offers only the executive role; any other value,
        // for example "1", adds branch manager. makeAddUserAPI matches these exact labels.
        if (SessionManager.getFromSession("privillageID") == null || SessionManager.getFromSession("privillageID").equalsIgnoreCase("2")) {
            userRole = new String[]{"Normal User ( Executive )"};
        } else {
            userRole = new String[]{"Admin ( Branch Manager )", "Normal User ( Executive )"};
        }

        Utils.buildSpinnerWithDialog(getActivity(), userRole,
                "Choose User Type", userType);
    }

    public void showBranchNames() {
        try {
            // With no outlets loaded the tap does nothing, so the branch tag stays -1 and validate
            // keeps rejecting the form.
            if (outletResults != null && outletResults.length() > 0) {
                // Names keep array order, so picker position i equals outletResults index i, which
                // makeAddUserAPI relies on.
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

    public void loadOutletNames() {

        if (!Utils.isInternetConnected(getActivity()))
            return;

        List<NameValuePair> params = Utils.getDefaultParams();

        new ApiSender(getActivity(), new ApiCallback() {

            @Override
            public void responseCallback(Context context, Activity activity, String response) {

                try {
                    JSONObject obj;
                    obj = new JSONObject(response);
                    // Only a statusCode of 1 counts as success; otherwise the server's
                    // statusMessage is shown and outletResults keeps its old value.
                    if (Integer.parseInt(obj.getString("statusCode")) == 1) {
                        if (obj.getJSONArray("outlets") != null)
                            outletResults = obj.getJSONArray("outlets");
                    } else {
                        Utils.showToast(context, obj.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, params).execute(Config.GetOutletNames, "GET");
    }

    public void makeAddUserAPI() {

        // A slow connection only shows a warning bar; the method goes on and still sends the
        // request.
        if (!ConnectivityUtil.isConnectedFast(getActivity())) {
            Utils.showCookieBar(getActivity(), "Error", "Weak Internet",
                    "Sorry, Poor Internet connection!! Try to find a stronger signal");
        }

        List<NameValuePair> params = Utils.getDefaultParams();
        params.add(new BasicNameValuePair("name", fullname.getText().toString()));
        params.add(new BasicNameValuePair("phone", mobile.getText().toString()));
        params.add(new BasicNameValuePair("email", email.getText().toString()));
        params.add(new BasicNameValuePair("userName", userID.getText().toString()));
        params.add(new BasicNameValuePair("password", password.getText().toString()));
        params.add(new BasicNameValuePair("confirmPassword", confirmPassword.getText().toString()));
        try {
            // The tag is the picker position: tag 0 sends the first outlet's outletID, tag 2 the
            // third.
            int selectedBranch = Integer.parseInt(branchName.getTag().toString());
            if (selectedBranch > -1) {
                JSONObject objInside = outletResults.getJSONObject(Integer.parseInt(branchName.getTag()
                        .toString()));
                params.add(new BasicNameValuePair("outletID", objInside.getString("outletID")));
            }
            // Labels map to privilege IDs: branch manager sends "2", executive "3"; any other text
            // adds no newUserPrivilegeID.
            if (userType.getText().toString().equalsIgnoreCase("Admin ( Branch Manager )")) {
                params.add(new BasicNameValuePair("newUserPrivilegeID", "2"));
            } else if (userType.getText().toString().equalsIgnoreCase("Normal User ( Executive )")) {
                params.add(new BasicNameValuePair("newUserPrivilegeID", "3"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        new ApiSender(getActivity(), new ApiCallback() {

            @Override
            public void responseCallback(Context context, Activity activity, String response) {
                try {
                    JSONObject obj;
                    obj = new JSONObject(response);
                    // Success clears the form for the next entry; on failure the typed values stay
                    // so they can be corrected.
                    if (Integer.parseInt(obj.getString("statusCode")) == 1) {
                        Utils.showToast(context, "User successfully added");
                        clearData();
                    } else {
                        Utils.showToast(context, obj.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, params).execute(Config.AddUser, "POST");
    }

}
