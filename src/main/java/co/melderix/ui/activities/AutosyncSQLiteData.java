/*
 * Uploads rows saved offline in two local tables to the server, reschedule follow-ups first and
 * then stored lead JSON, one row at a time, and then sends the user to the main screen or the
 * offline screen. onCreate picks the starting phase from the row counts. Each upload's response
 * handler moves the same open cursor forward and calls the sender again, so the rows form a chain
 * of requests rather than a loop. Rows the server accepts are deleted. A rejected lead row keeps
 * the server's message and a timestamp, and a rejected reschedule row is kept unchanged. When the
 * reschedule chain runs out while leads remain, it hands over to uploadCLFunction, and the
 * activity finishes when the last chain ends or on most errors.
 */
package co.melderix.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.melderix.R;
import co.melderix.database.DatabaseHandler;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSenderNoPd;
import co.melderix.utils.Config;
import co.melderix.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AutosyncSQLiteData extends AppCompatActivity {
    DatabaseHandler db;
    /**
     * totalitems is fixed in onCreate as the starting sum of both tables and serves only as the
     * "of N" figure in the progress label; rescheduledItems and createLeadItems are its two parts.
     */
    int rescheduledItems, createLeadItems, totalitems;
    TextView count, countRes;
    /**
     * tableIdU, fullJsonDataU and c hold the lead row currently being uploaded, because
     * CreateEditLead takes no parameters and reads them from here; only one lead upload is in
     * flight at a time, which keeps them matched to the response that arrives.
     */
    String tableIdU, fullJsonDataU;
    Cursor c;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autosync_sqlite_data);
        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

      db = new DatabaseHandler(this);
        // The counts are read once here to fix the total, but the label is recomputed from the
        // database each time, so it falls as rows are deleted: 3 reschedule rows plus 2 lead rows
        // show "5 items remaing of 5", and after one accepted reschedule they show "4 items
        // remaing of 5".
        createLeadItems = db.getDataCountCreateLead();

        rescheduledItems = db.getDataCount();
        totalitems = createLeadItems+ rescheduledItems;

      count = (TextView) findViewById(R.id.count);
        countRes = (TextView) findViewById(R.id.countRes);

        count.setText(getNoOfData()+" items remaing of "+ totalitems);
        // Reschedule rows take priority; leads start here only when the reschedule table is empty,
        // otherwise the reschedule chain starts them when it ends. With both tables empty no
        // request is sent.
        if (db.getDataCount()>0) {
            uploadRescheduleFunction();
        }
        else if (db.getDataCountCreateLead()>0)
        {
            uploadCLFunction();
        }
        else {
            // Unlike the other exits in this class, this branch does not call finish(), so this
            // activity stays beneath MainActivity.
            startActivity(new Intent(AutosyncSQLiteData.this, MainActivity.class));
            Toast.makeText(AutosyncSQLiteData.this, "All Done !", Toast.LENGTH_SHORT).show();
        }

    }


    //count of all the rescheduled and leads remaining
    public int getNoOfData(){
        // Both counts are queried on every call, so the result reflects the rows deleted so far.
        return db.getDataCountCreateLead() + db.getDataCount();
    }

    //upload reschedule items on SYNC
    public void uploadRescheduleFunction() {

        // Both failure branches show a toast, finish this activity and open the offline screen
        // without sending anything.
        if(isNetworkAvailable()) {

            // This guard keeps moveToFirst from running on an empty result, where the column reads
            // below would have no row to read.
            if (db.getDataCount()>0) {
                DatabaseHandler dbt = db;
                SQLiteDatabase sqLiteDatabase = dbt.getWritableDatabase();
                // The cursor is not closed in this method; it is passed along the chain, and
                // sendRecheduleDataToServer closes it when the rows run out or an error ends the
                // chain.
                String sql = "SELECT  * FROM reschedule";
                Cursor cursor = sqLiteDatabase.rawQuery(sql, null);

                //send the first row; the remaining rows follow from the response callback
                cursor.moveToFirst();

                // Columns are read by position, so this order must match the reschedule table: 0
                // key, 1 customer ID, 6 notes, 7 sub-status, 8 follow-up type, 9 person, 10 date,
                // 11 time, 12 reminder, 13 deal amount, 14 follow-up ID, 15 visit ID. Columns 2 to
                // 5 are read but not passed on.
                String primaryKey = String.valueOf(cursor.getInt(0));
                String cstID = cursor.getString(1);
                String customerName = cursor.getString(2);
                String customerPhone = cursor.getString(3);
                String customerEmail = cursor.getString(4);
                String status = cursor.getString(5);
                String Notes = cursor.getString(6);
                String substatus = cursor.getString(7);
                String followupType = cursor.getString(8);
                String followupPerson = cursor.getString(9);
                String fdate = cursor.getString(10);
                String ftime = cursor.getString(11);
                String rem = cursor.getString(12);
                String dealAmm = cursor.getString(13);
                String followupId = cursor.getString(14);
                String visitId = cursor.getString(15);

                count.setText(getNoOfData() +" items remaing of "+totalitems);
                // The argument order is not the column order, because the follow-up and visit IDs
                // (columns 14 and 15) come right after the customer ID.
                sendRecheduleDataToServer(primaryKey, cstID, followupId, visitId, Notes, fdate, ftime, followupPerson, followupType, substatus, rem, dealAmm, cursor);

            } else {
                Toast.makeText(AutosyncSQLiteData.this, "Error ! Sync Manually..", Toast.LENGTH_SHORT).show();
                finish();
                startActivity(new Intent(AutosyncSQLiteData.this, Offline.class));
            }
        }
        else {
            Toast.makeText(AutosyncSQLiteData.this, "Error in Network Connectivity.", Toast.LENGTH_SHORT).show();
            finish();
            startActivity(new Intent(AutosyncSQLiteData.this, Offline.class));
        }

    }

    //upload leads on SYNC
    public void uploadCLFunction() {
        // Follows the same shape as uploadRescheduleFunction, except that both failure exits open
        // the offline screen without a toast.
        if(isNetworkAvailable()) {

        if(db.getDataCountCreateLead()>0) {
            DatabaseHandler dbt = db;
            SQLiteDatabase sqLiteDatabase = dbt.getWritableDatabase();
            String sql = "SELECT  * FROM create_lead_json_object";
            // This cursor also stays open; CreateEditLead closes it when the rows run out or the
            // response cannot be parsed.
            Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
            cursor.moveToFirst();

                // Column 0 is the row key and column 1 is the full JSON body, which is posted as
                // it is.
                String primaryKey = String.valueOf(cursor.getInt(0));
                String fullJsonData = cursor.getString(1);
                Log.e("Dorian1",primaryKey+" id");
                Log.e("Dorian2",fullJsonData+ " data");
                count.setText(getNoOfData()+" items remaing of "+totalitems);
                callingCreateEditLead(primaryKey, fullJsonData, cursor);

        } else {
            finish();
            startActivity(new Intent(AutosyncSQLiteData.this, Offline.class));
            }
        }else {
            finish();
            startActivity(new Intent(AutosyncSQLiteData.this, Offline.class));
        }
    }


    /**
     * Returns true only when an active network exists and reports itself connected; this does not
     * show whether the server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    //store the current row and start uploading it
    public void callingCreateEditLead(String tableId, String fullJsonData, Cursor c) {
        // Stores the row in the fields so that the background task and its result handler both see
        // the same row.
        tableIdU = tableId;fullJsonDataU = fullJsonData; this.c =c;
        // A fresh task is created for each row because an AsyncTask instance can be executed only
        // once.
        new CreateEditLead().execute();
    }


    /**
     * Async task class to upload edit/create leads
     */
    public class CreateEditLead extends AsyncTask<Void, Void, Void> {
        /**
         * apiResponse stays null when the request throws, and onPostExecute then ends in its catch
         * branch, which sends the user to the offline screen.
         */
        String apiResponse;
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String fullJsonData = fullJsonDataU;
                // Runs on a background thread and posts the stored JSON string, encoded as UTF-8,
                // as the request body.
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Config.CreateCustomer);
                StringEntity requestEntity = new StringEntity(fullJsonData, "UTF-8");
                httpPost.setEntity(requestEntity);
                httpPost.setHeader("Content-Type", "application/json");
                httpPost.setHeader("Accept-Encoding", "application/json");
                httpPost.setHeader("Accept-Language", "en-US");

                // The HTTP status code is not checked; the result is decided only by the
                // statusCode field in the JSON body.
                HttpResponse httpResponse = httpClient.execute(httpPost);
                apiResponse = EntityUtils.toString(httpResponse.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread, so it can update the label and start the next row's upload
            // directly.
            try {
                String response = apiResponse;

                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("statusCode");
                // statusCode 1 means the lead was accepted; any other number counts as a
                // rejection.
                if (Integer.parseInt(status) == 1) {  //create success

                    // The completion branch below opens the next screen once no rows are left.
                    deleteRowOfCreateLeadThis(tableIdU); //deletes

                    // Success and rejection both move the same cursor on, so one rejected lead
                    // does not stop the rows after it.
                    if (c.moveToNext()) {
                        //pick the next row
                        String primaryKey = String.valueOf(c.getInt(0));
                        String fullJsonData = c.getString(1);
                        count.setText(getNoOfData()+" items remaing of "+totalitems);
                        callingCreateEditLead(primaryKey,fullJsonData,c);

                    } else {
                        // After the last row, rows left in the table are the ones the server
                        // rejected, since accepted rows were deleted: 4 lead rows with 1 rejected
                        // end with a count of 1, which gives the "Failed to upload some leads."
                        // toast and the offline screen.
                        c.close();
                        finish();
                        if(db.getDataCountCreateLead()>0) {
                            Toast.makeText(AutosyncSQLiteData.this, "Failed to upload some leads.", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(AutosyncSQLiteData.this, Offline.class));
                        }
                        else {
                            Toast.makeText(AutosyncSQLiteData.this, "Done", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(AutosyncSQLiteData.this, MainActivity.class));
                        }
                    }

                } else {
                        //create failed, store the status message with the row
                        String timeStamp = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
                        // The rejected row stays in the table with the server's statusMessage and
                        // a local date-time string, and is kept for a later sync.
                        db.updateRowOfCreateLead(Integer.parseInt(tableIdU), jsonObject.getString("statusMessage"), timeStamp);


                        if (c.moveToNext()) {
                            //pick the next row
                            String primaryKey = String.valueOf(c.getInt(0));
                            String fullJsonData = c.getString(1);
                            count.setText(getNoOfData() +" items remaing of "+totalitems);
                            callingCreateEditLead(primaryKey, fullJsonData, c);

                        } else {
                            c.close();
                            finish();
                            if(db.getDataCountCreateLead()>0) {
                                Toast.makeText(AutosyncSQLiteData.this, "Failed to upload some leads.", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(AutosyncSQLiteData.this, Offline.class));
                            }
                            else {
                            Toast.makeText(AutosyncSQLiteData.this, "Done", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(AutosyncSQLiteData.this, MainActivity.class));
                        }
                        }


                }

            } catch (JSONException | NullPointerException e) {
                // A JSON error or a null response closes the cursor and abandons the rows not yet
                // sent; they stay in the table.
                e.printStackTrace();
                c.close();
                finish();
                Toast.makeText(AutosyncSQLiteData.this, "Error while syncing data.", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(AutosyncSQLiteData.this, Offline.class));
            }
        }
    }
    /**
     * Deletes the lead row by its key. Both count branches set the same label text, and a delete
     * that reports failure finishes the activity and opens the offline screen.
     */
    public void deleteRowOfCreateLeadThis(String tableId){
        if (db.deleteRowOfCreateLead(tableId)) {
            if (db.getDataCountCreateLead()>0) {
                count.setText(getNoOfData() +" items remaing of "+totalitems);
            }
            else{
                count.setText(getNoOfData() +" items remaing of "+totalitems);
            }
        }

        else {
            finish();
            Toast.makeText(this,"Error while syncing data.",Toast.LENGTH_SHORT).show();
            startActivity(new Intent(AutosyncSQLiteData.this, Offline.class));
        }
    }

    /**
     * Sends one reschedule row as name/value pairs. Its response callback deletes the row when the
     * server accepts it, then calls this method again with the next cursor row, so each row waits
     * for the previous row's response.
     */
    public void sendRecheduleDataToServer(String tableId, String customerId, String followupId, String visitId, String notes,
                                          String availableDate, String availableTime, String salesEngineer,
                                          String typeOfConnect, String subStatusFollowup, String remindBefore, String dealAmnt, Cursor cursor) {

        try {
            List<NameValuePair> requestData = new ArrayList<>();
            // Account identifiers come from the JSON stored under userInfo, and the key names read
            // below must match the ones it was saved with.
            SharedPreferences shared = getSharedPreferences("MeldeRix", MODE_PRIVATE);
            String value = (shared.getString("userInfo", ""));
            JSONObject ob = new JSONObject(value);
            requestData.add(new BasicNameValuePair("orgID", ob.get("orgID").toString()));
            requestData.add(new BasicNameValuePair("outletID", ob.get("outletID").toString()));
            requestData.add(new BasicNameValuePair("crmVersion", "2.4"));
            requestData.add(new BasicNameValuePair("username", ob.get("userName").toString()));
            requestData.add(new BasicNameValuePair("apiKey", ob.get("apiKey").toString()));
            requestData.add(new BasicNameValuePair("privilegeID", ob.get("privilegeID").toString()));
            requestData.add(new BasicNameValuePair("deviceDate", Utils.getDeviceDate()));
            requestData.add(new BasicNameValuePair("deviceTime", Utils.getDeviceTime()));
            requestData.add(new BasicNameValuePair("timeZone", Utils.getDeviceTimezone()));

            requestData.add(new BasicNameValuePair("customerID", customerId));
            requestData.add(new BasicNameValuePair("followupID", followupId));
            requestData.add(new BasicNameValuePair("visitID", visitId));
            requestData.add(new BasicNameValuePair("notes", notes));
            // Status is always sent as OPEN; the status column read from the row is not used.
            requestData.add(new BasicNameValuePair("Status", "OPEN"));
            requestData.add(new BasicNameValuePair("followUpDate",availableDate));
            requestData.add(new BasicNameValuePair("followUpTime", availableTime));
            requestData.add(new BasicNameValuePair("followUpPerson",salesEngineer));
            requestData.add(new BasicNameValuePair("typeOfFollowup",typeOfConnect));
            requestData.add(new BasicNameValuePair("subStatusOfDeal", subStatusFollowup));
            requestData.add(new BasicNameValuePair("reminderBefore",remindBefore));
            requestData.add(new BasicNameValuePair("dealAmount",dealAmnt));

        // No connection here means no request; the chain ends on this row and the offline
        // screen opens.
        if (Utils.isInternetConnected(AutosyncSQLiteData.this)) {
                // The endpoint and "GET" are passed to ApiSenderNoPd, and the callback it is given
                // drives the rest of the chain.
                new ApiSenderNoPd(AutosyncSQLiteData.this, new ApiCallback() {
                    @Override
                    public void responseCallback(Context context, Activity activity, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("statusCode");
                            if (Integer.parseInt(status) == 1) {
                                //delete the uploaded row
        db.deleteRow(tableId);

        // These positional reads repeat the column map used in uploadRescheduleFunction; a change
        // to the table layout must be made in all three places.
        if (cursor.moveToNext()) {
            //pick the next row
            String primaryKey1 = String.valueOf(cursor.getInt(0));
            String cstID1 = cursor.getString(1);
            String Notes1 = cursor.getString(6);
            String fdate1 = cursor.getString(10);
            String ftime1 = cursor.getString(11);
            String followupPerson1 = cursor.getString(9);
            String followupType1 = cursor.getString(8);
            String substatus1 = cursor.getString(7);
            String rem1 = cursor.getString(12);
            String dealAmm1 = cursor.getString(13);
            String followupId1 = cursor.getString(14);
            String visitId1 = cursor.getString(15);

            count.setText(getNoOfData() +" items remaing of "+totalitems);
            Log.e("Do", cursor.getString(9));
            sendRecheduleDataToServer(primaryKey1,cstID1,followupId1,visitId1,Notes1,fdate1,ftime1,followupPerson1,followupType1,substatus1,rem1,dealAmm1,cursor);

        }
        else {
            // The reschedule cursor is closed before any lead upload starts, because
            // uploadCLFunction opens its own cursor on the lead table.
            cursor.close();
            if (db.getDataCountCreateLead()>0) { //move on to the pending leads
                uploadCLFunction();
            }
            else{
                finish();
                // Rows still counted here are reschedules the server rejected, since accepted ones
                // were deleted.
                if(db.getDataCount()>0) {
                    Toast.makeText(AutosyncSQLiteData.this, "Failed to upload some leads.", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(AutosyncSQLiteData.this, Offline.class));


                }
                else {
                    Toast.makeText(AutosyncSQLiteData.this, "Done", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(AutosyncSQLiteData.this, MainActivity.class));
                }
            }
        }
} else {
        // When the server rejects a row, the row is left in the table with no note and the chain
        // moves on to the next row.
        if (cursor.moveToNext()) {
            //pick the next row
            String primaryKey1 = String.valueOf(cursor.getInt(0));
            String cstID1 = cursor.getString(1);
            String Notes1 = cursor.getString(6);
            String fdate1 = cursor.getString(10);
            String ftime1 = cursor.getString(11);
            String followupPerson1 = cursor.getString(9);
            String followupType1 = cursor.getString(8);
            String substatus1 = cursor.getString(7);
            String rem1 = cursor.getString(12);
            String dealAmm1 = cursor.getString(13);
            String followupId1 = cursor.getString(14);
            String visitId1 = cursor.getString(15);

            count.setText(getNoOfData() +" items remaing of "+totalitems);
            sendRecheduleDataToServer(primaryKey1,cstID1,followupId1,visitId1,Notes1,fdate1,ftime1,followupPerson1,followupType1,substatus1,rem1,dealAmm1,cursor);

        }
        else {
            cursor.close();
            if (db.getDataCountCreateLead()>0) { //move on to the pending leads
                uploadCLFunction();
            }
            else{
                finish();
                if(db.getDataCount()>0) {
                    Toast.makeText(AutosyncSQLiteData.this, "Failed to upload some leads.", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(AutosyncSQLiteData.this, Offline.class));


                }
                else {
                    Toast.makeText(AutosyncSQLiteData.this, "Done", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(AutosyncSQLiteData.this, MainActivity.class));
                }
            }
        }
}
                        } catch (JSONException e) {
                            // A response that cannot be parsed ends the whole chain, and the
                            // remaining reschedule rows and any leads stay stored.
                            e.printStackTrace();
                            cursor.close();
                            finish();
                            Toast.makeText(AutosyncSQLiteData.this, "Error while syncing data.", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(AutosyncSQLiteData.this, Offline.class));
                        }
                    }
                }, requestData).execute(Config.UpdateFollowUp, "GET");
            } else {
                // The cursor is closed here because no request is sent, so no callback will
                // continue the chain.
                cursor.close();
                finish();
                Toast.makeText(AutosyncSQLiteData.this, "Error in Network Connectivity.", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(AutosyncSQLiteData.this, Offline.class));
            }
        } catch (Exception e) {
            // Errors while building the request, such as a key missing from userInfo, are only
            // printed; the activity stays open and no further row is sent.
            e.printStackTrace();
        }

    }


}
