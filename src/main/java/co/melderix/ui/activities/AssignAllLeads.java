/*
 * Lets the user move every lead and deal from one user to another by choosing both users by name.
 * On create it requests the follow-up person list, filling two parallel lists of display names and
 * keys. Both text fields open a name picker built from the name list. The assign button turns each
 * field's text back into a key by index, checks the pair, asks for confirmation, then sends both
 * keys to the reassign endpoint. The two lists are the shared state behind every lookup, and they
 * hold nothing until the first successful load.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignAllLeads extends AppCompatActivity {

    EditText fromUser,toUser;
    Button assignUser;
    JSONArray personsList;
    /**
     * Parallel to personsKeyArray: the name at index i belongs to the key at index i. A successful
     * load replaces both lists instead of clearing them.
     */
    ArrayList<String> personsNameArray = new ArrayList<String>();
    ArrayList<String> personsKeyArray = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_all_leads);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The load is asynchronous, so the lists stay empty until the reply arrives. Any lookup
        // before then returns an empty key.
        loadFollowUpPersons("");
        fromUser = findViewById(R.id.fromuser);
        toUser = findViewById(R.id.touser);
        assignUser = findViewById(R.id.assignUser);
        fromUser.setOnClickListener(new View.OnClickListener() {
            /**
             * Perform action onClick()
             */
            @Override
            public void onClick(View view) {
                buildFollowUpPersonsFrom();
            }
        });
        toUser.setOnClickListener(new View.OnClickListener() {
            /**
             * Perform action onClick()
             */
            @Override
            public void onClick(View view) {
                buildFollowUpPersonsTo();
            }
        });
        assignUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: missing From, missing To, then the same user on both sides.
                // For example, text that matches no loaded name gives an empty key and stops at
                // the first toast. Each call rescans the list from the field's current text.
                if("".equalsIgnoreCase(getSelectedPersonKeyFrom()))
                {
                    Toast.makeText(AssignAllLeads.this, "Please select From User", Toast.LENGTH_SHORT).show();
                }
                else if("".equalsIgnoreCase(getSelectedPersonKeyTo()))
                {
                    Toast.makeText(AssignAllLeads.this, "Please select To User", Toast.LENGTH_SHORT).show();
                }
                else if(getSelectedPersonKeyFrom().equalsIgnoreCase(getSelectedPersonKeyTo()))
                {
                    Toast.makeText(AssignAllLeads.this, "Please select different user...", Toast.LENGTH_SHORT).show();
                }
                else {
                    showAlert();
                }
            }
        });
    }
    /**
     * onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every return to the foreground, including just after onCreate. It only
        // shows the dialog and does not reload the user list.
        if (!isNetworkAvailable()) {
            Utils.showNonetworkDialog(this);
        }

    }
    /**
     * Is network available or not
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // There is no active network when the connectivity service reports none, so a null result
        // means offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    public void showAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Config.AppName);
        builder.setMessage("Are you sure, you want to Assign all Leads and Deals from one user to another ?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only OK sends the request; Cancel just closes the dialog.
                assignUser();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    public void assignUser()
    {
        if (Utils.isInternetConnected(this)){
            //show user internet connection is fast
            if(!ConnectivityUtil.isConnectedFast(this)){
                // A slow link only triggers a warning here; the request is still sent.
                Utils.showCookieBar(AssignAllLeads.this, "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }
            List<NameValuePair> params = Utils.getDefaultParams();
            // Keys are looked up again at send time, so they reflect what the fields hold when OK
            // is pressed.
            params.add(new BasicNameValuePair("fromUserID", getSelectedPersonKeyFrom()));
            params.add(new BasicNameValuePair("toUserID", getSelectedPersonKeyTo()));
            new ApiSender(this, new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // statusCode arrives as a string and is parsed, and 1 means the server
                        // accepted the call.
                        int statusCode = Integer.parseInt(obj.getString("statusCode"));
                        if (statusCode == 1) {
                            String message = obj.getString("statusMessage");
                            // The success toast appears only when the message also equals
                            // "Success", ignoring case. Any other message with code 1 shows
                            // nothing.
                            if(message.equalsIgnoreCase("Success"))
                            Toast.makeText(AssignAllLeads.this, "Reassigned Successfully..", Toast.LENGTH_SHORT).show();

                        } else {
                            Utils.showToast(context, obj.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // When the reply cannot be parsed, the screen cannot tell whether the
                        // reassignment happened, so the user is told to check first.
                        Utils.showToast(context, "Unable to read the reassign result. Please check before trying again.");
                    }
                }
            }, params).execute(Config.ReassignAllLeads, "GET");
        }
        else{
            Utils.showNonetworkDialog(this);
        }
    }
    /*
         * Get list of follow up persons
         */
    public void loadFollowUpPersons(String branchId) {

        // User internet connection
        if (Utils.isInternetConnected(this)){
            //show user internet connection is fast
            if(!ConnectivityUtil.isConnectedFast(this)){
                Utils.showCookieBar(AssignAllLeads.this, "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }
            List<NameValuePair> params = Utils.getDefaultParams();
            // The value is sent as given; onCreate passes an empty string.
            params.add(new BasicNameValuePair("branchID", branchId));
            new ApiSender(this, new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        int statusCode = Integer.parseInt(obj.getString("statusCode"));
                        if (statusCode == 1) {
                            // The lists are rebuilt only when the status is 1. Any other status
                            // leaves the previous lists in place.
                            personsNameArray = new ArrayList<String>();
                            personsKeyArray = new ArrayList<String>();
                            // getJSONArray throws JSONException when the key is absent. A missing
                            // list therefore goes to the catch block, which empties both lists.
                            if(obj.getJSONArray("followupPersons") != null) {
                                personsList = obj.getJSONArray("followupPersons");
                                JSONArray follewUps = obj.getJSONArray("followupPersons");
                                for(int i=0;i<follewUps.length();i++)
                                {
                                    JSONObject o = follewUps.getJSONObject(i);
                                    personsNameArray.add(o.getString("userDisplayName"));
                                    // The name and key are added in the same pass, which keeps
                                    // their indices aligned. If a later entry fails, the catch
                                    // block discards the entries already added.
                                    personsKeyArray.add(o.getString("followUpPerson"));
                                }

                            }

                        } else {

                            Utils.showToast(context, obj.getString("statusMessage"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Resetting both lists means a half-read reply never leaves names without
                        // their matching keys.
                        personsNameArray = new ArrayList<String>();
                        personsKeyArray = new ArrayList<String>();
                        Utils.showToast(context, "Unable to load the user list. Please try again.");
                    }
                }
            }, params).execute(Config.GetFollowUpPersons, "GET");
        }
        else{
            Utils.showNonetworkDialog(this);
        }
    }
    /**
     * Compares the trimmed From text with each trimmed name, ignoring case, and returns the key at
     * the first matching index. For example, " sales lead " matches "Sales Lead" at index 2 and
     * returns key 2. If names repeat, the first one wins. With no match or an empty list, it
     * returns "".
     */
    public String getSelectedPersonKeyFrom()
    {
        if(personsNameArray.size()>0)
        {
            for(int i=0;i<personsNameArray.size();i++)
            {
                System.out.println(personsNameArray.get(i).trim()+ " == "+fromUser.getText().toString().trim()+ " status : "+personsNameArray.get(i).toString().trim().equalsIgnoreCase(fromUser.getText().toString().trim()));
                if(personsNameArray.get(i).trim().equalsIgnoreCase(fromUser.getText().toString().trim()))
                {
                    System.out.println("MATCHED : "+personsNameArray.get(i)+ " == "+fromUser.getText().toString().trim());
                    return personsKeyArray.get(i);
                }
            }
        }
        return "";
    }
    /**
     * Works the same way as the From lookup but reads the To field.
     */
    public String getSelectedPersonKeyTo()
    {
        if(personsNameArray.size()>0)
        {
            for(int i=0;i<personsNameArray.size();i++)
            {
                System.out.println(personsNameArray.get(i).trim()+ " == "+toUser.getText().toString().trim()+ " status : "+personsNameArray.get(i).toString().trim().equalsIgnoreCase(toUser.getText().toString().trim()));
                if(personsNameArray.get(i).trim().equalsIgnoreCase(toUser.getText().toString().trim()))
                {
                    System.out.println("MATCHED : "+personsNameArray.get(i)+ " == "+toUser.getText().toString().trim());
                    return personsKeyArray.get(i);
                }
            }
        }
        return "";
    }
    public void buildFollowUpPersonsFrom()
    {
        // Copies the current names into an array for the picker and passes the From field as the
        // target. The key lookup later reads that field's text.
        String[] mStringArray = new String[personsNameArray.size()];
        mStringArray = personsNameArray.toArray(mStringArray);
        Utils.buildSpinnerWithDialog(this, mStringArray, "Choose a User",fromUser);
    }
    public void buildFollowUpPersonsTo()
    {
        // Built from the same name list as the From picker, so both sides offer the same users.
        String[] mStringArray = new String[personsNameArray.size()];
        mStringArray = personsNameArray.toArray(mStringArray);
        Utils.buildSpinnerWithDialog(this, mStringArray, "Choose a User",toUser);
    }
}
