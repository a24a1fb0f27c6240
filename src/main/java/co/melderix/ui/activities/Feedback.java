/*
 * Collects a feedback message and sends it, along with the default parameters, as a GET through
 * ApiSender to Config.sendFeedback. Empty input only shows a toast. A reply with statusCode 1
 * closes the screen and thanks the user, while any other status or an unparseable reply leaves the
 * screen open with no message.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

public class Feedback extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // Declared final so that the submit listener below can read it.
        final EditText feedbacktext = (EditText) findViewById(R.id.feedackEText);

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trimming makes whitespace-only input count as empty.
                String feedback = feedbacktext.getText().toString().trim();
                if (feedback.length() == 0) {

                    Toast.makeText(Feedback.this, "Please fill data for Feedback...", Toast.LENGTH_SHORT).show();
                } else {
                    sendFeedback(feedback);
                }
            }
        });
    }

    /**
     * Sends nothing and shows the no-network dialog when there is no connection.
     */
    public void sendFeedback(String feedbackValue) {
        if (Utils.isInternetConnected(this)) {
            List<NameValuePair> basicNameValuePairs = Utils.getDefaultParams();
            basicNameValuePairs.add(new BasicNameValuePair("feedback", feedbackValue));

            new ApiSender(Feedback.this, new ApiCallback() {
                public void responseCallback(Context ctx, Activity act, String response) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(response);
                        Log.e("Response", response);
                        // Only statusCode "1" is handled; other codes are ignored.
                        if (Integer.parseInt(object.getString("statusCode")) == 1) {
                            // finish only schedules closing the activity, so it can still be used
                            // as the toast's context on the next line.
                            finish();
                            Toast.makeText(Feedback.this, "Thanks for the feedback..", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, basicNameValuePairs).execute(Config.sendFeedback, "GET");

        } else {
            Utils.showNonetworkDialog(this);
        }

    }


}
