/*
 * Lets the user edit the full name, phone and email of the user whose key arrives as the
 * SelectedPersonKey extra. onCreate fetches the current values from Config.GetUserData and fills
 * the fields only when the reply has statusCode 1 and statusMessage Success. Tapping done sends
 * the trimmed field values with the same key to Config.UpdateUserData; on success the screen
 * finishes and a toast confirms the update. Other replies toast the server message or a retry
 * prompt, and with no connection both calls show the no-network dialog instead of sending.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

public class EditUserInfo extends AppCompatActivity{

    EditText name,phone,email;
    Button done;
    /**
     * Read once from the intent in onCreate and reused for both the fetch and the update;
     * getStringExtra gives null if the caller left out the extra.
     */
    String selectedPersonKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        name = (EditText)findViewById(R.id.name);
        phone = (EditText)findViewById(R.id.mobile);
        email = (EditText)findViewById(R.id.email);
        done = (Button)findViewById(R.id.proceed);
        selectedPersonKey = getIntent().getStringExtra("SelectedPersonKey");
        // Called after the views are found, because its callback writes into them.
        getUserData(selectedPersonKey);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserData(selectedPersonKey);
            }
        });
    }

    public void getUserData(String selectedPersonKey){
        if (Utils.isInternetConnected(EditUserInfo.this)) {

            List<NameValuePair> userInfo = Utils.getDefaultParams();
            userInfo.add(new BasicNameValuePair("userID", selectedPersonKey));
            ApiCallback apiCallback = new ApiCallback() {
                @Override
                public void responseCallback(Context mContext, Activity mActivity, String response) {
                    try {

                        JSONObject mainObj = new JSONObject(response);
                        // There are two gates: statusCode must parse to 1, and statusMessage must
                        // equal Success, ignoring case. statusCode 1 with any other message
                        // changes nothing and shows no toast.
                        if (Integer.parseInt(mainObj.getString("statusCode")) == 1) {
                            String statusMessage = mainObj.getString("statusMessage");

                            if (statusMessage.equalsIgnoreCase("Success")) {

                                JSONObject userInfo = mainObj.optJSONObject("userInfo");


                                // optString gives an empty string for a missing key, so an absent
                                // value clears its field rather than throwing.
                                String fullName = userInfo.optString("fullName");
                                String phonenum = userInfo.optString("phone");
                                String emailid = userInfo.optString("email");

                                name.setText(fullName);
                                phone.setText(phonenum);
                                email.setText(emailid);


                            }

                        } else {
                            Utils.showToast(mContext, mainObj.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unparseable JSON, or a missing statusCode or statusMessage key, lands
                        // here and asks the user to try again.
                        Utils.showToast(mContext, "Please try again...");
                    }

                }
            };
            ApiSender apiSender = new ApiSender(EditUserInfo.this, apiCallback, userInfo);
            apiSender.execute(Config.GetUserData, "GET");
        } else {
            Utils.showNonetworkDialog(EditUserInfo.this);
        }
    }


    public void updateUserData(String selectedPersonKey){
        if (Utils.isInternetConnected(EditUserInfo.this)) {


            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("userID",selectedPersonKey));
            // Values are trimmed before sending, so leading or trailing spaces in the form are not
            // sent.
            params.add(new BasicNameValuePair("userFullName",name.getText().toString().trim()));
            params.add(new BasicNameValuePair("userEmailID",email.getText().toString().trim()));
            params.add(new BasicNameValuePair("userPhoneNumber",phone.getText().toString().trim()));


            ApiCallback apiCallback = new ApiCallback() {
                @Override
                public void responseCallback(Context mContext, Activity mActivity, String response) {

                    try {

                        JSONObject mainObj = new JSONObject(response);
                        // Logs the raw reply at error level under the tag EditUser.
                        Log.e("EditUser",response);
                        if (Integer.parseInt(mainObj.getString("statusCode")) == 1) {
                            String statusMessage = mainObj.getString("statusMessage");
                            if(statusMessage.equalsIgnoreCase("Success")){
                                // finish() only schedules the end of the activity, so the toast on
                                // the next line still shows, with the activity as its context.
                                finish();
                                Toast.makeText(EditUserInfo.this, "Data Updated Successfully...", Toast.LENGTH_SHORT).show();


                            }
                            else{
                                // A reply with statusCode 1 and a message other than Success
                                // counts as a failure here, whereas the fetch passes over that
                                // case without a toast.
                                Toast.makeText(EditUserInfo.this, "Please try again...", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Utils.showToast(mContext, mainObj.getString("statusMessage"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.showToast(mContext, "Please try again...");
                    }

                }
            };
            ApiSender apiSender = new ApiSender(EditUserInfo.this, apiCallback, params);
            apiSender.execute(Config.UpdateUserData, "GET");

        } else {
            Utils.showNonetworkDialog(EditUserInfo.this);
        }
    }
}
