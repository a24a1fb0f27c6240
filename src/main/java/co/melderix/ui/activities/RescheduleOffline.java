/*
 * Lists follow-up records stored in the local database and lets the user send each one to the
 * server. onCreate opens a DatabaseHandler, and getlist inflates one card per stored record into
 * offline_layout, each card with a sync icon. Tapping that icon passes the record's values to
 * updateFollowUpNotes, which sends them to the UpdateFollowUp endpoint. On statusCode 1, deleteRow
 * removes the row by id and calls getlist again, so the card disappears. The db field is used by
 * all of these steps.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.melderix.R;
import co.melderix.database.DatabaseHandler;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.utils.Config;
import co.melderix.utils.Utils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares its simple name with the database record type, so that type is always written with its
 * full package name here.
 */
public class RescheduleOffline extends AppCompatActivity {
    DatabaseHandler db;
    private int notifyHour, notifyMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reschedule_offline);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Must be set before getlist, which reads every record from it.
        db = new DatabaseHandler(this);
        getlist();
    }

    public  void getlist(){
        final LinearLayout details = findViewById(R.id.offline_layout);
        // Clearing first lets getlist run again after a delete without duplicating cards.
        details.removeAllViews();


        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // An empty result leaves the layout with no cards.
        final List<co.melderix.database.RescheduleOffline> offlineRecords = db.getAllData();

        for (final co.melderix.database.RescheduleOffline record : offlineRecords){

            // With a null parent the inflated root loses its layout parameters, so they are built
            // and set by hand below.
            final View v = inflater.inflate(R.layout.reschedule_offline_item, null);;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // setMargins takes pixels, so the gap between cards is 10 pixels on each side whatever
            // the screen density.
            params.setMargins(10 ,10 ,10, 10);
            v.setLayoutParams(params);
            TextView name = (TextView) v.findViewById(R.id.name);
            TextView phone = (TextView) v.findViewById(R.id.phone);
            TextView email = (TextView) v.findViewById(R.id.email);
            TextView followUpdate = (TextView) v.findViewById(R.id.follow_up_date);
            TextView dealAmount = (TextView) v.findViewById(R.id.deal_amount);
            TextView dealStage = (TextView) v.findViewById(R.id.deal_stage);
            TextView followUpType = (TextView) v.findViewById(R.id.followup_type);
            TextView followUpPerson = (TextView) v.findViewById(R.id.followup_person);
            TextView status = (TextView) v.findViewById(R.id.status);
            TextView remindMe = (TextView) v.findViewById(R.id.remind_me_before);
            TextView description = (TextView) v.findViewById(R.id.description);
            ImageView sync = (ImageView)v.findViewById(R.id.sync);

            // The listener keeps this loop's record, so each sync icon sends only its own card's
            // values.
            sync.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // Arguments are positional and must follow the parameter order of
                   // updateFollowUpNotes exactly; record id first, visit id last.
                   updateFollowUpNotes(record.get_id(),record.getUserid(),record.getUsername(),
                           record.getUsermobile(),record.getUseremail(),
                           record.getStatus(),record.getNotes(),
                           record.getStage(),record.getType(),
                           record.getPerson(),record.getDate(),
                           record.getTime(),record.getReminder(),
                           record.getAmount(),record.getFollowupid(),
                           record.getVisitid());
               }
           });

            name.setText(record.getUsername());
            phone.setText(record.getUsermobile());
            email.setText(record.getUseremail());
            // Date and time are shown together as the date, a comma, then the time.
            followUpdate.setText(record.getDate()+" , "+record.getTime());
            dealAmount.setText(record.getAmount());
            dealStage.setText(record.getStage());
            followUpType.setText(record.getType());
            followUpPerson.setText(record.getPerson());
            status.setText(record.getStatus());
            remindMe.setText(record.getReminder());
            description.setText(record.getNotes());
            details.addView(v);
        }
    }
    /**
     * Builds the request from one stored record and, when online, sends it and deletes the local
     * row on success. The id is the local row id used for deletion; the other values become
     * request parameters.
     */
    public void updateFollowUpNotes(final int id,String customerId, final String userName, final String userMobile,
                                    String userEmail, String status, String notes,
                                    String stage, String type,
                                    String person, String date,
                                    String time, String reminder,
                                    String amount, String followupid,
                                    String visitid) {

        // Some parameters are sent under other keys: stage goes as subStatusOfDeal, type as
        // typeOfFollowup and reminder as reminderBefore.
        List<NameValuePair> postData = Utils.getDefaultParams();

        postData.add(new BasicNameValuePair("customerID", customerId));
        postData.add(new BasicNameValuePair("followupID", followupid));
        postData.add(new BasicNameValuePair("visitID", visitid));
        postData.add(new BasicNameValuePair("notes", notes));
        postData.add(new BasicNameValuePair("Status", status));
        postData.add(new BasicNameValuePair("followUpDate", date));
        postData.add(new BasicNameValuePair("followUpTime", time));
        postData.add(new BasicNameValuePair("followUpPerson", person));
        postData.add(new BasicNameValuePair("typeOfFollowup", type));
        postData.add(new BasicNameValuePair("subStatusOfDeal", stage));
        postData.add(new BasicNameValuePair("reminderBefore", reminder));
        postData.add(new BasicNameValuePair("dealAmount", amount));

        // Writes each value that is sent to the log under the OFFLINE_SYNC tag, in the same order
        // as the parameters.
        Log.e("OFFLINE_SYNC",customerId);
        Log.e("OFFLINE_SYNC",followupid);
        Log.e("OFFLINE_SYNC",visitid);
        Log.e("OFFLINE_SYNC",notes);
        Log.e("OFFLINE_SYNC",status);
        Log.e("OFFLINE_SYNC",date);
        Log.e("OFFLINE_SYNC",time);
        Log.e("OFFLINE_SYNC",person);
        Log.e("OFFLINE_SYNC",type);
        Log.e("OFFLINE_SYNC",stage);
        Log.e("OFFLINE_SYNC",reminder);
        Log.e("OFFLINE_SYNC",amount);

        // When no connection is detected nothing is sent, no message appears, and the record stays
        // in the list.
        if (Utils.isInternetConnected(RescheduleOffline.this)) {
            ApiCallback back = new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity selfActivity, String Response) {
                    try {
                        JSONObject jsonObject = new JSONObject(Response);


                        int statusCode = Integer.parseInt(jsonObject.getString("statusCode"));
                        // Only success removes the local row; any other status shows the server's
                        // message and keeps the row, so the user can tap sync again.
                        if (statusCode == 1) {

                            // deleteRow also rebuilds the list, so the synced card disappears at
                            // once.
                            deleteRow(id);

                            Utils.showToast(context,"Successfully updated");
                        } else {
                            Utils.showToast(context, jsonObject.getString("statusMessage"));
                        }

                    } catch (JSONException e) {
                        // A reply that is not valid JSON keeps the row and tells the user to try
                        // again.
                        e.printStackTrace();
                        Utils.showToast(context, "Sync failed, please try again");
                    }
                }

            };
            ApiSender sender = new ApiSender(RescheduleOffline.this, back, postData);
            sender.execute(Config.UpdateFollowUp, "GET");
        }
    }
    /**
     * The handler deletes by a string id, so the int row id is converted first; the list is then
     * rebuilt from the database.
     */
    public void deleteRow( int id){
        db.deleteRow(String.valueOf(id));
        getlist();
    }

}
