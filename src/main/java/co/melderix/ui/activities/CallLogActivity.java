/*
 * Lists the device's call history, newest first. onCreate shows a blocking progress dialog, then
 * getCallLog reads every row of the system call log synchronously on the main thread. Each row
 * becomes a CallLogModel holding the cached name, number, raw type code and formatted time, and
 * the list goes to a CallLogAdapter. An empty result shows the empty-state text instead of the
 * list. The dialog must exist before getCallLog runs, because getCallLog dismisses it on every
 * path.
 */
package co.melderix.ui.activities;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.adapters.CallLogAdapter;
import co.melderix.models.CallLogModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallLogActivity extends AppCompatActivity {

    /**
     * Replaced by getCallLog on each run rather than appended to.
     */
    private List<CallLogModel> callLogModels = new ArrayList<>();
    /**
     * Created and shown by setProgressDialog, then dismissed only inside getCallLog.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_log);

        setUpToolBar();
        setProgressDialog();

        try {
            getCallLog();
        } catch (Exception e) {
            Toast.makeText(CallLogActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    private void setUpToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setProgressDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    public void getCallLog() {

        // A fresh list on each call, so repeated loads do not duplicate entries.
        callLogModels = new ArrayList<>();

        try {
            // A null projection returns all columns. Any exception here, such as a
            // SecurityException when call-log permission is not granted, jumps to the catch.
            Cursor managedCursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC");
            while (managedCursor.moveToNext()) {

                String callNumber = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.NUMBER));

                Log.d("CallLogActivity", "onCreate: callNumber = " + callNumber);

                // CACHED_NAME is null for numbers with no cached contact name; that null is stored
                // in the model, and only the log prints Unknown.
                String callName = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));

                if (callName == null) {
                    Log.d("CallLogActivity", "onCreate: callName = Unknown");
                } else {
                    Log.d("CallLogActivity", "onCreate: callName = " + callName);
                }

                // DATE holds epoch milliseconds; it is read as a string, parsed back to a long and
                // formatted as day, short month name, four-digit year and 24-hour time in the
                // device's default zone and locale.
                String callDate = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.DATE));
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
                String callDateAndTime = dateFormat.format(new Date(Long.parseLong(callDate)));

                Log.d("CallLogActivity", "onCreate: dateString   = " + callDateAndTime);

                // Only INCOMING_TYPE is told apart, and every other type code goes to the second
                // log branch; the model keeps the raw code for the adapter to interpret.
                String callType = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.TYPE));

                if (callType.equals(String.valueOf(CallLog.Calls.INCOMING_TYPE))) {
                    Log.d("CallLogActivity", "onCreate: callType    = Incoming, " + callType);
                } else {
                    Log.d("CallLogActivity", "onCreate: callType    = Outgoing, " + callType);
                }

                CallLogModel callLogModel = new CallLogModel();

                callLogModel.name = callName;
                callLogModel.number = callNumber;
                callLogModel.type = callType;
                callLogModel.date = callDateAndTime;

                callLogModels.add(callLogModel);
            }
            managedCursor.close();

            // The list and the empty text are toggled together, so exactly one of them is visible.
            if (callLogModels.size() > 0) {
                RecyclerView recyclerView = findViewById(R.id.rv_call_logs);
                recyclerView.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_empty).setVisibility(View.GONE);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                CallLogAdapter callLogAdapter = new CallLogAdapter(this, callLogModels);
                recyclerView.setAdapter(callLogAdapter);
            } else {
                findViewById(R.id.rv_call_logs).setVisibility(View.GONE);
                findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
            }
            pDialog.dismiss();
        } catch (Exception e) {
            // The dialog is dismissed here as well, so a failed load never leaves the blocking
            // dialog on screen.
            pDialog.dismiss();
            Log.d("CallLogActivity", "onCreate: " + e.getMessage());
            Toast.makeText(CallLogActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }
}
