/*
 * Lists a task's note history below one blank entry for a new note, and sends new notes for that
 * task. onCreate reads taskID, customerID and screenName from the intent and seeds the list with
 * the blank entry. It binds the list to TaskNotesAdapter and calls getNotes, which fetches history
 * by taskID alone and rebuilds the shared list in its callback. A new note goes out through
 * addNotesListener with all three identifiers; the activity finishes when the server reports
 * success. When there is no connection, both the fetch and the send show a red offline bar instead
 * of making a request, and a slow connection triggers a warning before the fetch.
 */
package co.melderix.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.melderix.R;
import co.melderix.adapters.TaskNotesAdapter;
import co.melderix.interpace.AddNotesListener;
import co.melderix.models.NoteModel;
import co.melderix.services.ApiCallback;
import co.melderix.services.ApiSender;
import co.melderix.ui.fragments.ExitAlert;
import co.melderix.utils.Config;
import co.melderix.utils.ConnectivityUtil;
import co.melderix.utils.Utils;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.aviran.cookiebar2.CookieBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTaskNotesActivity extends AppCompatActivity {

    /**
     * When true, the up arrow and the system back button show ExitAlert instead of finishing.
     */
    public Boolean stateChanged = false;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the microphone request made
     * in onCreate.
     */
    public static final Integer RecordAudioRequestCode = 1;
    // Views
    private RecyclerView rvNotes;
    // Local
    private List<NoteModel> notes;
    // Adapters
    private TaskNotesAdapter notesAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * All three come from intent extras and go into requests unchanged; a missing extra leaves the
     * value null.
     */
    private String customerID;
    private String screenName;
    private String taskID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task_notes);

        //Toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() refers to the toolbar installed on the previous line.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Applies the same stateChanged check as onBackPressed, so both exits behave alike.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateChanged)
                    showExitAlert();
                else
                    finish();
            }
        });

        // Fetch Intent Data
        taskID = getIntent().getStringExtra("taskID");
        customerID = getIntent().getStringExtra("customerID");
        screenName = getIntent().getStringExtra("screenName");

        // Views
        rvNotes = (RecyclerView) findViewById(R.id.rv_notes);

        // Index 0 holds a note not marked old before any data arrives; getNotes rebuilds the list
        // with the same leading entry.
        notes = new ArrayList<NoteModel>();
        NoteModel noteModel = new NoteModel();
        noteModel.setOldNote(false);
        notes.add(noteModel);

        // The adapter shares this list instance, so the changes getNotes makes to notes show up
        // after notifyDataSetChanged.
        notesAdapter = new TaskNotesAdapter(notes, this,addNotesListener);
        layoutManager = new LinearLayoutManager(AddTaskNotesActivity.this);

        rvNotes.setLayoutManager(layoutManager);
        rvNotes.setAdapter(notesAdapter);

        // Its reply arrives through the ApiSender callback; until then only the blank entry is
        // listed.
        getNotes();

        // Checking Mic Permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only API 23 (M) and later have runtime permissions, and the request is made only
            // while the permission is not yet granted.
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(AddTaskNotesActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, RecordAudioRequestCode);
            }
        }


    }

    /**
     * Handed to the adapter. It sends the default parameters plus customerID, the trimmed text,
     * screenName and taskID to the task notes endpoint. trim() requires non-null text.
     */
    AddNotesListener addNotesListener = new AddNotesListener() {
        @Override
        public void sendNotes(final Context context, String notes) {

            List<NameValuePair> params = Utils.getDefaultParams();
            params.add(new BasicNameValuePair("customerID", customerID));
            params.add(new BasicNameValuePair("notes", notes.trim()));
            params.add(new BasicNameValuePair("screenName", screenName));
            params.add(new BasicNameValuePair("taskID", taskID));

            if (Utils.isInternetConnected(context)) {
                ApiSender apiSender = new ApiSender(context, new ApiCallback() {
                    @Override
                    public void responseCallback(Context context, Activity activity, String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // A statusCode that parses to 1 is success: a success toast is shown
                            // and the screen closes. Any other value shows the server's
                            // statusMessage in an error toast.
                            if (Integer.parseInt(object.getString("statusCode")) == 1) {
                                Toasty.success(context, "Notes added succesfully!!", Toast.LENGTH_SHORT).show();
                                finish();
                            } else
                                Toasty.error(context, object.getString("statusMessage"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            // A malformed reply is only logged; the user gets no message and the
                            // screen stays open.
                            e.printStackTrace();
                        }
                    }
                }, params);
                apiSender.execute(Config.addTasksNotesAPI, "GET");
            }else{
                // Offline feedback: a bar at the bottom that slides in from the left, slides out
                // to the right and stays for 10000 ms, that is 10 seconds.
                CookieBar.build(AddTaskNotesActivity.this)
                    .setTitle("You are Offline!!").setMessage("Please check your internet connection!!")
                    .setCookiePosition(CookieBar.BOTTOM)
                    .setAnimationIn(android.R.anim.slide_in_left,android.R.anim.slide_in_left)
                    .setAnimationOut(android.R.anim.slide_out_right,android.R.anim.slide_out_right)
                    .setBackgroundColor(R.color.md_red_700)
                    .setMessageColor(R.color.md_white_1000)
                    .setDuration(10000)
                    .show();
            }

        }
    };

    /**
     * Builds the same parameters as addNotesListener but sends them to Config.AddNotes rather than
     * Config.addTasksNotesAPI, uses a plain toast, and shows nothing offline.
     */
    public void addNotes(final String note) {

        List<NameValuePair> params = Utils.getDefaultParams();
        params.add(new BasicNameValuePair("customerID", customerID));
        params.add(new BasicNameValuePair("notes", note.trim()));
        params.add(new BasicNameValuePair("screenName", screenName));
        params.add(new BasicNameValuePair("taskID", taskID));

        if (Utils.isInternetConnected(AddTaskNotesActivity.this)) {
            ApiSender apiSender = new ApiSender(AddTaskNotesActivity.this, new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (Integer.parseInt(object.getString("statusCode")) == 1) {
                            Utils.showToast(context, "Successfully updated");
                            finish();
                        } else
                            Utils.showToast(context, object.getString("statusMessage"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, params);
            apiSender.execute(Config.AddNotes, "GET");
        }

    }

    private void showExitAlert() {
        ExitAlert exitAlert = new ExitAlert();
        exitAlert.show(getSupportFragmentManager(), "ExitAlert");
    }

    @Override
    public void onBackPressed() {
        if (stateChanged)
            showExitAlert();
        else
            finish();
    }

    /**
     * Fetches the task's history; a non-success status or a parse error leaves the current list as
     * it is.
     */
    public void getNotes() {

        if (Utils.isInternetConnected(AddTaskNotesActivity.this)) {

            // Only a warning: the request below is still sent on a slow connection.
            if(!ConnectivityUtil.isConnectedFast(AddTaskNotesActivity.this)){
                Utils.showCookieBar(AddTaskNotesActivity.this, "Error", "Weak Internet", "Sorry, Poor Internet connection!! Try to find a stronger signal");
            }

            List<NameValuePair> params = Utils.getDefaultParams();
            // History is requested by taskID alone; customerID is not sent.
            params.add(new BasicNameValuePair("taskID", taskID));

            ApiSender apiSender = new ApiSender(AddTaskNotesActivity.this, new ApiCallback() {
                @Override
                public void responseCallback(Context context, Activity activity, String response) {
                    try {

                        JSONObject object = new JSONObject(response);
                        if (Integer.parseInt(object.getString("statusCode")) == 1) {
                            // History is read from taskHistory. An empty array keeps the blank
                            // entry from onCreate as the only row.
                            JSONArray array = object.getJSONArray("taskHistory");
                            if (array.length() > 0) {
                                if (notes != null)
                                    notes.clear();

                                // Rebuild order is the blank entry first, then each history item
                                // in server order. For example, two items give a list of three.
                                NoteModel emptyNote = new NoteModel();
                                emptyNote.setOldNote(false);
                                notes.add(emptyNote);

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) array.get(i);
                                    NoteModel noteModel = new NoteModel();
                                    noteModel.setNote(Utils.stripHtml(jsonObject.getString("notes")));
                                    noteModel.setDate(jsonObject.getString("dateOfEntry"));
                                    // Each entry's author comes from createdBy, and its text has
                                    // HTML removed before display.
                                    noteModel.setUpdateby(jsonObject.getString("createdBy"));
                                    noteModel.setOldNote(true);
                                    notes.add(noteModel);
                                }
                                // One notification after the whole rebuild refreshes every row at
                                // once.
                                notesAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }
            }, params ,true);
            apiSender.execute(Config.getTasksNotesAPI, "GET");
        }else{
            // The same offline bar as in addNotesListener; no request is attempted.
            CookieBar.build(AddTaskNotesActivity.this)
                    .setTitle("You are Offline!!").setMessage("Please check your internet connection!!")
                    .setCookiePosition(CookieBar.BOTTOM)
                    .setAnimationIn(android.R.anim.slide_in_left,android.R.anim.slide_in_left)
                    .setAnimationOut(android.R.anim.slide_out_right,android.R.anim.slide_out_right)
                    .setBackgroundColor(R.color.md_red_700)
                    .setMessageColor(R.color.md_white_1000)
                    .setDuration(10000)
                    .show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The length check guards against an empty array from an interrupted request. Only a
        // microphone grant shows the toast.
        if ((requestCode == RecordAudioRequestCode && grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();

    }

    /**
     * The View parameter gives this the signature a layout onClick attribute needs; it only opens
     * an info dialog.
     */
    public void showInfoPopupAddTaskNotes(View view) {
        Utils.displayInfoDialog("Did you know, you can add notes in your Language? \n  You can change language in \n Settings -> Other Settings -> Speech Recognition Language." , "Change Language", AddTaskNotesActivity.this);
    }
}
